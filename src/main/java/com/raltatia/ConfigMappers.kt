/*
 * Converts the config between JSON and the SDK's Config model. ConfigMappers parses a whole
 * response, handing the inner "config" object to MeasurementConfigMapper and its "task_config" and
 * "tasks" parts to TaskSchedulerConfigMapper. That task mapper reuses the same measurement mapper
 * for each task's own measurement_config. Writing back is offered for the task parts, through two
 * Function fields, and for measurement configs through toJson. Required keys are read with get*,
 * which throws JSONException when they are missing; optional keys use opt* with defaults.
 */
package com.raltatia

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.function.Function

/**
 * Reads and writes the whole config as JSON, in the shape ConfigRepositoryImpl stores and the
 * config endpoint serves: {"content": {"lastModifiedAt", "metaId", "config_id", "config_hash",
 * "cohort_id", "config": {measurement keys, "task_config", "tasks", "use_telephony_call_state"}}}.
 */
class ConfigMappers(private val crashReporter: CrashReporter) {
    /**
     * One measurement mapper is shared, so global and per-task measurement configs are parsed and
     * written alike.
     */
    val measurementMapper = MeasurementConfigMapper(TestConfigJsonMapper(crashReporter))
    val taskSchedulerMapper = TaskSchedulerConfigMapper(measurementMapper)

    /**
     * A JSONException from malformed text, a missing required key or a wrong type yields Failure
     * instead of throwing; other exception types propagate.
     */
    fun fromJson(json: String): ConfigResponse = try {
        // content and its config object are required, as are lastModifiedAt, metaId, config_id and
        // config_hash; an absent cohort_id becomes an empty string.
        val content = JSONObject(json).getJSONObject("content")
        val values = content.getJSONObject("config")
        // Without task_config or tasks, the task side gets default settings and an empty list; a
        // missing use_telephony_call_state counts as true.
        ConfigResponse.Success(
            Config(
                lastModifiedAt = content.getString("lastModifiedAt"),
                metaId = content.getInt("metaId"),
                configId = content.getInt("config_id"),
                configHash = content.getString("config_hash"),
                cohortId = content.optString("cohort_id"),
                measurementConfig = measurementMapper.fromJson(values),
                taskSchedulerConfig = TaskSchedulerConfig(
                    taskConfig = taskSchedulerMapper.taskConfigFromJson(values.optJSONObject("task_config")),
                    taskItemConfigs = taskSchedulerMapper.taskItemsFromJson(values.optJSONArray("tasks")),
                    useTelephonyCallState = values.optBoolean("use_telephony_call_state", true)
                )
            )
        )
    } catch (e: JSONException) {
        ConfigResponse.Failure(e)
    }
}

/** The tasks part of the config: task-wide settings and the task list. */
class TaskSchedulerConfigMapper(private val measurementMapper: MeasurementConfigMapper) {
    /**
     * Nests delay_ms and triggers under cross_task_delay with the retention limit beside it, the
     * layout taskConfigFromJson reads back.
     */
    val taskConfigMapper = Function<TaskConfig, JSONObject> { config ->
        JSONObject().put(
            "cross_task_delay",
            JSONObject().put("delay_ms", config.crossTaskDelayConfig.delayInMillis)
                .put("triggers", JSONArray(config.crossTaskDelayConfig.triggers))
        ).put("results_retention_limit", config.retentionConfig.resultsRetentionLimit)
    }

    /**
     * Writes one object per task with its schedule nested inside.
     */
    val taskItemMapper = Function<List<TaskItemConfig>, JSONArray> { items ->
        JSONArray().apply {
            items.forEach { item ->
                put(JSONObject().apply {
                    put("name", item.name)
                    put("data_endpoint", item.dataEndpoint)
                    put("schedule", JSONObject().apply {
                        put("start_time", item.schedule.startTime)
                        put("end_time", item.schedule.endTime)
                        put("frequency", item.schedule.frequency)
                        put("interval_count", item.schedule.intervalCount)
                        put("drop_previous_data", item.schedule.dropPreviousData)
                        put("is_foreground_only", item.schedule.isForegroundOnly)
                        put("use_geofence_triggers", item.schedule.useGeofenceTriggers)
                        put("schedule_type", item.schedule.scheduleType)
                    })
                    // The string lists go out as JSON arrays, which the strings helper reads back.
                    put("jobs", JSONArray(item.jobs))
                    put("execution_triggers", JSONArray(item.executionTriggers))
                    put("interruption_triggers", JSONArray(item.interruptionTriggers))
                    put("is_network_intensive", item.isNetworkIntensive)
                    put("use_cross_task_delay", item.useCrossTaskDelay)
                    put("reschedule_on_fail_from_this_task_onwards", item.rescheduleOnFailFromThisTaskOnwards)
                    // A task without its own measurement config gets no key, and taskItemsFromJson
                    // reads that back as null.
                    item.measurementConfig?.let { put("measurement_config", measurementMapper.toJson(it)) }
                })
            }
        }
    }

