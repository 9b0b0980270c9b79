package com.raltatia

import com.raltatia.sdk.data.job.JobType

class TrimDatabaseTablesJob internal constructor(
    private val databaseJobResultRepository: MeasurementDao,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory
) :
    Job(jobIdFactory) {

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, shouldSleep: Boolean) {
        // The base run happens first, and completeTask and the success event happen only after
        // trimResults returns. If trimming throws, neither completeTask nor the event is reached.
        super.run(taskId, taskName, dataEndpoint, shouldSleep)

        // Get retention limit configuration
        val resultsRetentionLimit = getTaskContext().taskSchedulerConfig.taskConfig.retentionConfig.resultsRetentionLimit
        // Trim stored job results to the retention limit
        databaseJobResultRepository.trimResults(resultsRetentionLimit)

        completeTask(taskId, taskName)
        eventSink?.onJobResult(
            JOB_TYPE_NAME,
            TaskEvent(taskId, taskName, dateTimeRepository.currentTimeMillis(), JOB_TYPE_NAME)
        )
    }

    override fun getJobName(): String {
        return JOB_TYPE_NAME
    }

    private companion object {
        val JOB_TYPE_NAME = JobType.TRIM_DATABASE_TABLES.name
    }
}
