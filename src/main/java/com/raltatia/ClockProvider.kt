package com.raltatia

import android.os.Build
import android.os.SystemClock

/** The device's API level and clock, as the cell and connectivity readers use them. */
class ClockProvider {
    fun deviceSDK(): Int = Build.VERSION.SDK_INT
    fun now(): Long = System.currentTimeMillis()
    fun refresh(): Long = SystemClock.elapsedRealtime()

    companion object {
        @JvmStatic
        fun getSdkVersion(): Int = Build.VERSION.SDK_INT
    }
}
