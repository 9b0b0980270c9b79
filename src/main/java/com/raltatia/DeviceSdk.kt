package com.raltatia

import android.os.Build

/** The platform level the SDK runs on, asked as "is at least API n". */
class DeviceSdk(@JvmField val apiLevel: Int = Build.VERSION.SDK_INT) {
    fun isAtLeastApi17() = apiLevel >= 17
    fun isAtLeastApi18() = apiLevel >= 18
    fun isAtLeastApi24() = apiLevel >= 24
    fun isAtLeastApi29() = apiLevel >= 29
    fun isAtLeastApi30() = apiLevel >= 30
    fun isAtLeastApi31() = apiLevel >= 31
    fun isAtLeastM() = apiLevel >= Build.VERSION_CODES.M
    fun isAtLeastQ() = apiLevel >= Build.VERSION_CODES.Q
    fun isAtLeastS() = apiLevel >= Build.VERSION_CODES.S
    fun supportsElapsedRealtimeNanos() = apiLevel >= 17
    fun supportsEuicc() = apiLevel >= 28
    fun supportsMockLocation() = apiLevel >= 18
    fun usesCloseForProviderClient() = apiLevel >= 24
}
