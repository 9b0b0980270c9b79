package com.raltatia

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import com.raltatia.sdk.common.network.NetworkTypeUtils
import com.raltatia.sdk.domain.connection.NetworkGeneration

/**
 * Reads the 5G state and the network generation from what a [PhoneStateRepository] last heard.
 */
class PhoneStateMonitor(
    @JvmField val phoneStateRepository: PhoneStateRepository,
    @JvmField val nrStateRegexMatcher: NrStateRegexMatcher,
    @JvmField val configRepository: ConfigRepository,
    @JvmField val deviceSdk: DeviceSdk,
    cellularDataProvider: CellularDataProvider?
) {
    /** Reads the NR frequency range out of the ServiceState itself (API 30 and up). */
    @JvmField
    val serviceStateReader: CellularDataProvider? = cellularDataProvider?.takeIf { deviceSdk.isAtLeastApi30() }

    fun getNrState(): Int? = phoneStateRepository.serviceState?.let {
        nrStateRegexMatcher.match(it.toString(), NrStateRegexMatcher.NR_STATUS_PATTERN)
    }

    /** A connected NR bearer makes the generation 5G whatever the network type says. */
    fun getNetworkGeneration(networkType: Int): NetworkGeneration =
        if (getNrState() == NrStateRegexMatcher.NrState.CONNECTED.value) {
            NetworkGeneration.FIVE_G
        } else {
            when (NetworkTypeUtils.getGeneration(networkType)) {
                NetworkTypeUtils.Generation.TWO_G -> NetworkGeneration.TWO_G
                NetworkTypeUtils.Generation.THREE_G, NetworkTypeUtils.Generation.THREE_POINT5_G -> NetworkGeneration.THREE_G
                NetworkTypeUtils.Generation.FOUR_G -> NetworkGeneration.FOUR_G
                NetworkTypeUtils.Generation.FIVE_G -> NetworkGeneration.FIVE_G
                NetworkTypeUtils.Generation.WIFI -> NetworkGeneration.WIFI
                else -> NetworkGeneration.UNKNOWN
            }
        }
}
