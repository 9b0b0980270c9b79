/*
 * Asks the task scheduler to run any pending tasks.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

class RescheduleTasksCommand(
    val serviceLocator: AppComponents
) : Task {
    override fun run() {
        serviceLocator.taskScheduler().runPendingTasks()
    }
}
