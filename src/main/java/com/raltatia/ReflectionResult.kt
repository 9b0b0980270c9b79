/*
 * Holds one reflection job result together with the app, SDK, database and Android versions and
 * the report-config identifiers it was produced under, and writes these values into a JSON object
 * under fixed upper-case keys.
 */
package com.raltatia

import org.json.JSONObject

data class ReflectionResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVersion: String,
    val sdkVersionCode: String,
    val databaseVersionCode: Int,
    val androidReleaseName: String,
    val deviceSdkInt: String,
    val clientVersionCode: Long,
    val cohortId: String,
    val configRevision: Int,
    val configId: Int,
    val configHash: String,
    val reflection: String,
) : JobResult() {
    /**
     * Writes only timeOfResult and the class's own fields; id, taskId, taskName, jobType and
     * dataEndpoint are not put here. JSONObject.put replaces any value already stored under the
     * same key.
     */
    override fun applyExtras(jsonObject: JSONObject) {
        jsonObject.put("TIME", timeOfResult)
        jsonObject.put("APP_VRS_CODE", appVersion)
        jsonObject.put("DC_VRS_CODE", sdkVersionCode)
        jsonObject.put("DB_VRS_CODE", databaseVersionCode)
        jsonObject.put("ANDROID_VRS", androidReleaseName)
        jsonObject.put("ANDROID_SDK", deviceSdkInt)
        jsonObject.put("CLIENT_VRS_CODE", clientVersionCode)
        jsonObject.put("COHORT_ID", cohortId)
        jsonObject.put("REPORT_CONFIG_REVISION", configRevision)
        jsonObject.put("REPORT_CONFIG_ID", configId)
        jsonObject.put("CONFIG_HASH", configHash)
        jsonObject.put("REFLECTION", reflection)
    }
}
