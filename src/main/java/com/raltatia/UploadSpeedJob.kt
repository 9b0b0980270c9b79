/*
 * Runs one upload measurement for a task and reports it. run picks a server from the mapped config
 * and the task's stored latency samples. It then builds an UploadSpeedTest that writes into one
 * SpeedMeasurementResult, starts one SpeedTestThread per stream, and adds the barrier waiter when
 * a traffic monitor is used. It waits a bounded time and turns the measurement into an
 * UploadResult. The task fails when no server is picked or no byte was counted; otherwise it
 * completes and the result goes to the event sink.
 */
package com.raltatia

import android.content.Context
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.data.job.JobType
import org.json.JSONArray

/**
 * Uploads random data to the configured server (the task's fastest by latency, if measured) on
 * several streams for the configured duration and reports bytes and throughput. A run that moves
 * no byte fails the task.
 */
class UploadSpeedJob(
    private val context: Context,
    private val testFactory: TestFactory,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: ResultItemMapper<SpeedMeasurementResult.Kind, LatencyResultItem?>,
    private val sharedJobDataRepository: KeyValueStore,
    private val telephonyFactory: TelephonyFactory,
    private val networkStateRepository: NetworkStateRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val connectionSwitcherFactory: ConnectionSwitcherFactory,
    private val crashReporter: CrashReporter,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory), UploadSpeedTest.ErrorCallback {

    private val jobName = JobType.UPLOAD_SPEED.name

    @Volatile
    private var speedTest: UploadSpeedTest? = null

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManual)
        val config = speedTestConfigMapper.map(getTaskContext().measurementConfig.latencyConfig)
        val server = pickSpeedServer(config.uploadServers, sharedJobDataRepository.getSamples(taskId))
        if (server == null) {
            eventSink?.onJobError(jobName, "no upload server")
            failTask(taskId, taskName)
            return
        }
        val type = networkStateRepository.networkType
        // The same network type fills both slots, and the sample list starts empty.
        val measurement = SpeedMeasurementResult(type, type, ArrayList())
        // Passing this as the error callback routes stream failures to onError, which only logs
        // them.
        val test = testFactory.createUploadTest(config, server, TIMEOUT_MS, this)
        // The test is stored before it starts so that stop(), which may run on another thread, can
        // finish a test that is still running.
        speedTest = test
        test.measurementResult = measurement
        // Detection runs before any worker starts. A failed detection goes to onIpHostError
        // instead of giving an address and host.
        IpHostDetectorImpl().detect(server.endpoint)?.let { IpHostListener(test).onIpHostDetected(it.ip, it.host, null) }
            ?: IpHostListener(test).onIpHostError()
        // Progress updates build interim results with the same toResult mapping used for the final
        // one.
        test.callback = SpeedProgress(this, measurement) { m -> toResult(m, server, test) }
        val workers = ArrayList<Runnable>()
        repeat(test.streams) { workers.add(SpeedTestThread(test, test.payload, measurement)) }
        if (test.usesTrafficMonitor()) workers.add(test.barrierWaiter)
        test.serviceStateMonitor?.start(TimeBasedTaskAdapter(test, test.logger))
        test.start(measurement, workers, BaseSpeedTest.TestType.UPLOAD)
        // The wait is bounded. For example, with an mUploadDuration of 10000 ms it waits at most
        // 10000 + 3 × 10000 = 40000 ms.
        test.awaitFinished(config.mUploadDuration + TIMEOUT_MS * 3)
        test.stopAndGetReport()
        // The result is built before the byte check, but it is only sent when bytes moved.
        val result = toResult(measurement, server, test)
        if (measurement.transferredBytes <= 0L) {
            eventSink?.onJobError(jobName, "no bytes uploaded")
            failTask(taskId, taskName)
            return
        }
        // The task is completed before the result is sent.
        completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    private fun toResult(m: SpeedMeasurementResult, server: TestServer, test: UploadSpeedTest): UploadResult {
        // Bytes × 8 per millisecond gives kbit/s. For example, 1,250,000 bytes in 1000 ms gives
        // 10,000 kbit/s. A zero duration yields -1 instead of dividing by zero.
        val transferSpeed = if (m.transferDurationMs > 0) m.transferredBytes * 8L / m.transferDurationMs else -1L
        // The arguments are positional and must follow UploadResult's field order. Unreliability
        // is 1 when the test logger holds an "EXCEPTION" event and 0 otherwise.
        return UploadResult(
            getJobId(), getTaskId(), getTaskName(), jobName, getDataEndpoint(), dateTimeRepository.currentTimeMillis(),
            m.transferStartDelayMs, m.averageThroughput(), m.calculateThroughput(), m.transferredBytes,
            m.transferTimeSamples.lastOrNull(), JSONArray(m.transferredBytesSamples).toString(),
            JSONArray(m.transferTimeSamples).toString(), m.ipAddress ?: "", m.host ?: "", test.streams, server.name,
            if (test.logger.hasEvent("EXCEPTION")) 1 else 0, test.logger.report, m.monitorType.ordinal,
            transferSpeed, m.calculateThroughput(), m.transferDurationMs
        )
    }

    override fun onError(exception: Exception) {
        crashReporter.logError("UploadSpeedJob: upload stream failed", exception)
    }

    override fun stop(taskId: Long, taskName: String) {
        // The running test is finished before super.stop, so its workers end with the task.
        speedTest?.finishTest(BaseSpeedTest.TestType.UPLOAD)
        super.stop(taskId, taskName)
    }

    companion object {
        /**
         * This value is the timeout handed to the test and also the unit of the final wait bound.
         */
        const val TIMEOUT_MS = 10000L
    }
}
