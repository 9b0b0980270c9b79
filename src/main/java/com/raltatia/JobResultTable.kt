package com.raltatia

import android.content.ContentValues
import android.database.Cursor
import org.json.JSONObject

/**
 * The completed job results waiting to be uploaded. "name" is the task name the results are
 * selected by when sent; "result_json" holds the job's own fields (its applyExtras).
 */
class JobResultTable : DatabaseTable<JobResult>() {
    override fun getTableName() = NAME

    override fun getCreateTableSql() = "CREATE TABLE IF NOT EXISTS $NAME (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "job_id INTEGER, task_id INTEGER, name TEXT, task_name TEXT, job_type TEXT, data_endpoint TEXT, " +
        "time_in_millis INTEGER, result_json TEXT)"

    override fun fromCursor(cursor: Cursor): JobResult = StoredJobResult(
        id = getLong("id", cursor),
        taskId = getLong("task_id", cursor),
        taskName = getString("task_name", cursor) ?: "",
        jobType = getString("job_type", cursor) ?: "",
        dataEndpoint = getString("data_endpoint", cursor) ?: "",
        timeOfResult = getLong("time_in_millis", cursor),
        extras = JSONObject(getString("result_json", cursor) ?: "{}")
    )

    override fun toContentValues(item: JobResult) = ContentValues().apply {
        put("job_id", item.id)
        put("task_id", item.taskId)
        put("name", item.taskName)
        put("task_name", item.taskName)
        put("job_type", item.jobType)
        put("data_endpoint", item.dataEndpoint)
        put("time_in_millis", item.timeOfResult)
        put("result_json", JSONObject().also { item.applyExtras(it) }.toString())
    }

    companion object {
        const val NAME = "job_results"
    }
}
