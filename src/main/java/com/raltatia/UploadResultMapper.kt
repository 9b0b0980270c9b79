/*
 * Serialises UploadResult to and from JSON. The JsonSerializer base handles the shared job fields,
 * id through timeOfResult, and each method here reads or adds the upload-specific keys on that
 * same object. Key names must match between toJson and fromJson for a result to survive the round
 * trip.
 */
package com.raltatia

import org.json.JSONObject

class UploadResultMapper : JsonSerializer<UploadResult>() {

    // region Deserialisation
    override fun fromJson(input: JSONObject): UploadResult {
        // The base reads the common job fields, and only those are taken from jobResult below.
        val jobResult = super.fromJson(input)

        // If a key read with getLong, getInt or getString is missing, JSONObject throws
        // JSONException and the whole parse fails.
        val uploadTimeResponse = input.getLong("upload_time_response")
        val uploadSpeed = input.getLong("upload_speed")
        val trimmedUploadSpeed = input.getLong("trimmed_upload_speed")
        val uploadFileSize = input.getLong("upload_file_size")
        val uploadLastTime = input.getNullableLong("upload_last_time")
        val uploadFileSizes = input.getNullableString("upload_file_sizes")
        val uploadTimes = input.getNullableString("upload_times")

        val uploadCdnName = input.getString("upload_cdn_name")
        val uploadIp = input.getString("upload_ip")
        val uploadHost = input.getString("upload_host")
        val uploadThreadCount = input.getInt("upload_thread_count")
        val uploadUnreliability = input.getInt("upload_unreliability")
        val uploadEvents = input.getNullableString("upload_events")
        val uploadMonitorType = input.getInt("upload_monitor_type")
        val uploadSpeedBuffer = input.getLong("upload_speed_buffer")
        val uploadTrimmedSpeedBuffer = input.getLong("upload_trimmed_speed_buffer")
        val uploadTestDuration = input.getLong("upload_test_duration")

        // Arguments are positional, so they must follow UploadResult's constructor order.
        // uploadIp, uploadHost and uploadCdnName are all Strings, so swapping two of them would
        // still compile and silently exchange their values.
        return UploadResult(
            jobResult.id,
            jobResult.taskId,
            jobResult.taskName,
            jobResult.jobType,
            jobResult.dataEndpoint,
            jobResult.timeOfResult,
            uploadTimeResponse,
            uploadSpeed,
            trimmedUploadSpeed,
            uploadFileSize,
            uploadLastTime,
            uploadFileSizes,
            uploadTimes,
            uploadIp,
            uploadHost,
            uploadThreadCount,
            uploadCdnName,
            uploadUnreliability,
            uploadEvents,
            uploadMonitorType,
            uploadSpeedBuffer,
            uploadTrimmedSpeedBuffer,
            uploadTestDuration
        )
    }
    // endregion

    // region Serialisation
    override fun toJson(input: UploadResult): JSONObject {
        // Fields are added on top of the object from the base serializer, so the common job keys
        // sit beside the upload keys.
        return super.toJson(input).apply {
            put("upload_time_response", input.uploadTimeResponse)
            put("upload_speed", input.uploadSpeed)
            put("trimmed_upload_speed", input.trimmedUploadSpeed)
            put("upload_file_size", input.uploadFileSize)
            // putNullable is used for exactly the four values that fromJson reads through
            // getNullable helpers.
            putNullable("upload_last_time", input.uploadLastTime)
            putNullable("upload_file_sizes", input.uploadFileSizes)
            putNullable("upload_times", input.uploadTimes)

            put("upload_ip", input.uploadIp)
            put("upload_host", input.uploadHost)
            put("upload_thread_count", input.uploadThreadCount)
            put("upload_cdn_name", input.uploadCdnName)
            put("upload_unreliability", input.uploadUnreliability)
            putNullable("upload_events", input.uploadEvents)
            put("upload_monitor_type", input.uploadMonitorType)
            put("upload_speed_buffer", input.uploadSpeedBuffer)
            put("upload_trimmed_speed_buffer", input.uploadTrimmedSpeedBuffer)
            put("upload_test_duration", input.uploadTestDuration)
        }
    }
    // endregion
}
