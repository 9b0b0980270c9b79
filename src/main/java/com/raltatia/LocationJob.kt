package com.raltatia

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Gets a location fix for the task: it refreshes the location repository and waits up to
 * [LOCATION_TIMEOUT_MS] for a valid fix. With [requiresValidLocation] the job fails when none
 * comes; otherwise it succeeds either way. Later jobs of the task read the fix from the repository.
 */
class LocationJob(
    private val jobName: String,
    private val requiresValidLocation: Boolean,
    private val locationRepository: LocationDataProvider,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManualExecution)

        val location = awaitValidLocation(locationRepository)
        if (requiresValidLocation && !location.isValid()) {
            super.failTask(taskId, taskName)
            eventSink?.onJobError(jobName, "No valid location")
            return
        }
        super.completeTask(taskId, taskName)
        eventSink?.onJobResult(
            jobName,
            JsonSerializer.BasicJobResult(
                getJobId(), taskId, taskName, jobName, dataEndpoint, dateTimeRepository.currentTimeMillis()
            )
        )
    }

    companion object {
        const val LOCATION_TIMEOUT_MS = 5_000L

        /** The repository's fix after a refresh, once valid or after the timeout. */
        @JvmStatic
        fun awaitValidLocation(locationRepository: LocationDataProvider): LocationSample {
            val latch = CountDownLatch(1)
            val listener = LocationDataProvider.DataChangeListener { if (it.isValid()) latch.countDown() }
            locationRepository.addChangeListener(listener)
            try {
                locationRepository.refresh()
                if (!locationRepository.location.isValid()) {
                    latch.await(LOCATION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                }
            } finally {
                locationRepository.removeChangeListener(listener)
            }
            return locationRepository.location
        }
    }
}
