/*
 * Runs one task made of jobs and acts as the event sink those jobs report to. Job results are
 * buffered under a lock until a send-results job reports, which empties the buffer. When every job
 * is FINISHED and a result arrives, the task stores a network usage summary, writes the buffered
 * results to storage, marks itself COMPLETED and tells its listener. Errors and stop requests
 * change the same state field and remove the task's shared job data entry.
 */
package com.raltatia

import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.connection.NetworkGeneration
import com.raltatia.sdk.domain.job.JobState
import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.task.TaskState

/**
 * The injected repositories and the collector factory are used only by the methods below. They are
 * left out of equals and hashCode but still printed by toString.
 */
data class ScheduledTask(
        val taskId: Long,
        val taskName: String,
        val taskType: String = "",
        val dataEndpoint: String = "",
        val executeTriggers: List<Trigger> = ArrayList(),
        val interruptionTriggers: List<Trigger> = ArrayList(),
        val schedule: Schedule,
        val jobs: List<Job>,
        private val jobResultRepository: MeasurementDao,
        private val sharedJobDataRepository: KeyValueStore,
        private val privacyRepository: PrivacyRepository,
        private val taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
        private val systemStatus: DeviceStateSource,
        private val taskStatsRepository: TaskStatsRepository,
        private val configRepository: ConfigRepository,

        val initialState: TaskState = TaskState.READY,
        val savePartialJobsResults: Boolean = true,

        val isScheduledInPipeline: Boolean = false,

        val isNetworkIntensive: Boolean = false,
        val useCrossTaskDelay: Boolean = false,
        val rescheduleOnFailFromThisTaskOnwards: String = "",
        val timestamp: Long = 0
) : EventSink {

    /**
     * Guards results only, so that add, clear and the insert loop in flushResults do not
     * interleave. The state field is not guarded.
     */
    private val lock = Any()
    /**
     * When this is null, completion skips the usage summary but still flushes results and marks
     * the task COMPLETED.
     */
    var metrics: TaskMeasurement? = null
    /**
     * Holds results in arrival order until flushResults writes them or a send-results event clears
     * them.
     */
    private val results = ArrayList<JobResult>()
    var listener: TaskEventListener? = null
    var failedJobName: String? = null
        private set
    /**
     * Starts at initialState. It becomes COMPLETED, ERROR or STOPPED through the job callbacks and
     * stop.
     */
    var state: TaskState = initialState

    /**
     * Writes the buffered results to the measurement repository only when privacy is enabled and
     * dataEndpoint is not blank. The buffer is not emptied here.
     */
    fun flushResults() {
        if (privacyRepository.isEnabled().not()) {
            return
        }

        if (dataEndpoint.isBlank()) {
            return
        }

        synchronized(lock) {
            // Just drop the "send results" jobResult itself
            results.filterNot { it.jobName == JobType.SEND_RESULTS.name }
                    .forEach { jobResultRepository.insert(it) }
        }
    }

    // Dependencies, useCrossTaskDelay and rescheduleOnFailFromThisTaskOnwards are left out of equality
    override fun equals(other: Any?): Boolean {
        // The results list and state change as jobs report, so equality and the hash of one
        // instance can change during its life.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScheduledTask

        if (taskId != other.taskId) return false
        if (taskName != other.taskName) return false
        if (dataEndpoint != other.dataEndpoint) return false
        if (executeTriggers != other.executeTriggers) return false
        if (interruptionTriggers != other.interruptionTriggers) return false
        if (schedule != other.schedule) return false
        if (jobs != other.jobs) return false
        if (initialState != other.initialState) return false
        if (savePartialJobsResults != other.savePartialJobsResults) return false
        if (isScheduledInPipeline != other.isScheduledInPipeline) return false
        if (isNetworkIntensive != other.isNetworkIntensive) return false
        if (results != other.results) return false
        return state == other.state
    }

    /**
     * Combines the same fields that equals compares, in the same order, so equal tasks give equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + dataEndpoint.hashCode()
        result = 31 * result + executeTriggers.hashCode()
        result = 31 * result + interruptionTriggers.hashCode()
        result = 31 * result + schedule.hashCode()
        result = 31 * result + jobs.hashCode()
        result = 31 * result + initialState.hashCode()
        result = 31 * result + savePartialJobsResults.hashCode()
        result = 31 * result + isScheduledInPipeline.hashCode()
        result = 31 * result + isNetworkIntensive.hashCode()
        result = 31 * result + results.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    /**
     * Omits taskType, timestamp, state and the buffered results.
     */
    override fun toString(): String =
            "Task(id=$taskId, name=$taskName, dataEndpoint=$dataEndpoint, executeTriggers=$executeTriggers, " +
                    "interruptionTriggers=$interruptionTriggers, schedule=$schedule, jobs=$jobs, " +
                    "jobResultRepository=$jobResultRepository, sharedJobDataRepository=$sharedJobDataRepository, " +
                    "privacyRepository=$privacyRepository, " +
                    "taskNetworkStatsCollectorFactory=$taskNetworkStatsCollectorFactory, " +
                    "systemStatus=$systemStatus, taskStatsRepository=$taskStatsRepository, " +
                    "configRepository=$configRepository, initialState=$initialState, " +
                    "savePartialJobsResults=$savePartialJobsResults, isScheduledInPipeline=$isScheduledInPipeline, " +
                    "isNetworkIntensive=$isNetworkIntensive, useCrossTaskDelay=$useCrossTaskDelay, " +
                    "rescheduleOnFailFromThisTaskOnwards=$rescheduleOnFailFromThisTaskOnwards)"

    /**
     * Events and job starts are ignored by this sink.
     */
    override fun logEvent(jobName: String) {
    }

    /**
     * The listener sees every job result before the result is buffered, including null results.
     */
    override fun onJobResult(jobName: String, result: JobResult?) {
        listener?.dispatchJobResult(taskName, jobName, result, schedule.manualExecution)
        result?.let {
            synchronized(lock) {
                results.add(it)
            }
        }
        // The send-results job's own result was just added, so clearing here drops it together
        // with everything buffered before it.
        if (jobName == JobType.SEND_RESULTS.name) {
            synchronized(lock) {
                results.clear()
            }
        }
        // With an empty jobs list, all() is true, so any result completes the task. A task that is
        // already UNSCHEDULED never completes here.
        val allJobsFinished = jobs.all { job -> job.state == JobState.FINISHED }
        if (allJobsFinished && state != TaskState.UNSCHEDULED) {
            // A null result skips the summary, the flush and the COMPLETED state, but the shared
            // data entry below is still deleted.
            result?.let { jobResult ->
                metrics?.also { taskMetrics ->
                    val newBytes = taskMetrics.statsReader.totalBytes(taskMetrics.statsKey) -
                            taskMetrics.startTotalBytes
                    // Each count is the difference from the value captured at start. For example,
                    // a start of 1000 rx bytes and a current reading of 4500 gives 3500.
                    val newRx = taskMetrics.statsReader.rxBytes(taskMetrics.statsKey) -
                            taskMetrics.startRxBytes
                    val newTx = taskMetrics.statsReader.txBytes(taskMetrics.statsKey) -
                            taskMetrics.startTxBytes
                    val generation: NetworkGeneration = taskMetrics.networkState.generationMapper
                            .toGeneration(taskMetrics.networkState.networkType())
                    // The task named manual_video is always counted as foreground, whatever
                    // runsInForeground says.
                    val isInForeground = taskMetrics.taskName == "manual_video" ||
                            taskMetrics.runsInForeground
                    // Each of the total, tx and rx deltas goes through both the foreground and the
                    // background helper with the same flag, giving six byte fields.
                    val summary = TaskSummary(
                            taskMetrics.taskName,
                            taskMetrics.executionCount,
                            taskMetrics.battery.level(),
                            generation,
                            taskMetrics.startTimeMs,
                            isInForeground,
                            isInForeground.not(),
                            TaskSummary.foregroundBytes(
                                    taskMetrics.taskName,
                                    isInForeground,
                                    newBytes
                            ),
                            TaskSummary.backgroundBytes(
                                    taskMetrics.taskName,
                                    isInForeground,
                                    newBytes
                            ),
                            TaskSummary.foregroundBytes(
                                    taskMetrics.taskName,
                                    isInForeground,
                                    newTx
                            ),
                            TaskSummary.backgroundBytes(
                                    taskMetrics.taskName,
                                    isInForeground,
                                    newTx
                            ),
                            TaskSummary.foregroundBytes(
                                    taskMetrics.taskName,
                                    isInForeground,
                                    newRx
                            ),
                            TaskSummary.backgroundBytes(
                                    taskMetrics.taskName,
                                    isInForeground,
                                    newRx
                            )
                    )
                    // The summary is stored before results are flushed and the listener is told of
                    // completion.
                    taskStatsRepository.save(summary)
                }
                // Results are flushed before state becomes COMPLETED, and the listener is told
                // last, so it sees the completed state.
                flushResults()
                state = TaskState.COMPLETED
                listener?.dispatchTaskComplete(taskName, this, jobResult)
            }

            // Runs whenever all jobs are finished and the task is not UNSCHEDULED, whether or not
            // a result was given.
            sharedJobDataRepository.deleteEntry(taskId)
        }
    }

    override fun onStart(jobName: String) {
    }

    /**
     * Sets the state and records the failing job before anything else. Partial results are written
     * only when savePartialJobsResults allows it.
     */
    override fun onJobError(jobName: String, error: String) {
        state = TaskState.ERROR
        failedJobName = jobName

        if (savePartialJobsResults) {
            flushResults()
        }

        // Passing false means stop never calls the listener's stopTask for an error, so only
        // onTaskError reports it.
        stop(reportMetrics = false)

        listener?.onTaskError(taskName, jobName, this, error)
    }

    /**
     * Progress is forwarded to the listener only. It is neither buffered nor flushed.
     */
    override fun onJobProgress(jobName: String, result: JobResult) {
        listener?.dispatchJobProgress(taskName, jobName, result, schedule.manualExecution)
    }

    /**
     * Acts only from STARTED, so a second call, or a call on a task that is COMPLETED or in ERROR,
     * returns without effect.
     */
    fun stop(reportMetrics: Boolean) {
        if (state != TaskState.STARTED) {
            return
        }

        state = TaskState.STOPPED

        // Every job is told to stop before the shared data entry for this task is removed.
        jobs.forEach { job ->
            job.stop(taskId, taskName)
        }

        sharedJobDataRepository.deleteEntry(taskId)

        // The listener's stopTask is called only when the caller asks for metrics to be reported.
        if (reportMetrics) {
            listener?.stopTask(taskName, this)
        }
    }
}
