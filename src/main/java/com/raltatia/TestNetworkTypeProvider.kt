package com.raltatia

import android.content.Context
import android.telephony.TelephonyManager

/** The network type of the device's telephony, as the upload and download tests are tagged with. */
class TestNetworkTypeProvider(
    context: Context,
    private val telephonyManager: TelephonyManager?,
    permissionChecker: PermissionChecker,
    clockProvider: ClockProvider
) {
    private val resolver = NetworkTypeResolver(context, permissionChecker, clockProvider)

    fun getNetworkType(): Int = telephonyManager?.let { resolver.getNetworkType(it) } ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
}
