package com.raltatia

import android.content.Context

/** The device's wall-clock time, used to stamp requests sent for this device. */
object DeviceTimeProvider {
    @JvmStatic
    fun getTime(context: Context): Long = System.currentTimeMillis()
}
