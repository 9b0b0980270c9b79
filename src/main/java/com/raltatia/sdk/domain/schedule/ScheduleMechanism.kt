package com.raltatia.sdk.domain.schedule

/** How the runs of one [ScheduleType] are timed and counted. */
abstract class ScheduleMechanism {
    abstract fun getInitialSchedule(schedule: Schedule): Schedule
    abstract fun getNextSchedule(schedule: Schedule, executionCount: Int, executionTimeInMillis: Long): Schedule
    abstract fun hasRunMaximumTimes(schedule: Schedule): Boolean
    abstract fun isReadyForNextExecution(schedule: Schedule): Boolean
}
