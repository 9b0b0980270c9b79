package com.raltatia

import android.telephony.TelephonyManager

/** Makes the service-state monitor that runs alongside a test. */
class TimeProvider(
    private val deviceSdk: DeviceSdk,
    private val networkTypeProvider: NetworkTypeProvider,
    private val appVersionProvider: AppVersionProvider
) {
    fun createTrafficMonitor(telephonyManager: TelephonyManager?, isSimPresent: Boolean, networkName: String): TrafficMonitor =
        TrafficMonitor(telephonyManager, deviceSdk, networkTypeProvider, appVersionProvider)
}
