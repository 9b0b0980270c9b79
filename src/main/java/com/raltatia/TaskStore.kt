package com.raltatia

/**
 * The scheduler's tasks, kept in the SDK's process in the order they were stored, with the names of
 * those running and the time of the last network-intensive run. A task is found by its name.
 */
class TaskStore : DataStore {
    private val tasks = ArrayList<ScheduledTask>()
    private val running = HashSet<String>()

    @Volatile
    private var lastExecutionTime = -1L

    /** Every stored task, as [StopTaskCommand][com.raltatia.sdk.data.task.command.StopTaskCommand] looks them up. */
    fun allTasks(): List<ScheduledTask> = scheduledTasks

    @Synchronized
    override fun getTask(task: ScheduledTask): ScheduledTask = tasks.firstOrNull { it.taskName == task.taskName } ?: task

    override fun getTaskTimestamp(task: ScheduledTask): Long = getTask(task).schedule.scheduleExecutionTime

    override fun getTaskRetries(task: ScheduledTask): Int = getTask(task).schedule.currentExecutionCount

    override fun getTaskStartTime(task: ScheduledTask): Long = getTask(task).schedule.startingExecutionTime

    /** The stored order is the order pending tasks are run in. */
    @Synchronized
    override fun getTaskPriority(task: ScheduledTask): Int = tasks.indexOfFirst { it.taskName == task.taskName }

    override fun getTaskDuration(task: ScheduledTask): Long = getTask(task).schedule.repeatPeriodInMillis

    @Synchronized
    override fun insertTask(task: ScheduledTask): Boolean = tasks.add(task)

    /** Replaces the stored task of that name, or stores it. */
    @Synchronized
    override fun updateTask(task: ScheduledTask): ScheduledTask {
        val index = tasks.indexOfFirst { it.taskName == task.taskName }
        if (index == -1) tasks.add(task) else tasks[index] = task
        return task
    }

    @Synchronized
    override fun getScheduledTasks(): List<ScheduledTask> = ArrayList(tasks)

    @Synchronized
    override fun getRunningTasks(): List<ScheduledTask> = tasks.filter { it.taskName in running }

    @Synchronized
    override fun countTasksWithTrigger(trigger: Trigger): Int =
        tasks.count { trigger in it.executeTriggers || trigger in it.interruptionTriggers }

    /** The runs the stored task has had; -1 once it is no longer stored. */
    @Synchronized
    override fun getExecutionCount(task: ScheduledTask): Int =
        tasks.firstOrNull { it.taskName == task.taskName }?.schedule?.currentExecutionCount ?: -1

    @Synchronized
    override fun containsTask(task: ScheduledTask): Boolean = tasks.any { it.taskName == task.taskName }

    override fun getLastTimestamp(): Long = lastExecutionTime

    override fun updateLastExecutionTime(timestamp: Long) {
        lastExecutionTime = timestamp
    }

    @Synchronized
    override fun markAsRunning(task: ScheduledTask) {
        running.add(task.taskName)
    }

    @Synchronized
    override fun markAsNotRunning(task: ScheduledTask) {
        running.remove(task.taskName)
    }

    @Synchronized
    override fun deleteTask(task: ScheduledTask) {
        tasks.removeAll { it.taskName == task.taskName }
        running.remove(task.taskName)
    }
}
