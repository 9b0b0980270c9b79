package com.raltatia

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import org.json.JSONArray
import org.json.JSONObject

/** One ping server's latencies (ms) and their median. */
data class LatencyResultItem(
    val serverName: String,
    val serverEndpoint: String,
    val ipAddress: String?,
    val medianLatency: Float,
    val latencies: List<Float>
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("name", serverName)
        put("endpoint", serverEndpoint)
        putOpt("ip", ipAddress)
        put("median", medianLatency.toDouble())
        put("latencies", JSONArray(latencies.map { it.toDouble() }))
    }
}

/** A server's latencies as an item; a server that answered no ping gives null. */
class LatencyResultItemMapper : ResultItemMapper<SpeedMeasurementResult.Kind, LatencyResultItem?> {
    override fun map(input: SpeedMeasurementResult.Kind): LatencyResultItem? {
        val median = SpeedMeasurementResult.percentile(input.latencies, 50) ?: return null
        return LatencyResultItem(input.server.name, input.server.endpoint, input.ipAddress, median, input.latencies.toList())
    }
}
