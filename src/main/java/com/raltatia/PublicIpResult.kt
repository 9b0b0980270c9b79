/*
 * Carries a PUBLIC_IP result. applyExtras adds its two fields to the stored JSON, and the upload
 * mapper builds a map of TIME plus the same two keys.
 */
package com.raltatia

import org.json.JSONObject

/** The public IP the configured server saw, and the device's own interface addresses (JSON). */
data class PublicIpResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val publicIp: String?,
    val deviceIps: String?
) : JobResult() {
    override fun applyExtras(jsonObject: JSONObject) {
        // putOpt skips a null value, so a missing address or IP list leaves its key out instead of
        // writing null.
        jsonObject.putOpt("PUBLIC_IP", publicIp)
        jsonObject.putOpt("LOCAL_IPS", deviceIps)
    }
}

class PublicIpResultUploadMapper : Converter<PublicIpResult, Map<String, Any?>> {
    override fun convert(input: PublicIpResult): Map<String, Any?> = HashMap<String, Any?>().apply {
        // TIME is always present; the two address keys are added only when non-null, as in
        // applyExtras.
        put("TIME", input.timeOfResult)
        MapUtils.putIfNotNull(this, "PUBLIC_IP", input.publicIp)
        MapUtils.putIfNotNull(this, "LOCAL_IPS", input.deviceIps)
    }
}
