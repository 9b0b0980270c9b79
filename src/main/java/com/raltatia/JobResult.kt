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

    /** Results of one endpoint are uploaded in this order: oldest first. */
    val sortKey: Long
        get() = timeOfResult

    /** Called when the result cannot be uploaded (it names no data endpoint); it is left out of the upload. */
    open fun discard() = Unit

    abstract fun applyExtras(jsonObject: JSONObject)
}
