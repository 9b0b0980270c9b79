/*
 * Answers API-level threshold checks against one stored level. The level defaults to the running
 * device's SDK_INT, so a caller or test can pass any level instead.
 */
package com.raltatia

import android.os.Build

/** The platform level the SDK runs on, asked as "is at least API n". */
class DeviceSdk(@JvmField val apiLevel: Int = Build.VERSION.SDK_INT) {
    /**
     * Several checks share a threshold: isAtLeastApi29 with isAtLeastQ, isAtLeastApi31 with
     * isAtLeastS, API 17 with elapsed-realtime nanos, API 18 with mock location, and API 24 with
     * provider-client close. Level 30 passes isAtLeastApi30 but fails isAtLeastS.
     */
    fun isAtLeastApi17() = apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1
    fun isAtLeastApi18() = apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2
    fun isAtLeastApi24() = apiLevel >= Build.VERSION_CODES.N
    fun isAtLeastApi29() = apiLevel >= Build.VERSION_CODES.Q
    fun isAtLeastApi30() = apiLevel >= Build.VERSION_CODES.R
    fun isAtLeastApi31() = apiLevel >= Build.VERSION_CODES.S
    fun isAtLeastM() = apiLevel >= Build.VERSION_CODES.M
    fun isAtLeastQ() = apiLevel >= Build.VERSION_CODES.Q
    fun isAtLeastS() = apiLevel >= Build.VERSION_CODES.S
    fun supportsElapsedRealtimeNanos() = apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1
    fun supportsEuicc() = apiLevel >= Build.VERSION_CODES.P
    fun supportsMockLocation() = apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2
    fun usesCloseForProviderClient() = apiLevel >= Build.VERSION_CODES.N
}
