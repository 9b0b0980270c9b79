package com.raltatia

import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.ConfigUpdater
import com.raltatia.sdk.domain.task.ConfigInitialiser

/**
 * Asks the back end for the SDK's config through [ConfigUpdater] (which applies and stores a new
 * one) and reports an [UpdateConfigResult]. The job fails when the request fails or is not made
 * (the SDK disabled, or no API secret stored).
 */
class UpdateConfigJob(
    private val configUpdater: ConfigUpdater,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory), ConfigInitialiser.OnConfigUpdatedListener {

    override fun getJobName(): String = JobType.UPDATE_CONFIG.name

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManualExecution)
        configUpdater.onUpdatedListener = this
        try {
            configUpdater.updateBackConfig()
        } finally {
            configUpdater.onUpdatedListener = null
        }
        if (isJobStillActive()) {
            eventSink?.onJobError(getJobName(), "config not requested")
            failTask(taskId, taskName)
        }
    }

    override fun onConfigUpdated() = finish()

    override fun onConfigNotModified() = finish()

    override fun onConfigUpdateError(result: DownloadResult) {
        eventSink?.onJobError(getJobName(), "config update failed: $result")
        failTask(getTaskId(), getTaskName())
    }

    private fun finish() {
        completeTask(getTaskId(), getTaskName())
        eventSink?.onJobResult(
            getJobName(),
            UpdateConfigResult(getJobId(), getTaskName(), dateTimeRepository.currentTimeMillis())
        )
    }
}
