/*
 * Runs a latency speed test as a blocking job. run builds the test config, creates the test with
 * this object as listener and callback, then waits on a one-shot latch until onTestFinished counts
 * it down. Interim results arrive through onResult, which replaces latencyResult and pushes
 * progress; the final LatencyResult is rebuilt from whatever latencyResult holds when the test
 * finishes. After the wait the job reports progress, completes the task, stores the mapped items
 * under the task id and emits the final result. The latch is created once per instance, so a
 * second run on the same object does not wait.
 */
package com.raltatia

import android.content.Context
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.common.measurements.speedtest.SpeedTest
import com.raltatia.sdk.data.job.JobType
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

class LatencyJob(
    private val context: Context,
    private val testFactory: TestFactory,
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: ResultItemMapper<SpeedMeasurementResult.Kind, LatencyResultItem?>,
    private val sharedJobDataRepository: KeyValueStore,
    private val dateTimeRepository: DateTimeRepository,
    private val connectionSwitcherFactory: ConnectionSwitcherFactory,
    private val crashReporter: CrashReporter,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory), SpeedTest.Listener, BaseSpeedTest.Callback {

    private val jobName = JobType.LATENCY.name

    private var latencyResultData: LatencyResult? = null
    private var latencyResult: SpeedMeasurementResult? = null

    private var speedTest: SpeedTest? = null

    /**
     * run blocks on this until onTestFinished counts it down; it is never reset.
     */
    private val latch = CountDownLatch(1)

    private var connectionSwitcher: ConnectionSwitcher? = null

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isSdkJobRunning: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isSdkJobRunning)

        val latencyJobConfig = getTaskContext().measurementConfig.latencyConfig

        // Map config
        val speedTestConfig = speedTestConfigMapper.map(latencyJobConfig)

        // Setup the connection switcher
        connectionSwitcher = connectionSwitcherFactory.create()

        // get current NetworkType
        val type = networkStateRepository.networkType

        telephonyFactory.cellsInfoRepository.refresh()
        // Starts as an empty result list with the current network type in both type fields; the
        // test fills it or onResult replaces it.
        latencyResult =
            SpeedMeasurementResult(type, type, ArrayList<SpeedMeasurementResult.Kind>())

        val backgroundConfig = getTaskContext().measurementConfig.backgroundConfig

        speedTest = testFactory.createLatencyTest(
            speedTestConfig,
            backgroundConfig
        )
        speedTest?.let {
            it.listener = this
            it.setCallback(this)

            // The test receives latencyResult, which onResult may later replace with its own
            // object.
            it.run(context, latencyResult)
        }

        // Block here until the test is finished
        latch.await()

        latencyResultData?.let {
            eventSink?.onJobProgress(jobName, it)
        }

        // The task is completed before samples are stored and the final result is emitted.
        super.completeTask(taskId, taskName)

        // Samples are stored under the task id, and only when at least one item was mapped.
        val successfulItems = getLatencyResultItems()
        if (successfulItems.isNotEmpty()) {
            sharedJobDataRepository.putSamples(taskId, successfulItems)
        }

        // Clean up
        this.speedTest?.listener = null

        eventSink?.onJobResult(jobName, latencyResultData)
    }

    override fun onResult(result: SpeedMeasurementResult?) {
        // Results that arrive after the job is no longer active are ignored.
        if (!isJobStillActive()) return

        result?.let {
            latencyResult = it

            buildLatencyResultData()

            // report interim latency results
            latencyResultData?.let { data ->
                eventSink?.onJobProgress(jobName, data)
            }
        }
    }

    override fun stop(taskId: Long, taskName: String) {
        speedTest?.stop()
        speedTest?.listener = null
        super.stop(taskId, taskName)
    }

    fun getLatencyResultItems(): List<LatencyResultItem> {
        // A null result or null list yields an empty list; items the mapper turns into null are
        // dropped.
        return latencyResult?.let { it.results?.let {
                it.mapNotNull { latencyResultItemMapper.map(it) }
            } }.orEmpty()
    }

    override fun onTestFinished() {
        buildLatencyResultData()
        // Building before countDown means that run, once released from await, sees the final data.
        latch.countDown()
    }

    override fun onStageStart(result: SpeedMeasurementResult?) {
    }

    override fun onStageUpdate(result: SpeedMeasurementResult?) {
    }

    override fun onStageEnd(result: SpeedMeasurementResult?) {
    }

    /**
     * Errors are only logged and do not release the latch; run keeps waiting for onTestFinished.
     */
    override fun onError(error: Exception) {
        crashReporter.logError("Latency unknown error", error)
    }

    fun buildLatencyResultData() {
        // Lowest positive median latency over all results, -1 when there is none
        val minimumMedian: Int? = latencyResult?.let {
            val size = it.results?.size ?: 0
            val activeNetworkMedian = arrayOfNulls<Float>(size)
            val results = it.results

            if (results != null && results.size != 0) {
                for (i in 0 until it.results.size) {
                    activeNetworkMedian[i] = SpeedMeasurementResult.percentile(it.results[i].latencies, 50)
                }
                // Example: medians [0.0, 35.4, 22.6] skip the zero and keep 22.6, which rounds to
                // 23.
                var minValue = Float.MAX_VALUE
                for (i in 0 until size) {
                    val median = activeNetworkMedian[i]
                    if (median != null && median < minValue && median > 0.0f) {
                        minValue = median
                    }
                }
                // If no median is positive, minValue stays at Float.MAX_VALUE and
                // Math.round(-1.0f) gives -1.
                Math.round(if (minValue == Float.MAX_VALUE) -1.0f else minValue)
            } else {
                -1
            }
        }

        // minimumMedian is null when latencyResult is null; the connection type is -1 when no
        // switcher was created.
        latencyResultData = LatencyResult(
            getJobId(), getTaskId(), getTaskName(), jobName, getDataEndpoint(),
            dateTimeRepository.currentTimeMillis(),
            connectionSwitcher?.connectionType ?: -1,
            minimumMedian, getLatencyResultItems(), latencyResult?.resultLabel)
    }
}
