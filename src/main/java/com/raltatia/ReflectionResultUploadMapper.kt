/*
 * Builds the upload map of a REFLECTION result: TIME, then the version, config and reflection
 * fields under the keys ReflectionResultSerializer reads back.
 */
package com.raltatia

/** The uploaded fields of a REFLECTION result. */
class ReflectionResultUploadMapper : Converter<ReflectionResult, Map<String, Any?>> {
    /**
     * Unlike the public-IP mapper, every key is always present, even when its value is null.
     */
    override fun convert(input: ReflectionResult): Map<String, Any?> = mapOf(
        "TIME" to input.timeOfResult,
        "APP_VRS_CODE" to input.appVersion,
        "DC_VRS_CODE" to input.sdkVersionCode,
        "DB_VRS_CODE" to input.databaseVersionCode,
        "ANDROID_VRS" to input.androidReleaseName,
        "ANDROID_SDK" to input.deviceSdkInt,
        "CLIENT_VRS_CODE" to input.clientVersionCode,
        "COHORT_ID" to input.cohortId,
        "REPORT_CONFIG_REVISION" to input.configRevision,
        "REPORT_CONFIG_ID" to input.configId,
        "CONFIG_HASH" to input.configHash,
        "REFLECTION" to input.reflection
    )
}
