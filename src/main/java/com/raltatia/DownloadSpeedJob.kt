/*
 * Runs one download speed test per task and emits a DownloadSpeedResult. run maps the latency
 * config to a speed config, picks a server using the task's shared latency samples, and starts the
 * test with a progress callback that maps each update to a result. It then blocks until the test
 * finishes or the wait runs out, and maps the final measurement. stop can end the running test
 * early through the shared speedTest field.
 */
package com.raltatia

import android.content.Context
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.data.job.JobType

/**
 * Downloads from the configured server (the task's fastest by latency, if measured) on several
 * streams for the configured duration and reports bytes, time to first byte and throughput.
 * A run that moves no byte fails the task.
 */
class DownloadSpeedJob(
    private val context: Context,
    private val testFactory: TestFactory,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: ResultItemMapper<SpeedMeasurementResult.Kind, LatencyResultItem?>,
    private val speedMeasurementResultMapper: SpeedMeasurementResultMapper,
    private val sharedJobDataRepository: KeyValueStore,
    private val telephonyFactory: TelephonyFactory,
    private val networkStateRepository: NetworkStateRepository,
    private val connectionSwitcherFactory: ConnectionSwitcherFactory,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    private val jobName = JobType.DOWNLOAD_SPEED.name

    @Volatile
    private var speedTest: DownloadSpeedTest? = null

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManual)
        val config = speedTestConfigMapper.map(getTaskContext().measurementConfig.latencyConfig)
        val server = pickSpeedServer(config.downloadServers, sharedJobDataRepository.getSamples(taskId))
        // Without a server the job reports an error and fails the task, and no test is started.
        if (server == null) {
            eventSink?.onJobError(jobName, "no download server")
            failTask(taskId, taskName)
            return
        }
        val connectionSwitcher = connectionSwitcherFactory.create()
        val type = networkStateRepository.networkType
        val measurement = SpeedMeasurementResult(type, type, ArrayList())
        // When detection returns null, the measurement's ip and host are left as they were.
        IpHostDetectorImpl().detect(server.endpoint)?.let {
            measurement.ipAddress = it.ip
            measurement.host = it.host
        }
        val test = testFactory.createDownloadTest(config, server, TIMEOUT_MS)
        speedTest = test
        test.callback = SpeedProgress(this, measurement) { m -> progress(m, server, test, connectionSwitcher) }
        test.start(measurement, test.workers(), BaseSpeedTest.TestType.DOWNLOAD)
        // The wait is capped at the configured duration plus three times TIMEOUT_MS, so a duration
        // of 15000 gives 45000 ms.
        test.awaitFinished(config.mDownloadDuration + TIMEOUT_MS * 3)
        val result = progress(measurement, server, test, connectionSwitcher)
        // A test that moved no bytes fails the task, and the result already built is not emitted.
        if (measurement.transferredBytes <= 0L) {
            eventSink?.onJobError(jobName, "no bytes downloaded")
            failTask(taskId, taskName)
            return
        }
        completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    private fun progress(
        measurement: SpeedMeasurementResult, server: TestServer, test: DownloadSpeedTest, switcher: ConnectionSwitcher
    ) =
        speedMeasurementResultMapper.toDownloadResult(
            getJobId(), getTaskId(), getTaskName(), jobName, getDataEndpoint(), measurement, server,
            test.streams, test.logger.report, switcher.connectionType
        )

    override fun stop(taskId: Long, taskName: String) {
        // Ends any running test, then lets the base stop the task. If no test has started yet,
        // only the base stop runs.
        speedTest?.finishTest(BaseSpeedTest.TestType.DOWNLOAD)
        super.stop(taskId, taskName)
    }

    companion object {
        const val TIMEOUT_MS = 10000L
    }
}
