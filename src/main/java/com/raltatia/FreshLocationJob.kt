package com.raltatia

import com.raltatia.sdk.data.job.JobType

/**
 * Succeeds when the device has a fresh location fix (at most [MAX_LOCATION_AGE_MS] old, after a
 * refresh) or, failing that, when the public IP of its connection can be resolved; the IP is then
 * stored for the results. Fails when neither is available.
 */
class FreshLocationJob(
    private val dateTimeRepository: DateTimeRepository,
    private val locationRepository: LocationDataProvider,
    private val publicIpRepository: PublicIpSource,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    private val jobName = JobType.FRESH_LOCATION_OR_WIFI_IP.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManualExecution)

        val now = dateTimeRepository.currentTimeMillis()
        val location = LocationJob.awaitValidLocation(locationRepository)
        val isFresh = location.isValid() && now - location.time <= MAX_LOCATION_AGE_MS
        if (!isFresh) {
            val publicIp = publicIpRepository.getConfigSnapshot()
            if (publicIp == null) {
                super.failTask(taskId, taskName)
                eventSink?.onJobError(jobName, "No fresh location and no public IP")
                return
            }
            publicIpRepository.storePublicIp(PublicIpInfo(publicIp, now, null, null))
        }
        super.completeTask(taskId, taskName)
        eventSink?.onJobResult(
            jobName,
            JsonSerializer.BasicJobResult(
                getJobId(), taskId, taskName, jobName, dataEndpoint, dateTimeRepository.currentTimeMillis()
            )
        )
    }

    private companion object {
        const val MAX_LOCATION_AGE_MS = 10 * 60 * 1000L
    }
}
