/*
 * A latency job's stored result and its upload mapping. Both write the server items as one JSON
 * array string, not as nested objects.
 */
package com.raltatia

import org.json.JSONArray
import org.json.JSONObject

/** A latency job's result: the lowest median over the servers (ms, -1 if none answered) and each server's item. */
data class LatencyResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val connectionType: Int,
    val latencyMin: Int?,
    val items: List<LatencyResultItem>,
    val label: String?
) : JobResult() {
    val itemsJson: String get() = JSONArray(items.map { it.toJson() }).toString()

    /**
     * Adds the latency fields to the job's JSON. putOpt leaves latency_min and label out when they
     * are null.
     */
    override fun applyExtras(jsonObject: JSONObject) {
        jsonObject.put("connection_type", connectionType)
        jsonObject.putOpt("latency_min", latencyMin)
        jsonObject.put("latency_items", itemsJson)
        jsonObject.putOpt("label", label)
    }
}

/**
 * Maps a result to the upload map under upper-case keys. LATENCY_MIN and LATENCY_LABEL are left
 * out when null, while the servers go as the itemsJson text.
 */
class LatencyResultUploadMapper : Converter<LatencyResult, Map<String, Any?>> {
    override fun convert(input: LatencyResult): Map<String, Any?> = HashMap<String, Any?>().apply {
        put("TIME", input.timeOfResult)
        put("LATENCY_CONNECTION_TYPE", input.connectionType)
        MapUtils.putIfNotNull(this, "LATENCY_MIN", input.latencyMin)
        put("LATENCY_SERVERS", input.itemsJson)
        MapUtils.putIfNotNull(this, "LATENCY_LABEL", input.label)
    }
}
