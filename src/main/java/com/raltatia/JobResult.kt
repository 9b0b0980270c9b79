package com.raltatia

import org.json.JSONObject

/**
 * What a job run reports: the fields every result shares, written by [JsonSerializer], and the
 * result's own fields, written by [applyExtras].
 */
abstract class JobResult {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    /** The job's name is its type's name. */
    val jobName: String
        get() = jobType

    abstract fun applyExtras(jsonObject: JSONObject)
}
