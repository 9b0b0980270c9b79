package com.raltatia

import org.json.JSONObject

/** A job result read back from [JobResultTable]; its extras are the JSON the job gave when stored. */
class StoredJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    private val extras: JSONObject
) : JobResult() {
    override fun applyExtras(jsonObject: JSONObject) {
        extras.keys().forEach { jsonObject.put(it, extras.get(it)) }
    }
}
