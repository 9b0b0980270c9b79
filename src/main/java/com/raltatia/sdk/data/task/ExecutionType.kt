package com.raltatia.sdk.data.task

/** The requests the SDK's task service runs, one command each. */
enum class ExecutionType {
    INITIALISE_SDK, INITIALISE_TASKS, START_MONITORING, STOP_MONITORING, SCHEDULE_TASK, RESCHEDULE_TASKS, SET_CONSENT,
    ENABLE_SDK, DISABLE_SDK, SET_APP_VISIBLE, POKE_SDK_AFTER_UPGRADE, SDK_TASK_CONFIG, STOP_TASK
}
