/*
 * Copies a ScheduleInput field by field into a domain Schedule.
 */
package com.raltatia

import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.schedule.ScheduleType

internal class ScheduleInputMapper : Converter<ScheduleInput, Schedule> {

    override fun convert(input: ScheduleInput): Schedule {
        // The input's frequency becomes the schedule's maximum window delay, and the schedule type
        // is built from the raw value by ScheduleType.create.
        return Schedule(
            startTime = input.startTime,
            endTime = input.endTime,
            windowMaxDelayMs = input.frequency,
            intervalCount = input.intervalCount,
            dropPreviousData = input.dropPreviousData,
            isForegroundOnly = input.isForegroundOnly,
            useGeofenceTriggers = input.useGeofenceTriggers,
            scheduleType = ScheduleType.create(input.scheduleType)
        )
    }
}
