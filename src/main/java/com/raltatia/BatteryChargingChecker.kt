package com.raltatia

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

class BatteryChargingChecker(private val context: Context) : BaseNotifier() {

    /**
     * Returns the charging status of the phone, this does not differentiate between
     * wireless or Usb charging, just between charging or not
     */
    fun isCharging(): Boolean {
        // Registering a null receiver for this sticky broadcast returns the last battery intent
        // without subscribing; it may be null.
        val batteryManager = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            .let { filter ->
                context.registerReceiver(null, filter)
            }
        // A missing intent or extra becomes -1, which matches neither status and reads as not
        // charging.
        val batteryStatus: Int = batteryManager?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1

        // A full battery still on power counts as charging.
        return batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                batteryStatus == BatteryManager.BATTERY_STATUS_FULL
    }
}
