package com.raltatia

/** The connection (ConnectivityManager type) a test started on. */
class ConnectionSwitcher(val connectionType: Int)

class ConnectionSwitcherFactory(
    private val deviceStateProvider: DeviceStateProvider2,
    private val telephonyFactory: TelephonyFactory
) {
    fun create() = ConnectionSwitcher(deviceStateProvider.networkType)
}
