/*
 * Gives JobResult serializers a shared JSON mapping of the six common fields, which subclasses can
 * widen by overriding the open toJson and fromJson.
 */
package com.raltatia

import org.json.JSONObject

/**
 * Maps [JobResult] model into JSONObject and back.
 * Provides default serialization implementation.
 */
abstract class JsonSerializer<T : JobResult> : ResultItemMapper<T, JSONObject> {

    /**
     * Delegates to toJson, so overriding toJson also changes what map returns.
     */
    override fun map(input: T): JSONObject = toJson(input)

    open fun toJson(input: T): JSONObject = JSONObject().apply {
        put("id", input.id)
        put("task_id", input.taskId)
        put("task_name", input.taskName)
        put("data_endpoint", input.dataEndpoint)
        put("time_of_result", input.timeOfResult)
        put("job_type", input.jobType)
    }

    /**
     * id, task_id and task_name must be present or getLong/getString throws JSONException. A
     * missing job_type or data_endpoint becomes an empty string, and a missing time_of_result
     * becomes 0.
     */
    open fun fromJson(input: JSONObject): JobResult = BasicJobResult(
        id = input.getLong("id"),
        taskId = input.getLong("task_id"),
        taskName = input.getString("task_name"),
        jobType = input.optString("job_type", ""),
        dataEndpoint = input.optString("data_endpoint", ""),
        timeOfResult = input.optLong("time_of_result"),
    )

    /**
     * [JobResult] that carries only the common fields.
     */
    class BasicJobResult(
        override val id: Long,
        override val taskId: Long,
        override val taskName: String,
        override val jobType: String,
        override val dataEndpoint: String,
        override val timeOfResult: Long,
    ) : com.raltatia.JobResult() {
        override fun applyExtras(jsonObject: JSONObject) = Unit
    }
}
