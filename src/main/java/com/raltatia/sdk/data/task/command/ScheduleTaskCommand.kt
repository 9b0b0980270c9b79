/*
 * Builds a scheduled task and hands it to the task scheduler. The task comes from the stored
 * session config's task item whose name matches taskType. Failing that, a manual task is built
 * around the single job named by jobName. Either way the given schedule replaces the task's own,
 * and a non-blank taskNameOverride renames the task and strips its triggers and cross-task delay.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Job
import com.raltatia.Task
import com.raltatia.ScheduledTask
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.schedule.Schedule

data class ScheduleTaskCommand(
    val serviceLocator: AppComponents,
    val id: Long,
    val taskType: String,
    val jobName: String,
    val schedule: Schedule,
    // Beware, if set, this will override execute and interruption triggers and disable cross task delays
    val taskNameOverride: String
) : Task {
    override fun run() {
        val taskFactory = serviceLocator.taskFactory()
        // Stored config is loaded first so that the session default read next reflects the
        // persisted settings.
        taskFactory.serviceLocator.configRepository().loadStoredConfig()

        val baseTask = taskFactory.serviceLocator
            .configRepository()
            .getSessionDefault()
            .taskSchedulerConfig
            .taskItemConfigs
            .firstOrNull { it.name == taskType }
            ?.let { taskFactory.serviceLocator.taskMapper().toTask(it) }
            ?: run {
                // Without a job name no manual task can be built; because run is inline, this
                // return exits the whole command without scheduling anything.
                if (jobName.isEmpty()) {
                    val message = "Trying to get a custom taskType with no job specified. taskType:$taskType jobName:$jobName"
                    taskFactory.serviceLocator.errorReporter().logError(message)
                    return
                }

                val jobList = ArrayList<Job>()
                // An unknown job name leaves jobList empty, so the task is still scheduled but
                // carries no jobs.
                JobType.fromName(jobName)?.let { jobType ->
                    jobList.add(
                        taskFactory.serviceLocator.jobFactory().createTask(
                            jobType,
                            taskFactory.createManualTaskName(jobName)
                        )
                    )
                }

                // The manual task has an empty taskType and takes its execute triggers from the
                // screen-on lookup and its interruption triggers from the screen-off lookup.
                ScheduledTask(
                    taskId = id,
                    taskName = taskFactory.createManualTaskName(jobName),
                    taskType = "",
                    executeTriggers = taskFactory.findJobsForTrigger(TriggerType.SCREEN_ON),
                    interruptionTriggers = taskFactory.findJobsForTrigger(TriggerType.SCREEN_OFF),
                    schedule = schedule,
                    jobs = jobList,
                    jobResultRepository = taskFactory.serviceLocator.repository(),
                    sharedJobDataRepository = taskFactory.serviceLocator.keyValueRepository(),
                    privacyRepository = taskFactory.serviceLocator.privacyRepository(),
                    taskNetworkStatsCollectorFactory = taskFactory.serviceLocator.connectivityHelper(),
                    systemStatus = taskFactory.serviceLocator.locationResource(),
                    taskStatsRepository = taskFactory.serviceLocator.taskStatsRepository(),
                    configRepository = taskFactory.serviceLocator.configRepository()
                )
            }

        // The command's schedule always wins over the one from config; for example, a config task
        // keeps its jobs but runs on this schedule.
        val task = baseTask.copy(schedule = schedule)
            .let {
                if (taskNameOverride.isNotBlank()) {
                    it.copy(
                        taskName = taskNameOverride,
                        executeTriggers = emptyList(),
                        interruptionTriggers = emptyList(),
                        useCrossTaskDelay = false
                    )
                } else {
                    it
                }
            }

        serviceLocator.taskScheduler().executeTask(task)
    }
}
