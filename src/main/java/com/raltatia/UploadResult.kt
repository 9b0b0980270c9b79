/*
 * Holds one upload test's measurements and writes them into a result's JSON for upload.
 * applyExtras runs the result through UploadSpeedResultUploadMapper, which builds a map under
 * upper-case keys, and then copies each entry into the given JSONObject under its lower-cased key.
 */
package com.raltatia

import org.json.JSONObject

/** An upload test's result (field order as UploadResultMapper reads it); kbit/s, ms, bytes. */
data class UploadResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val uploadTimeResponse: Long,
    val uploadSpeed: Long,
    val trimmedUploadSpeed: Long,
    val uploadFileSize: Long,
    val uploadLastTime: Long?,
    val uploadFileSizes: String?,
    val uploadTimes: String?,
    val uploadIp: String,
    val uploadHost: String,
    val uploadThreadCount: Int,
    val uploadCdnName: String,
    val uploadUnreliability: Int,
    val uploadEvents: String?,
    val uploadMonitorType: Int,
    val uploadSpeedBuffer: Long,
    val uploadTrimmedSpeedBuffer: Long,
    val uploadTestDuration: Long
) : JobResult() {
    override fun applyExtras(jsonObject: JSONObject) {
        // putOpt skips a null value and replaces a key already in jsonObject. For example,
        // "UPLOAD_SPEED" is written as "upload_speed".
        UploadSpeedResultUploadMapper().convert(this).forEach { (k, v) -> jsonObject.putOpt(k.lowercase(), v) }
    }
}

class UploadSpeedResultUploadMapper : Converter<UploadResult, Map<String, Any?>> {
    /**
     * A new HashMap is built on each call, so the order of its entries is not defined. "TIME"
     * carries timeOfResult, which is when the result was built.
     */
    override fun convert(input: UploadResult): Map<String, Any?> = HashMap<String, Any?>().apply {
        put("TIME", input.timeOfResult)
        put("UPLOAD_TIME_RESPONSE", input.uploadTimeResponse)
        put("UPLOAD_SPEED", input.uploadSpeed)
        put("TRIMMED_UPLOAD_SPEED", input.trimmedUploadSpeed)
        put("UPLOAD_FILE_SIZE", input.uploadFileSize)
        MapUtils.putIfNotNull(this, "UPLOAD_LAST_TIME", input.uploadLastTime)
        MapUtils.putIfNotNull(this, "UPLOAD_FILE_SIZES", input.uploadFileSizes)
        MapUtils.putIfNotNull(this, "UPLOAD_TIMES", input.uploadTimes)
        put("UPLOAD_IP", input.uploadIp)
        put("UPLOAD_HOST", input.uploadHost)
        // The key is "UPLOAD_THREADS" although the field is uploadThreadCount, the number of
        // upload streams.
        put("UPLOAD_THREADS", input.uploadThreadCount)
        put("UPLOAD_CDN_NAME", input.uploadCdnName)
        put("UPLOAD_UNRELIABILITY", input.uploadUnreliability)
        MapUtils.putIfNotNull(this, "UPLOAD_EVENTS", input.uploadEvents)
        put("UPLOAD_MONITOR_TYPE", input.uploadMonitorType)
        put("UPLOAD_SPEED_BUFFER", input.uploadSpeedBuffer)
        put("UPLOAD_TRIMMED_SPEED_BUFFER", input.uploadTrimmedSpeedBuffer)
        put("UPLOAD_TEST_DURATION", input.uploadTestDuration)
    }
}
