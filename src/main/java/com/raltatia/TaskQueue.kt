package com.raltatia

import androidx.annotation.VisibleForTesting

internal class TaskQueue(
    private val dateTimeRepository: DateTimeRepository,
) : CompletedTasksRepository {

    private val tasks = mutableListOf<TaskData>()

    data class TaskData(
        val id: Long,
        val name: String,
        val insertedAt: Long,
    )

    override fun isCompleted(taskId: Long): Boolean {
        return synchronized(tasks) { tasks.any { it.id == taskId } }
    }

    @VisibleForTesting
    fun trimCoreTasks() {
        synchronized(tasks) {
            // The list keeps insertion order, so its first core entries are the oldest.
            val (coreTasks, _) = tasks.partition { it.name == "core" }

            // Only core tasks are capped here; e.g. 12 core and 3 others drops the 2 oldest core
            // and keeps the rest in insertion order, so the overall cap still drops the oldest.
            if (coreTasks.size > MAX_CORE_TASKS) {
                var excess = coreTasks.size - MAX_CORE_TASKS
                tasks.removeAll { it.name == "core" && excess-- > 0 }
            }
        }
    }

    fun trimTasks() {
        synchronized(tasks) {
            // Keeps the newest 15 by dropping from the front; e.g. 18 entries drops the first 3.
            if (tasks.size > MAX_DATA_POINTS_SIZE) {
                val dropCount = tasks.size - MAX_DATA_POINTS_SIZE
                tasks.drop(dropCount).also {
                    tasks.clear()
                    tasks.addAll(it)
                }
            }
        }
    }

    override fun addCompletedTask(task: ScheduledTask) {
        synchronized(tasks) {
            tasks.add(TaskData(task.taskId, task.taskName, System.currentTimeMillis()))

            // Expired entries are purged before trimming so they never count toward the size caps.
            synchronized(tasks) {
                tasks.removeAll { isTaskExpired(it) }
            }
            // Core trimming runs first so the overall cap applies to the already reduced list.
            trimCoreTasks()
            trimTasks()
        }
    }

    override fun clearTasks() {
        synchronized(tasks) {
            tasks.clear()
        }
    }

    private fun isTaskExpired(task: TaskData): Boolean {
        // Expiry is inclusive: an entry exactly 21 days old is removed.
        return System.currentTimeMillis() - task.insertedAt >= TASK_EXPIRATION_TIME
    }

    companion object {
        // 3 weeks
        private const val TASK_EXPIRATION_TIME: Long = 1000 * 60 * 60 * 24 * 21
        private const val MAX_DATA_POINTS_SIZE = 15

        private const val MAX_CORE_TASKS = 10
    }
}
