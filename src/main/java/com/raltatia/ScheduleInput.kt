package com.raltatia

/** A task's schedule as the config gives it; [ScheduleInputMapper] turns it into a Schedule. */
data class ScheduleInput(
    val startTime: Long = 0,
    val endTime: Long = 0,
    val frequency: Long = 0,
    val intervalCount: Int = 0,
    val dropPreviousData: Boolean = false,
    val isForegroundOnly: Boolean = false,
    val useGeofenceTriggers: Boolean = false,
    val scheduleType: String = ""
)
