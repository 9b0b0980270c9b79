package com.raltatia

import com.raltatia.sdk.domain.job.JobState

/**
 * The base of every measurement job. A task runs its jobs through [run] (each override calls it
 * first), hears their results through [eventSink], and counts itself complete once every job's
 * [state] is FINISHED.
 */
abstract class Job(private val jobIdFactory: JobIdFactory) {
    var eventSink: EventSink? = null

    @Volatile
    var state: JobState = JobState.READY
        private set

    private var jobId = 0L
    private var taskId = 0L
    private var taskName = ""
    private var dataEndpoint = ""

    fun getJobId(): Long = jobId
    fun getTaskId(): Long = taskId
    fun getTaskName(): String = taskName
    fun getDataEndpoint(): String = dataEndpoint

    /** The config of the job's task: the session config with the task's own measurement config. */
    fun getTaskContext(): Config = AppGraph.current.configRepository().getSessionByName(taskName)

    /** The job's type name, under which it reports its events. */
    abstract fun getJobName(): String

    /** Starts a run for the task: a new job id, the task's ids and endpoint, state STARTED. */
    open fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        this.taskId = taskId
        this.taskName = taskName
        this.dataEndpoint = dataEndpoint
        jobId = jobIdFactory.next()
        state = JobState.STARTED
    }

    open fun stop(taskId: Long, taskName: String) {
        state = JobState.STOPPED
    }

    fun completeTask(taskId: Long, taskName: String) {
        state = JobState.FINISHED
    }

    fun failTask(taskId: Long, taskName: String) {
        state = JobState.ERROR
    }

    fun isJobStillActive(): Boolean = state == JobState.STARTED
}
