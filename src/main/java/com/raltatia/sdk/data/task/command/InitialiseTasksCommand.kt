package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

/**
 * Schedules the config's tasks: stored tasks the config no longer has are removed, a stored task
 * keeps its runs with the config's definition ([TaskScheduler.updateSchedule]), new ones are
 * stored, then every pending task is run or scheduled.
 */
class InitialiseTasksCommand(
    val serviceLocator: AppComponents
) : Task {
    override fun run() {
        val scheduler = serviceLocator.taskScheduler()
        val configTasks = serviceLocator.configRepository().getSessionDefault()
            .taskSchedulerConfig.taskItemConfigs.map { serviceLocator.taskMapper().toTask(it) }
        val storedTasks = scheduler.taskRepository.getScheduledTasks()
        scheduler.removeMissingTasks(configTasks, storedTasks)
        for (task in configTasks) {
            val stored = storedTasks.firstOrNull { it.taskName == task.taskName }
            if (stored == null) scheduler.taskRepository.insertTask(task)
            else scheduler.updateSchedule(task, stored)
            scheduler.triggerRegistry.registerTriggers(task.executeTriggers + task.interruptionTriggers)
        }
        serviceLocator.receiverRegistry().reregisterAllReceivers()
        scheduler.runPendingTasks()
    }
}
