/*
 * Picks one configured UDP test at random and runs it through UdpTestRunner on the calling thread.
 * The runner's listener callbacks fill a JSON event list from the sender and reader threads, and
 * onTestFinished hands back the final result. Only after run returns does the job build a
 * UdpPlusResult, complete the task and pass the result to the event sink. With no test configured
 * or no final result, it reports an error and fails the task instead.
 */
package com.raltatia

import android.content.Context
import com.raltatia.sdk.data.job.JobType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs one of the configured UDP echo tests and reports each packet as a timed event: sent or
 * received, its sequence and echo numbers, and its time (µs since the run's start).
 */
class UdpPlusJob(
    private val context: Context,
    private val crashReporter: CrashReporter,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory), ErrorCallback {

    private val jobName = JobType.UDP_PLUS.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManual)
        val udpConfig = getTaskContext().measurementConfig.udpConfig
        // randomOrNull gives null for an empty list, which is the "no udp test" case below.
        val item = udpConfig.configItems.randomOrNull()
        if (item == null) {
            eventSink?.onJobError(jobName, "no udp test")
            failTask(taskId, taskName)
            return
        }
        val events = JSONArray()
        // Sends and echoes are reported on different threads, so each put and the final toString
        // lock the same array.
        fun event(type: String, packet: UdpPacket, time: Long) = synchronized(events) {
            events.put(JSONObject().put("type", type).put("seq", packet.sequenceNumber)
                .put("echo_seq", packet.echoSequenceNumber).put("time_us", time))
        }
        var finished: UdpTestResult? = null
        val runner = UdpTestRunner(null, testFactory.socketProvider, UdpRunConfig(
            TestConfigJsonMapper(crashReporter).toJson(item), udpConfig.reportPartial, udpConfig.completionMethod
        ))
        runner.errorCallback = this
        runner.listener = object : UdpTestRunner.ResultListener {
            override fun onTestStarted() {}
            override fun onPacketSent(packet: UdpPacket?) {
                packet?.let { event("SENT", it, it.elapsedSendTimeMicros) }
            }

            override fun onPacketReceived(packet: UdpPacket?) {
                packet?.let { event("RECEIVED", it, it.elapsedReceivedTimeMicros) }
            }

            override fun onTestFinished(udpTestResult: UdpTestResult) {
                finished = udpTestResult
            }
        }
        runner.run(context)
        // Only onTestFinished sets finished, so null means the runner returned without delivering
        // a result.
        if (finished == null) {
            eventSink?.onJobError(jobName, "unknown")
            failTask(taskId, taskName)
            return
        }
        val result = UdpPlusResult(
            getJobId(), taskId, taskName, jobName, dataEndpoint, dateTimeRepository.currentTimeMillis(),
            item.testName, synchronized(events) { events.toString() }
        )
        completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    /**
     * Gets the runner's errors: send failures, reader errors and setup exceptions such as an
     * unresolved host. They are only logged; the run still ends in a result.
     */
    override fun onError(e: Exception) {
        crashReporter.logError("UdpPlusJob: onUnknownError()", e)
    }
}
