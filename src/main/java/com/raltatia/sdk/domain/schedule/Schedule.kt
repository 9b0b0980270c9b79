package com.raltatia.sdk.domain.schedule

/**
 * When a task runs: first after [initialDelayInMillis] ([startTime]), then every
 * [repeatPeriodInMillis] (the [startTime]..[endTime] span split into [intervalCount] runs), up to
 * [repeatCount] runs (-1: without limit). The remaining fields track the runs.
 */
data class Schedule(
    val startTime: Long = 0,
    val endTime: Long = 0,
    val windowMaxDelayMs: Long = 0,
    val intervalCount: Int = 0,
    val dropPreviousData: Boolean = false,
    val isForegroundOnly: Boolean = false,
    val useGeofenceTriggers: Boolean = false,
    val scheduleType: ScheduleType = ScheduleType.DEFAULT,
    val initialDelayInMillis: Long = startTime,
    val repeatPeriodInMillis: Long = if (intervalCount > 0) (endTime - startTime) / intervalCount else 0,
    val repeatCount: Int = intervalCount,
    val manualExecution: Boolean = false,
    val rescheduleForTriggers: Boolean = false,
    val configurationId: Long = -1,
    val scheduleExecutionTime: Long = -1,
    val startingExecutionTime: Long = -1,
    val currentExecutionCount: Int = 0,
    val lastSuccessfulExecutionTime: Long = -1,
    val consentRequired: Boolean = false,
    val timeAddedInMillis: Long = -1
)
