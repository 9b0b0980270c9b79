package com.raltatia

/** Hands the events of manually run tasks to the job-result binder a client registered, if any. */
class JobResultProcessor(private val binderRegistry: BinderRegistry) {
    private val listener: ResultListener<JobResult>?
        get() = binderRegistry.jobResultBinder

    fun dispatchTestStart(taskName: String) {
        listener?.onTestStarted(taskName)
    }

    fun dispatchJobProgress(taskName: String, jobName: String, result: JobResult) {
        listener?.onTestResult(taskName, jobName, result)
    }

    /** A job's final result; it may be missing, hence the error callback, the one that takes none. */
    fun dispatchJobResult(taskName: String, jobName: String, result: JobResult?) {
        listener?.onTestError(taskName, jobName, result)
    }

    fun dispatchTestComplete(taskName: String, result: JobResult) {
        listener?.onTestFinished(taskName, result)
    }

    fun dispatchTestCancelled(taskName: String, reasonId: String, message: String) {
        listener?.onTestCancelled(taskName)
    }

    fun dispatchTestFailed(taskName: String, jobName: String, error: String) {
        listener?.onTestFailed(taskName, jobName, error)
    }
}
