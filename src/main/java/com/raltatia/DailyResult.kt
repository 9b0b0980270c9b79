/*
 * Carries one DAILY run's values as a JobResult and serializes its extra fields through
 * DailyResultUploadMapper, so the upload keys are defined in one place.
 */
package com.raltatia

import org.json.JSONObject

/**
 * Result of the DAILY job: the client's versions, config identity, permissions and player
 * capabilities. ClientInfoJsonCodec stores it; DailyResultUploadMapper uploads it.
 */
data class DailyResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val cohortId: String,
    val appVrsCode: Long,
    val sdkVersionCode: String,
    val dbVrsCode: Int,
    val androidVrsCode: String,
    val androidSdk: Int,
    val clientVrsCode: Long,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val networkRoaming: Boolean,
    val hasReadPhoneState: Int,
    val hasFineLocation: Int,
    val hasCoarseLocation: Int,
    val hasAccessBackgroundLocation: Int,
    val exoplayerVersion: String,
    val exoplayerDashAvailable: Boolean,
    val exoplayerHlsAvailable: Boolean,
    val kotlinVersion: String,
    val androidMinSdk: Int,
    val appStandbyBucket: Int
) : JobResult() {
    /**
     * Each call builds a new mapper and copies every pair into the object with put, which replaces
     * any value already stored under the same key. All mapped values come from non-null fields, so
     * every key gets written.
     */
    override fun applyExtras(jsonObject: JSONObject) {
        DailyResultUploadMapper().convert(this).forEach { (key, value) -> jsonObject.put(key, value) }
    }
}
