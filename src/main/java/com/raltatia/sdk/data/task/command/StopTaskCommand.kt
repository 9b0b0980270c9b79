/*
 * Stops the first registered task whose name matches, removes it from the scheduler and clears its
 * listener; an unknown name does nothing.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.AppGraph
import com.raltatia.Task

class StopTaskCommand(
    val serviceLocator: AppComponents,
    val taskName: String
) : Task {
    override fun run() {
        // Tasks are looked up through the global app graph, not through the passed service
        // locator.
        val task = AppGraph.current.taskRegistry().allTasks()
            .firstOrNull { it.taskName == taskName }

        if (task == null) {
            return
        }

        val scheduler = serviceLocator.taskScheduler()
        task.stop(true)
        scheduler.removeTask(task)
        task.listener = null
    }
}
