package com.raltatia

import android.content.ContentValues
import android.database.Cursor
import com.raltatia.sdk.data.job.JobType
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

    /**
     * The results that have a [JsonSerializer] are stored through it and read back as their own
     * type (keyed by the row id), so the upload maps them as the job made them.
     */
    @Suppress("UNCHECKED_CAST")
    private val serializers = mapOf(
        JobType.UPLOAD_SPEED.name to UploadResultMapper(),
        JobType.UDP_PLUS.name to UdppTestConverter(),
        JobType.DAILY.name to ClientInfoJsonCodec(),
        JobType.VIDEO.name to VideoMeasurementResultMapper(),
        JobType.PUBLIC_IP.name to PublicIpResultSerializer(),
        JobType.DOWNLOAD_SPEED.name to DownloadSpeedResultSerializer(),
        JobType.LATENCY.name to LatencyResultSerializer(),
        JobType.REFLECTION.name to ReflectionResultSerializer(),
        JobType.UDP.name to UdpJobResultSerializer(),
        JobType.TRACEROUTE.name to TracerouteResultSerializer(),
        JobType.CORE.name to CoreResultsMapper(CoreResultItemSerializer())
    ) as Map<String, JsonSerializer<JobResult>>

    override fun fromCursor(cursor: Cursor): JobResult = serializers[getString("job_type", cursor)]?.fromJson(
        JSONObject(getString("result_json", cursor) ?: "{}").put("id", getLong("id", cursor))
    ) ?: StoredJobResult(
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
        put("result_json", (serializers[item.jobType]?.toJson(item) ?: JSONObject().also { item.applyExtras(it) }).toString())
    }

    companion object {
        const val NAME = "job_results"
    }
}
