/*
 * Each call builds a new NrStateChecker with its own NrStateRegexMatcher, ClockProvider and
 * CellularDataProvider, so separate monitors share none of them. The telephonyManager may be null
 * and is passed on unchanged.
 */
package com.raltatia

import android.telephony.TelephonyManager
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher

/** Makes the service-state monitor (with NR detection) that runs alongside a test. */
class ServiceStateMonitorFactory(
    private val deviceSdk: DeviceSdk,
    private val permissionsRepository: PermissionsRepository,
    private val appVersionProvider: AppVersionProvider
) {
    fun createServiceStateMonitor(telephonyManager: TelephonyManager?, isSimPresent: Boolean, networkName: String): ServiceStateMonitor =
        NrStateChecker(
            telephonyManager, isSimPresent, networkName, NrStateRegexMatcher(), ClockProvider(), CellularDataProvider(),
            deviceSdk, permissionsRepository, appVersionProvider
        )
}
