/*
 * Creates a PhoneStateUpdateReceiver for a given TelephonyManager and passes every dependency
 * through unchanged. Each call builds a new receiver, which is not registered with the
 * TelephonyManager until startListening is called on it.
 */
package com.raltatia

import android.telephony.TelephonyManager
import java.util.concurrent.Executor

/** Builds the phone-state receiver of one TelephonyManager. */
class PhoneStateListenerFactory {
    fun createPhoneStateUpdateReceiver(
        telephonyManager: TelephonyManager,
        deviceSdk: DeviceSdk,
        permissionChecker: PermissionsRepository,
        physicalChannelConfigMapper: PhysicalChannelConfigMapper,
        parentApplication: AppVersionProvider,
        executor: Executor,
        configRepository: ConfigRepository
    ): PhoneStateUpdateReceiver = PhoneStateUpdateReceiver(
        telephonyManager, deviceSdk, permissionChecker, physicalChannelConfigMapper,
        parentApplication, executor, configRepository
    )
}
