/*
 * Turns a DailyResult into a flat map from upper-case upload keys to field values, which
 * DailyResult.applyExtras copies into the result JSON.
 */
package com.raltatia

/** The uploaded fields of a DAILY result, under the keys ClientInfoJsonCodec stores them with. */
class DailyResultUploadMapper : Converter<DailyResult, Map<String, Any?>> {
    /**
     * mapOf keeps this insertion order when iterated. The 22 values all come from non-null
     * properties, so none is null despite the Any? type. Of the inherited fields, only
     * timeOfResult is included, as TIME.
     */
    override fun convert(input: DailyResult): Map<String, Any?> = mapOf(
        "TIME" to input.timeOfResult,
        "COHORT_ID" to input.cohortId,
        "APP_VRS_CODE" to input.appVrsCode,
        "DC_VRS_CODE" to input.sdkVersionCode,
        "DB_VRS_CODE" to input.dbVrsCode,
        "ANDROID_VRS" to input.androidVrsCode,
        "ANDROID_SDK" to input.androidSdk,
        "CLIENT_VRS_CODE" to input.clientVrsCode,
        "REPORT_CONFIG_REVISION" to input.reportConfigRevision,
        "REPORT_CONFIG_ID" to input.reportConfigId,
        "CONFIG_HASH" to input.configHash,
        "NETWORK_ROAMING" to input.networkRoaming,
        "HAS_READ_PHONE_STATE" to input.hasReadPhoneState,
        "HAS_FINE_LOCATION" to input.hasFineLocation,
        "HAS_COARSE_LOCATION" to input.hasCoarseLocation,
        "HAS_ACCESS_BACKGROUND_LOCATION" to input.hasAccessBackgroundLocation,
        "EXOPLAYER_VERSION" to input.exoplayerVersion,
        "EXOPLAYER_DASH_AVAILABLE" to input.exoplayerDashAvailable,
        "EXOPLAYER_HLS_AVAILABLE" to input.exoplayerHlsAvailable,
        "KOTLIN_VERSION" to input.kotlinVersion,
        "ANDROID_MIN_SDK" to input.androidMinSdk,
        "APP_STANDBY_BUCKET" to input.appStandbyBucket
    )
}
