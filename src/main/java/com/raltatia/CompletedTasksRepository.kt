package com.raltatia

/** The runs (task ids) that have completed, so the scheduler never runs the same run twice. */
interface CompletedTasksRepository {
    fun addCompletedTask(task: ScheduledTask)
    fun isCompleted(taskId: Long): Boolean
    fun clearTasks()
}
