package com.raltatia.sdk.domain.schedule

/** The [ScheduleMechanism] of each [ScheduleType]. */
class ScheduleMechanisms(private val mechanisms: Map<ScheduleType, ScheduleMechanism>) {
    fun getMechanism(schedule: Schedule): ScheduleMechanism =
        mechanisms[schedule.scheduleType] ?: mechanisms.getValue(ScheduleType.DEFAULT)
}
