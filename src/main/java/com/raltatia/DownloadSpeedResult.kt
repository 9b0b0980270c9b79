/*
 * Holds a download test's outcome, converts it for upload, and builds it from a
 * SpeedMeasurementResult. The builder stamps the current time, takes averageThroughput as
 * downloadSpeed and calculateThroughput as trimmedDownloadSpeed, and writes the per-sample byte
 * counts and times as JSON array strings. applyExtras runs the upload mapper and writes its keys
 * in lower case.
 */
package com.raltatia

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import org.json.JSONArray
import org.json.JSONObject

/** A download test's result; speeds in kbit/s, times in ms, sizes in bytes. */
data class DownloadSpeedResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val downloadTimeResponse: Long,
    val downloadSpeed: Long,
    val trimmedDownloadSpeed: Long,
    val downloadFileSize: Long,
    val downloadFileSizes: String?,
    val downloadTimes: String?,
    val downloadIp: String?,
    val downloadHost: String?,
    val downloadThreadCount: Int,
    val downloadCdnName: String,
    val downloadEvents: String?,
    val downloadMonitorType: Int,
    val downloadTestDuration: Long,
    val connectionType: Int
) : JobResult() {
    /**
     * Keys are lower-cased here, so DOWNLOAD_SPEED becomes download_speed, and putOpt skips any
     * null value.
     */
    override fun applyExtras(jsonObject: JSONObject) {
        DownloadResultUploadMapper().convert(this).forEach { (k, v) -> jsonObject.putOpt(k.lowercase(), v) }
    }
}

class DownloadResultUploadMapper : Converter<DownloadSpeedResult, Map<String, Any?>> {
    /**
     * A HashMap, so iteration order is not the order of the puts below.
     */
    override fun convert(input: DownloadSpeedResult): Map<String, Any?> = HashMap<String, Any?>().apply {
        put("TIME", input.timeOfResult)
        put("DOWNLOAD_TIME_RESPONSE", input.downloadTimeResponse)
        put("DOWNLOAD_SPEED", input.downloadSpeed)
        put("TRIMMED_DOWNLOAD_SPEED", input.trimmedDownloadSpeed)
        put("DOWNLOAD_FILE_SIZE", input.downloadFileSize)
        // The optional strings go through MapUtils.putIfNotNull; the other values come from
        // non-null properties and are put directly.
        MapUtils.putIfNotNull(this, "DOWNLOAD_FILE_SIZES", input.downloadFileSizes)
        MapUtils.putIfNotNull(this, "DOWNLOAD_TIMES", input.downloadTimes)
        MapUtils.putIfNotNull(this, "DOWNLOAD_IP", input.downloadIp)
        MapUtils.putIfNotNull(this, "DOWNLOAD_HOST", input.downloadHost)
        put("DOWNLOAD_THREADS", input.downloadThreadCount)
        put("DOWNLOAD_CDN_NAME", input.downloadCdnName)
        MapUtils.putIfNotNull(this, "DOWNLOAD_EVENTS", input.downloadEvents)
        put("DOWNLOAD_MONITOR_TYPE", input.downloadMonitorType)
        put("DOWNLOAD_TEST_DURATION", input.downloadTestDuration)
        // connectionType is the value DownloadSpeedJob reads from its connection switcher when the
        // result is built.
        put("DOWNLOAD_CONNECTION_TYPE", input.connectionType)
    }
}

/** A finished download's measurement as the job's result, stamped now. */
fun SpeedMeasurementResultMapper.toDownloadResult(
    id: Long, taskId: Long, taskName: String, jobType: String, dataEndpoint: String,
    result: SpeedMeasurementResult, server: TestServer, threads: Int, events: String?, connectionType: Int
) = DownloadSpeedResult(
    id, taskId, taskName, jobType, dataEndpoint, dateTimeRepository.currentTimeMillis(),
    result.transferStartDelayMs, result.averageThroughput(), result.calculateThroughput(), result.transferredBytes,
    JSONArray(result.transferredBytesSamples).toString(), JSONArray(result.transferTimeSamples).toString(),
    result.ipAddress, result.host, threads, server.name, events, result.monitorType.ordinal,
    result.transferDurationMs, connectionType
)
