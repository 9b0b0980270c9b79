package com.raltatia

import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.schedule.ScheduleMechanisms

/**
 * Builds the task of a config's task item: its schedule started from now by the schedule's
 * mechanism, its triggers by name, and a new job for each of its job names. Unknown trigger or job
 * names are left out.
 */
class TaskMapper(
    private val serviceLocator: AppComponents,
    private val scheduleMechanisms: ScheduleMechanisms
) {
    private val scheduleInputMapper = ScheduleInputMapper()

    fun toTask(item: TaskItemConfig): ScheduledTask {
        val schedule = scheduleInputMapper.convert(item.schedule)
            .let { scheduleMechanisms.getMechanism(it).getInitialSchedule(it) }
        return ScheduledTask(
            taskId = item.name.hashCode() + serviceLocator.clock().currentTimeMillis(),
            taskName = item.name,
            dataEndpoint = item.dataEndpoint,
            executeTriggers = triggers(item.executionTriggers),
            interruptionTriggers = triggers(item.interruptionTriggers),
            schedule = schedule,
            jobs = item.jobs.mapNotNull { serviceLocator.jobCatalog().findJob(it, item.name) },
            jobResultRepository = serviceLocator.repository(),
            sharedJobDataRepository = serviceLocator.keyValueRepository(),
            privacyRepository = serviceLocator.privacyRepository(),
            taskNetworkStatsCollectorFactory = serviceLocator.connectivityHelper(),
            systemStatus = serviceLocator.locationResource(),
            taskStatsRepository = serviceLocator.taskStatsRepository(),
            configRepository = serviceLocator.configRepository(),
            isNetworkIntensive = item.isNetworkIntensive,
            useCrossTaskDelay = item.useCrossTaskDelay,
            rescheduleOnFailFromThisTaskOnwards = item.rescheduleOnFailFromThisTaskOnwards
        )
    }

    private fun triggers(names: List<String>): List<Trigger> =
        names.mapNotNull { name -> TriggerType.values().firstOrNull { it.name == name } }
            .mapNotNull { serviceLocator.triggerFactory().createTrigger(it) }
}
