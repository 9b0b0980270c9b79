package com.raltatia

/** The scheduler's part of a [Config]: task-wide settings, the tasks, and whether call state is read. */
data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val taskItemConfigs: List<TaskItemConfig>,
    val useTelephonyCallState: Boolean
)
