package com.raltatia

import com.raltatia.sdk.domain.task.TaskState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs tasks on the SDK's executor: a run starts the task, then runs its jobs one after the other
 * (each reporting to the task, which measures the run's traffic), and stops at the first job that leaves the task no longer STARTED.
 * [execute] runs a task now (after the cross-task delay, unless told to ignore it), [schedule] at its
 * schedule's execution time. One run per task name is kept.
 */
class TaskExecutor(
    private val executor: ScheduledExecutorService,
    private val configRepository: ConfigRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val statsCollectorFactory: TaskNetworkStatsCollectorFactory,
    private val appVisibilityRepository: AppVisibilityRepository
) {
    private val runningTasks = ConcurrentHashMap<String, ScheduledTask>()
    private val pendingRuns = ConcurrentHashMap<String, Future<*>>()

    fun execute(task: ScheduledTask, ignoreDelay: Boolean) {
        val delay = if (ignoreDelay || !task.useCrossTaskDelay) 0L
        else configRepository.getSessionDefault().taskSchedulerConfig.taskConfig.crossTaskDelayConfig.delayInMillis
        submit(task, delay)
    }

    fun schedule(task: ScheduledTask) {
        submit(task, task.schedule.scheduleExecutionTime - dateTimeRepository.currentTimeMillis())
    }

    /** Drops a pending run of the task and stops a running one. */
    fun cancelTask(task: ScheduledTask) {
        pendingRuns.remove(task.taskName)?.cancel(false)
        runningTasks[task.taskName]?.stop(false)
    }

    /** The run in progress of this task, or the task itself when none is. */
    fun getRunningTask(task: ScheduledTask): ScheduledTask = runningTasks[task.taskName] ?: task

    private fun submit(task: ScheduledTask, delayMs: Long) {
        pendingRuns.remove(task.taskName)?.cancel(false)
        // Cancelling a run that has already started or ended does nothing.
        pendingRuns[task.taskName] = executor.schedule({ run(task) }, delayMs.coerceAtLeast(0L), TimeUnit.MILLISECONDS)
    }

    private fun run(task: ScheduledTask) {
        runningTasks[task.taskName] = task
        try {
            task.metrics = statsCollectorFactory.create(
                task.taskName, task.schedule.currentExecutionCount, appVisibilityRepository.isVisible()
            )
            task.state = TaskState.STARTED
            task.listener?.dispatchTaskStart(task.taskName, task)
            for (job in task.jobs) {
                if (task.state != TaskState.STARTED) break
                job.eventSink = task
                try {
                    job.run(task.taskId, task.taskName, task.dataEndpoint, task.schedule.manualExecution)
                } catch (e: Exception) {
                    // A job that throws fails its task, as a job reporting an error does.
                    task.onJobError(job.getJobName(), e.toString())
                }
            }
        } finally {
            runningTasks.remove(task.taskName, task)
        }
    }
}
