/*
 * Serializes a list of PhysicalChannelConfig into a JSON array string, one object per channel in
 * list order; an empty list gives "[]".
 */
package com.raltatia

import android.telephony.PhysicalChannelConfig
import org.json.JSONArray
import org.json.JSONObject

/** Writes the physical channel configurations as a JSON array, one object per channel. */
class PhysicalChannelConfigMapper(private val deviceSdk: DeviceSdk) {
    fun map(configs: List<PhysicalChannelConfig>): String {
        val array = JSONArray()
        configs.forEach { config ->
            array.put(JSONObject().apply {
                put("connectionStatus", config.connectionStatus)
                put("cellBandwidthDownlinkKhz", config.cellBandwidthDownlinkKhz)
                // Below S each object carries only connectionStatus and cellBandwidthDownlinkKhz,
                // so readers of this JSON must treat the other five keys as optional.
                if (deviceSdk.isAtLeastS()) {
                    put("cellBandwidthUplinkKhz", config.cellBandwidthUplinkKhz)
                    put("networkType", config.networkType)
                    put("frequencyRange", config.frequencyRange)
                    put("downlinkChannelNumber", config.downlinkChannelNumber)
                    put("physicalCellId", config.physicalCellId)
                }
            })
        }
        return array.toString()
    }
}
