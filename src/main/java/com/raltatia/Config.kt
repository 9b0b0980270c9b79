package com.raltatia

data class Config(
    val lastModifiedAt: String,
    val metaId: Int,
    val configId: Int, // Configuration id
    val configHash: String, // Configuration hash
    val cohortId: String,
    val measurementConfig: MeasurementConfig,
    val taskSchedulerConfig: TaskSchedulerConfig, // Task scheduler configuration
) {
    companion object {
        /**
         * Builds a default with ids set to -1 and empty strings. Task items come from
         * TaskItemDefaults, with useTelephonyCallState set to true.
         */
        fun createDefault() =
            Config(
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
}
