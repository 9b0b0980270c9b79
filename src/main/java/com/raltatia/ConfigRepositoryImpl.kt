/*
 * Keeps the active Config in memory and persists it in SdkSettings as JSON. Construction restores
 * the saved JSON or falls back to built-in defaults, then rewrites the sdk_enabled flag.
 * applyConfig replaces the config and saves it for the next load. The getters read the single
 * config field, and isEnabled tells an applied config apart from the fallback.
 */
package com.raltatia

import org.json.JSONObject

class ConfigRepositoryImpl(private val serviceLocator: AppComponents) : ConfigRepository {

    private val crashReporter: CrashReporter
        get() = serviceLocator.crashReporter()

    private val sdkSettings: SdkSettings
        get() = serviceLocator.sdkSettings()

    /**
     * init replaces this before any other method can run, because loadStoredConfig assigns config
     * on every path.
     */
    private var config: Config = Config.createDefault()

    init {
        loadStoredConfig()
        // When no sdk_enabled value is stored, isSdkEnabled gives true and that true is written
        // back, so the key exists after the first construction.
        refreshEnabledState()
    }

    override fun applyConfig(configMapResponse: ConfigResponse.Success) {
        val mappers = serviceLocator.configMappers()
        // Measurement settings form the base object, and the task config, task list and telephony
        // flag are added beside them as extra keys.
        val configValuesJson = JsonMapper.toJson(
            mappers.measurementMapper,
            configMapResponse.config.measurementConfig
        )
        configValuesJson.put(
            "task_config",
            mappers.taskSchedulerMapper.taskConfigMapper.apply(
                configMapResponse.config.taskSchedulerConfig.taskConfig
            )
        )
        configValuesJson.put(
            "tasks",
            mappers.taskSchedulerMapper.taskItemMapper.apply(
                configMapResponse.config.taskSchedulerConfig.taskItemConfigs
            )
        )
        configValuesJson.put(
            "use_telephony_call_state",
            configMapResponse.config.taskSchedulerConfig.useTelephonyCallState
        )

        val encompassingJson = JSONObject().apply {
            put("lastModifiedAt", configMapResponse.config.lastModifiedAt)
            put("metaId", configMapResponse.config.metaId)
            put("config_id", configMapResponse.config.configId)
            put("config_hash", configMapResponse.config.configHash)
            put("cohort_id", configMapResponse.config.cohortId)
            put("config", configValuesJson)
        }.let {
            // The result is shaped {"content": {...}}. loadStoredConfig parses this saved string with
            // configMappers().fromJson, so the two shapes must stay in step.
            JSONObject().put("content", it)
        }.toString()

        if (encompassingJson.isNotEmpty()) {
            // Memory is updated before the save, and the saved JSON is what loadStoredConfig
            // restores on the next construction.
            config = configMapResponse.config
            sdkSettings.putString("sdk_config_json-back", encompassingJson)
        }
    }

    override fun getLong(type: String): Long {
        // A missing key reads as -1, the same value clearCache writes, so a cleared entry looks
        // unset.
        return sdkSettings.getLong(type, -1)
    }

    override fun isSdkEnabled(): Boolean {
        return sdkSettings.getBoolean("sdk_enabled", true)
    }

    override fun clearCache() {
        sdkSettings.putLong("back", -1)
    }

    override fun saveSdkVersion() {
        sdkSettings.putString(
            "sdk_version",
            "80.4.5"
        )
    }

    override fun loadStoredConfig() {
        val savedConfig = sdkSettings.getString("sdk_config_json-back", null)
        if (savedConfig != null) {
            when (val configMapResponse = serviceLocator.configMappers().fromJson(savedConfig)) {
                is ConfigResponse.Success -> {
                    config = configMapResponse.config
                    return
                }
                is ConfigResponse.Failure -> {
                    crashReporter.logError("ConfigRepositoryImpl: initialiseConfig()", configMapResponse.error)
                    // Removing the unparseable string and resetting back to -1 keeps the next load
                    // from failing the same way.
                    sdkSettings.putString("sdk_config_json-back", null)
                    sdkSettings.putLong("back", -1)
                }
            }
        }

        // No usable stored config: fall back to the defaults
        config = Config(
            lastModifiedAt = "",
            metaId = -1,
            configId = -1,
            configHash = "",
            cohortId = "",
            measurementConfig = MeasurementConfig.defaultConfig(),
            taskSchedulerConfig = TaskSchedulerConfig(
                taskConfig = TaskConfig(),
                taskItemConfigs = TaskItemDefaults.DEFAULT_TASK_ITEMS,
                useTelephonyCallState = true
            )
        )
    }

    override fun getMeasurementConfig(): MeasurementConfig {
        return config.measurementConfig
    }

    override fun isEnabled(): Boolean {
        // The loadStoredConfig fallback fails all three tests. A config with a timestamp and
        // configId 7 but the default task list still gives false.
        return config.lastModifiedAt.isNotEmpty() &&
                config.configId != -1
                && config.taskSchedulerConfig.taskItemConfigs != TaskItemDefaults.DEFAULT_TASK_ITEMS
    }

    override fun getTaskSchedulerConfig(): TaskSchedulerConfig {
        return config.taskSchedulerConfig
    }

    override fun containsKey(taskName: String): Boolean {
        return config.taskSchedulerConfig.taskItemConfigs.any { it.name == taskName }
    }

    override fun setSdkEnabled(value: Boolean) {
        sdkSettings.putBoolean("sdk_enabled", value)
    }

    override fun putLong(type: String, value: Long) {
       sdkSettings.putLong(type, value)
    }

    override fun getSessionByName(name: String?): Config {
        // Returns a copy that takes its measurementConfig from the first task item with this name.
        // It keeps the global one when nothing matches or the match has none, and the stored
        // config is not changed.
        return config.run {
            copy(
                measurementConfig = taskSchedulerConfig
                    .taskItemConfigs
                    .firstOrNull { it.name == name }
                    ?.measurementConfig
                    ?: config.measurementConfig
            )
        }
    }

    override fun hasConfigHash(): Boolean {
        // This is false for the loadStoredConfig fallback, whose hash is empty.
        return config.configHash.isNotEmpty()
    }

    override fun getSessionDefault(): Config {
        // Hands back the live config itself rather than a copy.
        return config
    }

    fun refreshEnabledState() {
        setSdkEnabled(isSdkEnabled())
        isSdkEnabled()
    }
}