    /**
     * A null object or a missing limit gives RetentionConfig's default limit.
     */
    fun taskConfigFromJson(json: JSONObject?): TaskConfig {
        val retention = RetentionConfig(
            json?.optInt("results_retention_limit", RetentionConfig.DEFAULT_RESULTS_RETENTION_LIMIT)
                ?: RetentionConfig.DEFAULT_RESULTS_RETENTION_LIMIT
        )
        // Without cross_task_delay, only the retention is set and the delay keeps TaskConfig's
        // default. With it, a missing delay_ms reads as 0 and missing triggers as an empty list.
        val delay = json?.optJSONObject("cross_task_delay") ?: return TaskConfig(retentionConfig = retention)
        return TaskConfig(CrossTaskDelayConfig(delay.optLong("delay_ms"), strings(delay.optJSONArray("triggers"))), retention)
    }

    /**
     * A null array gives an empty range, so the !! is reached only when the array exists. Each
     * item needs name and a schedule object, else the whole parse fails.
     */
    fun taskItemsFromJson(json: JSONArray?): List<TaskItemConfig> = (0 until (json?.length() ?: 0)).map { i ->
        val item = json!!.getJSONObject(i)
        val schedule = item.getJSONObject("schedule")
        // Absent schedule and flag keys read as 0, false or an empty string.
        TaskItemConfig(
            name = item.getString("name"),
            dataEndpoint = item.optString("data_endpoint"),
            schedule = ScheduleInput(
                startTime = schedule.optLong("start_time"),
                endTime = schedule.optLong("end_time"),
                frequency = schedule.optLong("frequency"),
                intervalCount = schedule.optInt("interval_count"),
                dropPreviousData = schedule.optBoolean("drop_previous_data"),
                isForegroundOnly = schedule.optBoolean("is_foreground_only"),
                useGeofenceTriggers = schedule.optBoolean("use_geofence_triggers"),
                scheduleType = schedule.optString("schedule_type")
            ),
            jobs = strings(item.optJSONArray("jobs")),
            executionTriggers = strings(item.optJSONArray("execution_triggers")),
            interruptionTriggers = strings(item.optJSONArray("interruption_triggers")),
            isNetworkIntensive = item.optBoolean("is_network_intensive"),
            useCrossTaskDelay = item.optBoolean("use_cross_task_delay"),
            rescheduleOnFailFromThisTaskOnwards = item.optString("reschedule_on_fail_from_this_task_onwards"),
            measurementConfig = item.optJSONObject("measurement_config")?.let { measurementMapper.fromJson(it) }
        )
    }
}

/** The measurement part of the config: servers, URLs and test settings. Absent keys keep the defaults. */
class MeasurementConfigMapper(private val udpTestConfigMapper: TestConfigJsonMapper) {
    /**
     * Writes each part of the measurement config under its own key, in the layout fromJson reads.
     */
    fun toJson(config: MeasurementConfig): JSONObject = JSONObject().apply {
        with(config.latencyConfig) {
            put("latency_config", JSONObject()
                .put("ping_servers", servers(pingServers))
                .put("download_servers", servers(downloadServers))
                .put("upload_servers", servers(uploadServers))
                .put("ping_count", pingCount).put("ping_timeout_ms", pingTimeoutMs)
                .put("download_threads", downloadThreads).put("upload_threads", uploadThreads)
                .put("download_duration_ms", downloadDurationMs).put("upload_duration_ms", uploadDurationMs))
        }
        // UDP items are written by the UDP test mapper, which fromJson also uses to read them.
        put("udp_config", JSONObject()
            .put("items", udpTestConfigMapper.serialize(config.udpConfig.configItems))
            .put("report_partial", config.udpConfig.reportPartial)
            .put("completion_method", config.udpConfig.completionMethod))
        put("background_config", JSONObject()
            .put("primary", config.backgroundConfig.primaryListenerConfig)
            .put("secondary", config.backgroundConfig.secondaryListenerConfig))
        with(config.locationConfig) {
            put("location_config", JSONObject().put("interval", interval).put("fastest_interval", fastestInterval)
                .put("expiration_duration", expirationDuration).put("num_updates", numUpdates))
        }
        put("settings", JSONObject().put("url", config.settings.url))
        with(config.videoConfig) {
            put("video_config", JSONObject()
                .put("resources", JSONArray().apply {
                    videoResources.forEach {
                        put(JSONObject().put("platform", it.platform).put("resource", it.resource)
                            .put("quality", it.quality).put("probability", it.probability))
                    }
                })
                .put("test_length", testLength).put("global_timeout_ms", globalTimeoutMs))
        }
    }

