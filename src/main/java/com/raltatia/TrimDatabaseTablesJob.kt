package com.raltatia

import com.raltatia.sdk.data.job.JobType

class TrimDatabaseTablesJob internal constructor(
    private val databaseJobResultRepository: MeasurementDao,
    private val dateTimeRepository: DateFormatHolder,
    jobIdFactory: Placeholder
) :
    Job(jobIdFactory) {

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, shouldSleep: Boolean) {
        // The base run happens first, and finish and the success callback happen only after
        // trimResults returns. If trimming throws, neither finish nor onTaskSuccess is reached.
        super.run(taskId, taskName, dataEndpoint, shouldSleep)

        // Get retention limit configuration
        val resultsRetentionLimit = taskItem().config.retentionConfig.resultsRetentionLimit
        // Trim stored job results to the retention limit
        databaseJobResultRepository.trimResults(resultsRetentionLimit)

        super.finish(taskId, taskName)
        listener?.onTaskSuccess(
            JOB_TYPE_NAME,
            TaskEvent(taskId, taskName, dateTimeRepository.currentTimeMillis())
        )
    }

    override fun getJobTypeName(): String {
        return JOB_TYPE_NAME
    }

    private companion object {
        val JOB_TYPE_NAME = JobType.TRIM_DATABASE_TABLES.name
    }
}
