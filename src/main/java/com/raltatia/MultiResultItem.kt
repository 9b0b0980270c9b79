package com.raltatia

import org.json.JSONObject

/** A result made of several CORE snapshots (one per subscription), uploaded as one row each. */
class MultiResultItem(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val results: List<CoreResultItem>
) : JobResult() {
    override fun applyExtras(jsonObject: JSONObject) = Unit
}
