/*
 * Decides when stored tasks start, repeat, wait for triggers or stop, and keeps the task
 * repository in step with what the task executor is doing. Work enters through runPendingTasks,
 * the companion executeTask or onResult. executeTask filters out completed or already executed
 * tasks and then, by execution state, runs a task, schedules it or parks it as
 * WAITING_FOR_TRIGGERS. The executor reports back through the listener methods, and completion,
 * stop and error all end in finishTask. finishTask records the run, works out any repeat, re-runs
 * the other network intensive tasks and fires the waiting callback. Scheduling decisions hold
 * lock, while taskCallbacks is guarded by its own monitor.
 */
package com.raltatia

import android.app.AlarmManager
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.raltatia.sdk.domain.RaltatiaSdkInternal
import com.raltatia.sdk.domain.schedule.ScheduleMechanisms
import com.raltatia.sdk.domain.task.ExecutionState
import com.raltatia.sdk.domain.task.TaskState

/**
 * Schedule Tasks.
 *
 * This class takes care of scheduling tasks to run on certain conditions or trigger thresholds.
 **/
class TaskScheduler(
    val context: Context,
    val sdkProcessChecker: ClientInfo,
    val taskExecutor: TaskExecutor,
    val taskRepository: DataStore,
    val completedTasksRepository: CompletedTasksRepository,
    val sentResultsRepository: SentResultsRepository,
    val executionChecker: ExecutionChecker,
    val triggerChecker: TriggerChecker,
    val triggerRegistry: TriggerRegistry,
    triggerMonitor: ResultListenerHolder,
    val jobResultProcessor: JobResultProcessor,
    val taskFactory: TaskFactory,
    val dateTimeRepository: DateTimeRepository,
    val privacyRepository: PrivacyRepository,
    val scheduleMechanisms: ScheduleMechanisms,
    val networkTrafficRepository: NetworkTrafficRepository,
    val crashReporter: CrashReporter
) : TaskEventListener, ResultListenerHolder.ResultListener {

    /**
     * One callback per task name, so registering a second callback for the same name replaces the
     * first; finishTask calls it once and then removes it.
     */
    val taskCallbacks = HashMap<String, TaskCallback>()
    /**
     * JVM monitors are reentrant, so finishTask calling executeTask, or onResult calling
     * runPendingTasks, can take this lock again on the same thread without blocking.
     */
    val lock = Any()

    init {
        // From here on, trigger results reach onResult.
        triggerMonitor.setListener(this)
    }

    override fun dispatchTaskStart(taskName: String, task: ScheduledTask) {
        // Manual tasks are never stored, so their start is only reported; other tasks are written
        // back to keep their start state.
        if (task.schedule.manualExecution) {
            jobResultProcessor.dispatchTestStart(taskName)
        } else {
            taskRepository.updateTask(task)
        }
    }

    override fun dispatchJobProgress(
        taskName: String,
        jobName: String,
        result: JobResult,
        isManualExecution: Boolean
    ) {
        // Only manual runs report progress; for scheduled runs the event is dropped.
        if (isManualExecution) {
            jobResultProcessor.dispatchJobProgress(taskName, jobName, result)
        }
    }

    override fun dispatchJobResult(
        taskName: String,
        jobName: String,
        result: JobResult?,
        isManualExecution: Boolean
    ) {
        if (isManualExecution) {
            jobResultProcessor.dispatchJobResult(taskName, jobName, result)
        }
    }

    override fun dispatchTaskComplete(taskName: String, task: ScheduledTask, result: JobResult) {
        // A completed run always finishes with shouldReschedule = true, after the manual result
        // has been reported.
        if (task.schedule.manualExecution) {
            jobResultProcessor.dispatchTestComplete(taskName, result)
        }
        finishTask(task, shouldReschedule = true)
    }

    @VisibleForTesting
    fun finishTask(task: ScheduledTask, shouldReschedule: Boolean) {
        val taskName = task.taskName
        // The whole completion runs under lock, so a trigger check or pending run cannot
        // interleave with the repeat decision.
        synchronized(lock) {
            completedTasksRepository.addCompletedTask(task)

            // From here on, the executor's view of the task is used rather than the instance
            // passed in.
            val runningTask = taskExecutor.getRunningTask(task)

            taskRepository.markAsNotRunning(task)

            // For network intensive tasks this resets the traffic counter and, on a normal
            // completion, stamps the last execution time.
            if (task.isNetworkIntensive) {
                updateLastExecution(task, shouldReschedule)
            }

            // A count of -1 makes shouldRepeat return false, so the task takes the non-repeating
            // branch.
            val count = taskRepository.getExecutionCount(runningTask)
            val scheduledTask = if (shouldRepeat(count, runningTask)) {
                // After a stop or error, isStartBeforeEnd decides whether a fresh schedule is
                // computed or the running task is stored again unchanged.
                val startBeforeEnd = isStartBeforeEnd(shouldReschedule, task)
                val newTask = if (startBeforeEnd) {
                    scheduleNextRun(runningTask, count)
                } else {
                    runningTask
                }
                // Clearing the listener detaches the finished run from this scheduler before the
                // next task object is built.
                runningTask.listener = null
                val createdTask = taskFactory.create(newTask)
                taskRepository.updateTask(createdTask)
                if (createdTask.schedule.rescheduleForTriggers) {
                    val pendingTask = createdTask.copy()
                    pendingTask.state = TaskState.WAITING_FOR_TRIGGERS
                    taskRepository.updateTask(pendingTask)
                    // Returning here skips rescheduleDependentTasks and the callback below; the
                    // task stays stored as WAITING_FOR_TRIGGERS until a trigger result leads to
                    // runPendingTasks.
                    return
                }
                if (startBeforeEnd) {
                    // This goes back through the executeTask gate, so the completed-id and
                    // executed checks apply to the new run as well.
                    executeTask(this, createdTask, callback = null)
                }
                newTask
            } else {
                // Only names starting with "custom" are deleted when they stop repeating, which
                // also unregisters their triggers; other finished tasks stay stored.
                if (runningTask.taskName.startsWith("custom")) {
                    removeTask(runningTask)
                }
                runningTask
            }
            // Only a normal completion re-runs the other network intensive tasks; a stop or error
            // does not.
            if (shouldReschedule) {
                rescheduleDependentTasks(scheduledTask)
            }
            synchronized(taskCallbacks) {
                taskCallbacks[runningTask.taskName]?.onTaskFinished(runningTask.taskId)
                taskCallbacks.remove(runningTask.taskName)
            }
        }
    }

    /** Runs or schedules the task as its state asks (a command's entry to [executeTask]). */
    fun executeTask(task: ScheduledTask) {
        executeTask(this, task)
    }

    /** Drops every pending and running run of the stored tasks. */
    fun cancelAll() {
        taskRepository.getScheduledTasks().forEach { taskExecutor.cancelTask(it) }
    }

    /**
     * This only cancels the task with the executor; checkTriggers calls it after stopping an
     * interrupted task.
     */
    fun enqueueTask(task: ScheduledTask) {
        taskExecutor.cancelTask(task)
    }

    fun copyTaskForNewRun(task: ScheduledTask): ScheduledTask {
        // The new startingExecutionTime is what rescheduleAll later measures against to find runs
        // started more than an hour ago.
        val schedule =
            task.schedule.copy(
                startingExecutionTime = dateTimeRepository.currentTimeMillis()
            )
        val newTask = task.copy(schedule = schedule)
        if (!schedule.manualExecution) {
            taskRepository.updateTask(newTask)
        }
        return newTask
    }

    override fun stopTask(taskName: String, task: ScheduledTask) {
        // The task is finished without rescheduling before the cancel is reported.
        finishTask(task, shouldReschedule = false)
        if (task.schedule.manualExecution) {
            jobResultProcessor.dispatchTestCancelled(taskName, "manual-stop", "Task Interrupted")
        }
    }

    /**
     * With jobs A, B, C, a failure at A and a restart job of C gives indices 0 < 2, so this
     * returns false and the running task is reused without a new schedule. A failure at C with a
     * restart job of A, or any name not found, returns true.
     */
    fun isStartBeforeEnd(shouldReschedule: Boolean, task: ScheduledTask): Boolean {
        if (shouldReschedule) {
            return true
        }
        val currentJob = task.failedJobName
        val restartJob = task.rescheduleOnFailFromThisTaskOnwards
        if (restartJob.isEmpty() || currentJob == null) {
            return true
        }

        val jobNames = task.jobs.map { it.getJobName() }
        val currentIndex = jobNames.indexOf(currentJob)
        val nextIndex = jobNames.indexOf(restartJob)

        if (currentIndex != -1 && nextIndex != -1 && currentIndex < nextIndex) {
            return false
        }

        return true
    }

    /**
     * Stops the running tasks whose interruption triggers have been met.
     */
    fun checkTriggers() {
        val runningTasks = taskRepository.getRunningTasks()
        for (task in runningTasks) {
            val shouldInterrupt = triggerChecker.shouldInterrupt(task)
            if (shouldInterrupt) {
                // The listener is attached only for the stop, so events raised while stopping
                // reach this scheduler, and it is cleared again afterwards.
                task.listener = this
                task.stop(true)
                enqueueTask(task)
                task.listener = null
            }
        }
    }

    fun updateLastExecution(task: ScheduledTask, shouldReschedule: Boolean) {
        // The traffic counter is reset on every call. The time is stamped only for a normal
        // completion of a stored, non-manual task.
        networkTrafficRepository.reset()
        if (shouldReschedule) {
            if (!task.schedule.manualExecution) {
                taskRepository.updateLastExecutionTime(dateTimeRepository.currentTimeMillis())
            }
        }
    }

    override fun onResult(triggerDataSource: BaseNotifier) {
        val processChecker = executionChecker.sdkProcessChecker
        // Trigger results are ignored in the main process and acted on only in other processes.
        if (processChecker.currentProcessName() == processChecker.mainProcessName()) {
            return
        }
        synchronized(lock) {
            checkTriggers()
            runPendingTasks()
        }
    }

    override fun onTaskError(taskName: String, jobName: String, task: ScheduledTask, error: String) {
        // The task is finished without rescheduling before the failure is reported.
        finishTask(task, shouldReschedule = false)
        jobResultProcessor.dispatchTestFailed(taskName, jobName, error)
    }

    fun removeMissingTasks(
        newTasks: List<ScheduledTask>,
        removedTasks: List<ScheduledTask>
    ) {
        for (removedTask in removedTasks) {
            // An empty new list removes every task in removedTasks. Otherwise a task is removed
            // only when no new task has the same name, so a task named X is kept if X is still in
            // newTasks.
            val isMissing = if (newTasks.isNotEmpty()) {
                !newTasks.any {
                    it.taskName == removedTask.taskName
                }
            } else {
                true
            }
            if (isMissing) {
                val taskName = removedTask.taskName
                removeTask(removedTask)
            }
        }
    }

    /**
     * Once a task ends, the other network intensive tasks are executed again.
     */
    fun rescheduleDependentTasks(finishedTask: ScheduledTask) {
        val dependentTasks =
            taskRepository.getScheduledTasks().filter {
                // The finished task is excluded, so it is not started a second time here.
                it.taskName != finishedTask.taskName && it.isNetworkIntensive
            }
        dependentTasks.forEach {
            executeTask(this, it, null)
        }
    }

    /**
     * Executes every stored task that is not manually executed:
     * If the task should run immediately let the task executor run it
     * If not...
     * Store the task with the state WAITING_FOR_TRIGGERS
     * If the task should be scheduled for a later execution, use the TaskExecutors implementation
     * Do nothing if the task has already been completed or executed
     */
    fun runPendingTasks() {
        synchronized(lock) {
            // The traffic counter starts fresh only while nothing is running.
            if (taskRepository.getRunningTasks().isEmpty()) {
                networkTrafficRepository.reset()
            }
            val tasks = taskRepository.getScheduledTasks()
            checkDuplicateTasks(tasks)
            for (task in tasks) {
                if (task.schedule.manualExecution) {
                    // A manual task is not run from here.
                } else {
                    executeTask(this, task, null)
                }
            }
        }
    }

    fun checkDuplicateTasks(tasks: List<ScheduledTask>) {
        for (task in tasks) {
            // Each copy of a name is counted, so a name stored twice is logged, deleted and
            // reinserted twice in one call.
            val items = tasks.filter { it.taskName == task.taskName }
            val size = items.size
            val taskName = task.taskName
            if (size > 1) {
                val reason = "Task ${task.taskName} has $size items, instead of 1"
                crashReporter.logError(reason)
                taskRepository.deleteTask(task)
                taskRepository.insertTask(task)
            }
        }
    }

    fun updateSchedule(
        existingTask: ScheduledTask,
        updatedTask: ScheduledTask
    ): ScheduledTask {
        val existingSchedule = existingTask.schedule
        val newSchedule = updatedTask.schedule
        val newAdded = newSchedule.timeAddedInMillis
        val consentRequired = newSchedule.consentRequired
        // The existing schedule keeps its other settings and takes only the timing, execution
        // count and consent fields from the update; the rest of the existing task is kept as well.
        val sourceSchedule =
            existingSchedule.copy(
                timeAddedInMillis = newAdded,
                startingExecutionTime = newSchedule.startingExecutionTime,
                lastSuccessfulExecutionTime = newSchedule.lastSuccessfulExecutionTime,
                scheduleExecutionTime = newSchedule.scheduleExecutionTime,
                currentExecutionCount = newSchedule.currentExecutionCount,
                consentRequired = consentRequired
            )
        val sourceTask = existingTask.copy(schedule = sourceSchedule)
        taskRepository.updateTask(sourceTask)
        return sourceTask
    }

    fun rescheduleAll(forever: Boolean) {
        val tasks = taskRepository.getRunningTasks()
        for (task in tasks) {
            // Without the forever flag, only tasks started more than an hour ago are reset
            // to UNSCHEDULED and marked not running.
            if (forever || System.currentTimeMillis() - task.schedule.startingExecutionTime > AlarmManager.INTERVAL_HOUR) {
                task.state = TaskState.UNSCHEDULED
                taskExecutor.cancelTask(task)
                taskRepository.markAsNotRunning(taskExecutor.getRunningTask(task))
            }
        }
    }

    /**
     * Determine if there are more iterations to be executed.
     */
    fun shouldRepeat(count: Int, task: ScheduledTask): Boolean {
        if (count == -1) {
            return false
        }

        if (task.state == TaskState.UNSCHEDULED) {
            return false
        }

        val schedule = task.schedule

        // Never run manual tasks outside of the user's control
        if (schedule.manualExecution) {
            return false
        }

        // Repeats indefinitely
        if (schedule.repeatCount == -1) {
            return true
        }

        // Based on trigger checks, execution will be scheduled at a later date
        if (schedule.rescheduleForTriggers) {
            return true
        }

        // One run behaviour
        if (schedule.repeatCount == 0) {
            return false
        }

        val hasMoreRuns = schedule.repeatCount > taskRepository.getExecutionCount(task)

        return hasMoreRuns
    }

    fun scheduleNextRun(task: ScheduledTask, count: Int): ScheduledTask {
        val scheduleMechanism =
            scheduleMechanisms.getMechanism(task.schedule)

        // The mechanism that matches the schedule computes the next schedule for run number count
        // + 1, using the current time.
        val newSchedule = scheduleMechanism.getNextSchedule(
            task.schedule, count + 1, dateTimeRepository.currentTimeMillis()
        )
        // Int plus Long gives a Long, so a name hash of 10 at time 1,000 gives id 1,010; each
        // rescheduled run gets a new id, so completedTasksRepository does not block it.
        val taskId = task.taskName.hashCode() + dateTimeRepository.currentTimeMillis()
        val newTask = task.copy(
            taskId = taskId,
            schedule = newSchedule
        )

        taskRepository.updateTask(newTask)
        return newTask
    }

    fun executeImmediately(task: ScheduledTask, ignoreDelay: Boolean) {
        // The stored task is marked running, while the executor receives a fresh copy that has a
        // new start time and reports to this scheduler.
        val finalTask = copyTaskForNewRun(task)
        finalTask.listener = this
        taskRepository.markAsRunning(task)
        taskExecutor.execute(finalTask, ignoreDelay)
    }

    fun scheduleTask(task: ScheduledTask) {
        // A scheduled run gets the same fresh copy and listener but is not marked running.
        val finalTask = copyTaskForNewRun(task)
        finalTask.listener = this
        taskExecutor.schedule(finalTask)
    }

    fun removeTask(task: ScheduledTask) {
        // Both the execute and interruption triggers are unregistered after the task is cancelled
        // and deleted.
        taskExecutor.cancelTask(task)
        taskRepository.deleteTask(task)
        triggerRegistry.unregisterTriggers(task.executeTriggers, false)
        triggerRegistry.unregisterTriggers(task.interruptionTriggers, false)
    }

    companion object {
        @JvmStatic
        fun executeTask(
            scheduler: TaskScheduler,
            task: ScheduledTask,
            callback: TaskCallback? = null,
            ignoreDelay: Boolean = false
        ) {
            with(scheduler) {
                synchronized(lock) {
                    // Unless data collection is enabled or the task is manual, nothing is run and
                    // data collection is stopped instead.
                    val shouldStartDataCollection = sdkProcessChecker.isDataCollectionEnabled()
                    if (shouldStartDataCollection || task.schedule.manualExecution) {
                        val hasRunAlready =
                            completedTasksRepository.isCompleted(task.taskId)
                        if (hasRunAlready) {
                            return
                        }
                        val hasBeenExecuted = executionChecker.hasBeenExecuted(task)
                        if (hasBeenExecuted) {
                            return
                        }

                        // Tasks with manual execution are not stored.
                        if (!task.schedule.manualExecution) {
                            if (!taskRepository.containsTask(task)) {
                                taskRepository.insertTask(task)
                            }
                        }

                        // The callback is registered before the state check, so it is kept even
                        // when the state leads to no run.
                        callback?.let { synchronized(taskCallbacks) { taskCallbacks[task.taskName] = it } }
                        val state = executionChecker.checkExecutionState(task, ignoreDelay)
                        // ignoreDelay only feeds checkExecutionState; the returned state alone
                        // picks whether the immediate run skips its delay.
                        when (state) {
                            ExecutionState.DO_NOT_HAVE_CONSENT,
                            ExecutionState.DO_NOTHING -> {
                            }
                            ExecutionState.WAITING_FOR_TRIGGERS -> {
                                val waitingTask = task.copy()
                                waitingTask.state = TaskState.WAITING_FOR_TRIGGERS
                                taskRepository.updateTask(waitingTask)
                            }
                            ExecutionState.EXECUTE_IMMEDIATELY -> {
                                executeImmediately(task, ignoreDelay = false)
                            }
                            ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
                                executeImmediately(task, ignoreDelay = true)
                            }
                            ExecutionState.EXECUTE_LATER,
                            ExecutionState.SCHEDULE -> {
                                scheduleTask(task)
                            }
                        }
                    } else {
                        RaltatiaSdkInternal.stopDataCollection(scheduler.context)
                    }
                }
            }
        }
    }
}
