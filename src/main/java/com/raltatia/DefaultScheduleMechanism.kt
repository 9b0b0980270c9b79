/*
 * Works out schedule times from the system clock. An initial schedule starts its delay from now
 * and resets the run count. Each next schedule falls one repeat period after the given execution
 * time. The repeat count limits how many runs are allowed.
 */
package com.raltatia

import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.schedule.ScheduleMechanism

internal class DefaultScheduleMechanism(
    private val dateTimeRepository: DateTimeRepository,
) : ScheduleMechanism() {

    override fun getInitialSchedule(schedule: Schedule): Schedule {
        // For example, a 5000 ms initial delay at clock time T gives a first execution time of T +
        // 5000.
        val initialScheduleExecutionTime = System.currentTimeMillis() + schedule.initialDelayInMillis
        return schedule.copy(
            configurationId = System.currentTimeMillis(),
            scheduleExecutionTime = initialScheduleExecutionTime,
            currentExecutionCount = 0,
        )
    }

    override fun getNextSchedule(schedule: Schedule, executionCount: Int, executionTimeInMillis: Long): Schedule {
        return schedule.copy(
            scheduleExecutionTime = executionTimeInMillis + schedule.repeatPeriodInMillis,
            currentExecutionCount = executionCount,
            lastSuccessfulExecutionTime = executionTimeInMillis,
        )
    }

    override fun hasRunMaximumTimes(schedule: Schedule): Boolean {
        return when {
            // A repeat count of -1 repeats without limit
            schedule.repeatCount == -1 -> false
            // A repeat count of 0 still allows a run until a success is recorded. After that, the
            // next case compares the run count with 0 and returns true.
            schedule.repeatCount == 0 && schedule.lastSuccessfulExecutionTime == -1L -> false
            schedule.currentExecutionCount >= schedule.repeatCount -> true
            else -> false
        }
    }

    override fun isReadyForNextExecution(schedule: Schedule): Boolean {
        return System.currentTimeMillis() >= schedule.scheduleExecutionTime
    }
}
