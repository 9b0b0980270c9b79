package com.raltatia

/** The connection (ConnectivityManager type) a test started on. */
class ConnectionSwitcher(val connectionType: Int)

class ConnectionSwitcherFactory(
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory
) {
    fun create() = ConnectionSwitcher(networkStateRepository.networkType)
}
