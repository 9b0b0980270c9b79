package com.raltatia

import com.raltatia.sdk.data.job.JobType

/**
 * Data-usage gate: samples the device's total traffic over [SAMPLE_INTERVAL_MS] and lets the task
 * go on only while the device moves little data (under [MAX_BYTES_PER_SECOND]), so measurements
 * neither compete with nor skew the user's own traffic. Fails otherwise.
 */
class LowDataTransferJob(
    private val dataUsageProvider: DataUsageProvider,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    private val jobName = JobType.LOW_DATA_TRANSFER.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManualExecution)

        val startBytes = dataUsageProvider.totalBytes
        val startTime = dateTimeRepository.elapsedRealtime()
        Thread.sleep(SAMPLE_INTERVAL_MS)
        val bytes = dataUsageProvider.totalBytes - startBytes
        val elapsedMs = (dateTimeRepository.elapsedRealtime() - startTime).coerceAtLeast(1L)
        val bytesPerSecond = bytes * 1000L / elapsedMs

        if (bytesPerSecond >= MAX_BYTES_PER_SECOND) {
            super.failTask(taskId, taskName)
            eventSink?.onJobError(jobName, "Data transfer too high: $bytesPerSecond B/s")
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

    private companion object {
        const val SAMPLE_INTERVAL_MS = 1_000L
        const val MAX_BYTES_PER_SECOND = 10_000L
    }
}
