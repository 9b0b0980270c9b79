/*
 * Holds one speed summary and writes it in two shapes: snake_case JSON extras and an upload map
 * with upper-case keys.
 */
package com.raltatia

import org.json.JSONObject

/** A speed summary: download and upload throughput (kbit/s) and latency (ms), each absent when not measured. */
data class SpeedResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val downloadSpeed: Long?,
    val uploadSpeed: Long?,
    val latency: Int?
) : JobResult() {
    override fun applyExtras(jsonObject: JSONObject) {
        // putOpt skips null values. For example, downloadSpeed 5000 with uploadSpeed null yields
        // download_speed 5000 and no upload_speed key.
        jsonObject.putOpt("download_speed", downloadSpeed)
        jsonObject.putOpt("upload_speed", uploadSpeed)
        jsonObject.putOpt("latency", latency)
    }
}

class GenericSpeedResultUploadMapper : Converter<SpeedResult, Map<String, Any?>> {
    override fun convert(input: SpeedResult): Map<String, Any?> = HashMap<String, Any?>().apply {
        // TIME is always written. The three measurements go through MapUtils.putIfNotNull instead
        // of a plain put.
        put("TIME", input.timeOfResult)
        MapUtils.putIfNotNull(this, "DOWNLOAD_SPEED", input.downloadSpeed)
        MapUtils.putIfNotNull(this, "UPLOAD_SPEED", input.uploadSpeed)
        MapUtils.putIfNotNull(this, "LATENCY", input.latency)
    }
}
