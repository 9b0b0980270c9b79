package com.raltatia.sdk.data.receiver

/** The broadcast receivers that feed the triggers (see TriggerReceiverMapper). */
enum class ReceiverType { WIFI_STATE, POWER_STATE, DEVICE_SHUTDOWN, BATTERY_STATE, SCREEN_STATE, CALL_STATE, CELLULAR_STATE }