    /**
     * Starts from defaultConfig and replaces only the parts whose object is present; an absent
     * part keeps its default whole. Within a present part, latency and video values fall back to
     * the defaults one by one. UDP, background and location values fall back to 0, false or empty.
     */
    fun fromJson(json: JSONObject): MeasurementConfig {
        val defaults = MeasurementConfig.defaultConfig()
        // Server lists are not defaulted. {"latency_config": {"ping_count": 5}} sets ping_count to
        // 5, keeps the other default counts and durations, and empties all three server lists.
        val latency = json.optJSONObject("latency_config")?.let {
            with(defaults.latencyConfig) {
                copy(
                    pingServers = servers(it.optJSONArray("ping_servers")),
                    downloadServers = servers(it.optJSONArray("download_servers")),
                    uploadServers = servers(it.optJSONArray("upload_servers")),
                    pingCount = it.optInt("ping_count", pingCount),
                    pingTimeoutMs = it.optInt("ping_timeout_ms", pingTimeoutMs),
                    downloadThreads = it.optInt("download_threads", downloadThreads),
                    uploadThreads = it.optInt("upload_threads", uploadThreads),
                    downloadDurationMs = it.optLong("download_duration_ms", downloadDurationMs),
                    uploadDurationMs = it.optLong("upload_duration_ms", uploadDurationMs)
                )
            }
        } ?: defaults.latencyConfig
        // A missing items array gives an empty list; report_partial and completion_method read as
        // false and an empty string when absent.
        val udp = json.optJSONObject("udp_config")?.let {
            @Suppress("UNCHECKED_CAST")
            UdpConfig(
                configItems = it.optJSONArray("items")?.let { items -> udpTestConfigMapper.deserialize(items) as List<UdpTestConfig> }
                    ?: emptyList(),
                reportPartial = it.optBoolean("report_partial"),
                completionMethod = it.optString("completion_method")
            )
        } ?: defaults.udpConfig
        val background = json.optJSONObject("background_config")?.let {
            MeasurementConfig.BackgroundConfig(it.optString("primary"), it.optString("secondary"))
        } ?: defaults.backgroundConfig
        val location = json.optJSONObject("location_config")?.let {
            MeasurementConfig.LocationConfig(
                it.optLong("interval"), it.optLong("fastest_interval"),
                it.optLong("expiration_duration"), it.optInt("num_updates")
            )
        } ?: defaults.locationConfig
        // A missing resources array empties the list. Each resource needs its resource string, and
        // a missing probability counts as 100.
        val video = json.optJSONObject("video_config")?.let {
            val resources = it.optJSONArray("resources")
            defaults.videoConfig.copy(
                videoResources = (0 until (resources?.length() ?: 0)).map { i ->
                    val r = resources!!.getJSONObject(i)
                    MeasurementConfig.VideoResourceItem(
                        r.optString("platform"), r.getString("resource"), r.optString("quality"), r.optInt("probability", 100)
                    )
                },
                testLength = it.optLong("test_length", defaults.videoConfig.testLength),
                globalTimeoutMs = it.optLong("global_timeout_ms", defaults.videoConfig.globalTimeoutMs)
            )
        } ?: defaults.videoConfig
        // Settings are replaced rather than defaulted: without settings or url the URL is an empty
        // string.
        return defaults.copy(
            latencyConfig = latency,
            udpConfig = udp,
            backgroundConfig = background,
            locationConfig = location,
            settings = MeasurementConfig.Settings(json.optJSONObject("settings")?.optString("url") ?: ""),
            videoConfig = video
        )
    }

    /**
     * Each server is written as endpoint, name and id, the keys the reading overload below
     * expects.
     */
    private fun servers(list: List<TestServer>) = JSONArray().apply {
        list.forEach { put(JSONObject().put("endpoint", it.endpoint).put("name", it.name).put("id", it.id)) }
    }

    /**
     * endpoint is required, while a missing name or id reads as an empty string or 0; a null array
     * gives an empty list.
     */
    private fun servers(json: JSONArray?): List<TestServer> = (0 until (json?.length() ?: 0)).map { i ->
        val server = json!!.getJSONObject(i)
        TestServer(server.getString("endpoint"), server.optString("name"), server.optInt("id"))
    }
}

/**
 * Reads each element of a string array; a null array gives an empty range, so the !! runs only on
 * an existing array.
 */
private fun strings(json: JSONArray?): List<String> = (0 until (json?.length() ?: 0)).map { json!!.getString(it) }
