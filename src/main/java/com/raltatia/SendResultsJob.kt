package com.raltatia

import com.raltatia.sdk.data.job.JobType

/**
 * Uploads the stored results of the named tasks (all stored results when [jobNames] is empty).
 * Nothing is sent without the user's collection consent or the client's API secret; the results
 * stay stored when the upload fails.
 */
class SendResultsJob(
    private val configResource: ConfigResource,
    private val privacyRepository: PrivacyRepository,
    private val jobResultsUploader: JobResultsUploader,
    private val crashReporter: CrashReporter,
    private val dateTimeRepository: DateTimeRepository,
    clientInfo: ClientInfo,
    private val measurementDao: MeasurementDao,
    networkStateRepository: NetworkStateRepository,
    private val jobNames: List<String>,
    private val jobType: JobType,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    override fun getJobName(): String = jobType.name

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManualExecution)
        val error = when {
            !privacyRepository.isEnabled() -> "no collection consent"
            configResource.apiSecret == null -> "no API secret"
            else -> try {
                val names = jobNames.ifEmpty { measurementDao.getAllNames() }.distinct()
                if (jobResultsUploader.upload(names.flatMap { measurementDao.getIdsByName(it) })) null else "upload failed"
            } catch (e: Exception) {
                crashReporter.logError("Sending results failed", e)
                "upload failed: $e"
            }
        }
        if (error != null) {
            eventSink?.onJobError(getJobName(), error)
            failTask(taskId, taskName)
            return
        }
        completeTask(taskId, taskName)
        eventSink?.onJobResult(
            getJobName(),
            TaskEvent(taskId, taskName, dateTimeRepository.currentTimeMillis(), getJobName())
        )
    }
}
