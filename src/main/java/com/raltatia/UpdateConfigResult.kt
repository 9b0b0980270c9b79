package com.raltatia

import com.raltatia.sdk.data.job.JobType

import org.json.JSONObject

internal class UpdateConfigResult(
    private val jobId: Long,
    override val taskName: String,
    private val configVersion: Long
): JobResult() {

    override val dataEndpoint: String
        get() = emptyString

    override val taskId: Long
        get() = jobId

    override val jobType: String
        get() = jobTypeValue

    /**
     * timeOfResult returns the config version, not a clock time.
     */
    override val timeOfResult: Long
        get() = configVersion

    /**
     * id is the wall-clock creation time in ms, so two jobs built in the same millisecond share an
     * id.
     */
    override val id: Long
        get() = creationTime

    override fun applyExtras(jsonObject: JSONObject) {}


    private val creationTime = System.currentTimeMillis()
    private val jobTypeValue: String = JobType.UPDATE_CONFIG.name
    private val emptyString = ""
}
