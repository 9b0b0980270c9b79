/*
 * Runs one UDP test per run call. It picks a random config item from the task's measurement
 * config, turns it into a JSON run config, and drives UdpTestRunner with a service-state monitor
 * built from the current telephony manager. During the test the listener turns each sent or
 * received packet into a progress event. On finish it stores a UdpJobResult and writes host
 * details to the shared store. After the runner returns, the job completes with that result, or
 * fails with an "unknown" error if none was stored.
 */
package com.raltatia

import android.content.Context

import com.raltatia.sdk.data.job.JobType

import org.json.JSONObject

class UdpJob constructor(
    private val context: Context,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    private val serviceStateDetectorFactory: ServiceStateMonitorFactory,
    private val telephonyFactory: TelephonyFactory,
    private val crashReporter: CrashReporter,
    private val sharedJobDataRepository: KeyValueStore,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory), ErrorCallback {

    private val jobName: String = JobType.UDP.name

    private lateinit var udpConfig: UdpConfig
    private var udpResult: UdpJobResult? = null

    /**
     * Packet callbacks become progress events. onTestFinished is the only place udpResult is set,
     * and run uses that value to decide between success and failure.
     */
    private val resultListener = object : UdpTestRunner.ResultListener {
        override fun onTestStarted() {}
        override fun onPacketSent(packet: UdpPacket?) {
            handlePackets(true, packet)
        }

        override fun onPacketReceived(packet: UdpPacket?) {
            handlePackets(false, packet)
        }

        private fun handlePackets(isSentPackets: Boolean, packet: UdpPacket?) {
            if (packet == null) return
            // Packets that arrive after the job stops being active produce no progress event.
            if (!isJobStillActive()) return
            val jobResult =
                buildUdpResult(this@UdpJob, isSentPackets, packet)
            eventSink?.onJobProgress(jobName, jobResult)
        }

        override fun onTestFinished(udpTestResult: UdpTestResult) {
            udpResult = UdpJobResult(
                getJobId(),
                getTaskId(),
                getTaskName(),
                JobType.UDP.name,
                getDataEndpoint(),
                dateTimeRepository.currentTimeMillis(),
                udpTestResult.numberOfPacketsSent,
                udpTestResult.numberOfPacketsReceived,
                udpTestResult.packetLossCount,
                udpTestResult.meanRoundTripTime,
                null,
                udpTestResult.ipAddress,
                udpTestResult.hostAddress,
                udpTestResult.sentStats,
                udpTestResult.receivedStats,
                null,
                udpTestResult.isPartialResult,
                udpTestResult.serviceState,
                udpTestResult.testName
            )
            // Both writes use the task id as the key: the host address goes through replaceString
            // first, then the IP address through putString.
            sharedJobDataRepository.replaceString(getTaskId(), udpTestResult.hostAddress)
            sharedJobDataRepository.putString(getTaskId(), udpTestResult.ipAddress)
        }
    }

    override fun getJobName() = jobName

    /**
     * Chosen in run before the runner starts. buildUdpResult reads its url and test name for every
     * packet event, so no packet may be reported before it is set.
     */
    private lateinit var udpConfigItem: UdpTestConfig
    override fun run(
        schedulerMs: Long,
        taskName: String,
        dataEndpoint: String,
        isRetry: Boolean
    ) {
        super.run(schedulerMs, taskName, dataEndpoint, isRetry)
        with(getTaskContext().measurementConfig) {
            this@UdpJob.udpConfig = this.udpConfig
            val isSimPresent = this.networkSetting.isSimPresent
            val networkName = this.networkSetting.networkName
            with(udpConfig) {
                val configItems = this.configItems
                val reportPartial = this.reportPartial
                val testCompletionMethod = this.completionMethod
                // random() throws NoSuchElementException on an empty list, so configItems must
                // hold at least one item. With three items, each run uses any one of them with a
                // one-in-three chance.
                udpConfigItem = configItems.random()
                val jsonConfig = JSONObject().apply {
                    with(udpConfigItem) {
                        put("echo_factor", echoFactor)
                        put("local_port", localPort)
                        put("number_packets_to_send", numberPacketsToSend)
                        put("packet_header_size_bytes", packetHeaderSizeBytes)
                        put("payload_length_bytes", payloadLengthBytes)
                        put("remote_port", remotePort)
                        put("target_send_rate_kbps", targetSendRateKbps)
                        put("test_name", testName)
                        put("url", url)
                        // The completion method comes from the outer UdpConfig, not from the
                        // chosen item, and is also passed separately to UdpRunConfig.
                        put("test_completion_method", testCompletionMethod)
                    }
                }
                UdpRunConfig(
                    jsonConfig,
                    reportPartial,
                    testCompletionMethod
                )
            }.let { runtimeConfig ->
                // Prepare execution determinants
                val telephonyManager =
                    telephonyFactory.getTelephony().telephonyManager
                val ts = serviceStateDetectorFactory.createServiceStateMonitor(
                    telephonyManager,
                    isSimPresent,
                    networkName
                )
                // Initialize parameters
                UdpTestRunner(
                    ts,
                    testFactory.socketProvider,
                    runtimeConfig
                ).apply task@{
                    // Runner errors reach only onError, which logs them. Whether the job succeeds
                    // then depends only on whether udpResult was set.
                    errorCallback = this@UdpJob
                    listener = this@UdpJob.resultListener
                }.run {
                    run(context)
                }
            }
            // Reached once the runner's run call returns, so a result counts only if
            // onTestFinished ran before that. On success completeTask runs before onJobResult; on
            // failure onJobError runs before failTask.
            udpResult?.let { result ->
                super.completeTask(schedulerMs, taskName)
                eventSink?.onJobResult(jobName, result)
            } ?: kotlin.run {
                eventSink?.onJobError(jobName, "unknown")
                super.failTask(schedulerMs, taskName)
            }
        }
    }

    override fun onError(e: Exception) {
        crashReporter.logError("UdpJob: onUnknownError()", e)
    }

    companion object {
        /**
         * Lives in the companion but reads the job's private date repository and chosen config
         * item through parent. Every packet event therefore carries the job, task and endpoint
         * identifiers plus the current time.
         */
        private fun buildUdpResult(
            parent: UdpJob,
            isSentPackets: Boolean,
            udpPacket: UdpPacket
        ): UdpPacketResult {
            return with(parent) {
                UdpPacketResult(
                    getJobId(),
                    getTaskId(),
                    getTaskName(),
                    JobType.UDP.name,
                    getDataEndpoint(),
                    dateTimeRepository.currentTimeMillis(),
                    isSentPackets,
                    udpPacket.payloadLength,
                    udpPacket.echoFactor,
                    udpPacket.sequenceNumber,
                    udpPacket.echoSequenceNumber,
                    udpPacket.elapsedSendTimeMicros,
                    udpPacket.sendTime,
                    udpPacket.elapsedReceivedTimeMicros,
                    udpPacket.testId,
                    udpConfigItem.url,
                    udpConfigItem.testName
                )
            }
        }

    }
}
