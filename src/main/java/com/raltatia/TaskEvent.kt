package com.raltatia

import org.json.JSONObject

/**
 * The result of a job that measures nothing (trimming, sending results): which task ran it and
 * when it finished. It names no data endpoint, so it is never uploaded.
 */
class TaskEvent(
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val jobType: String = ""
) : JobResult() {
    override val id: Long get() = timeOfResult
    override val dataEndpoint: String get() = ""

    override fun applyExtras(jsonObject: JSONObject) = Unit
}
