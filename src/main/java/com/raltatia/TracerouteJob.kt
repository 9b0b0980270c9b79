/*
 * Runs one traceroute per task run. It reads the target address stored under the task id, traces
 * it with a 30-hop limit and a 1000 ms timeout, logs start and end segments, and builds a
 * TracerouteResult from the hops. With no stored address it reports an error and fails the task. A
 * trace that throws still completes the task, with zero hops, and the result reaches the event
 * sink only after completeTask.
 */
package com.raltatia

import android.content.Context
import android.os.SystemClock
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.traceroute.Traceroute
import org.json.JSONArray
import org.json.JSONObject

/**
 * Traces the route to the server an earlier job of the same task measured (the address and host
 * it left in the shared job data, as the UDP job does). No such address fails the task.
 */
class TracerouteJob(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val traceroute: Traceroute,
    private val eventLog: EventLogger,
    private val sampler: Sampler,
    private val serviceStateMonitorFactory: ServiceStateMonitorFactory,
    private val telephonyFactory: TelephonyFactory,
    private val sharedJobDataRepository: KeyValueStore,
    private val crashReporter: CrashReporter,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    private val jobName = JobType.TRACEROUTE.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManual)
        // getString(taskId) gives the address to trace; the result's host is taken separately from
        // getLastString(taskId).
        val ip = sharedJobDataRepository.getString(taskId)
        // The error goes to the sink before failTask, and returning here skips the event log and
        // the result entirely.
        if (ip == null) {
            eventSink?.onJobError(jobName, "no traceroute target")
            failTask(taskId, taskName)
            return
        }
        // Offsets use elapsedRealtime, which is monotonic, so a wall-clock change during the trace
        // does not distort the segment times.
        val start = SystemClock.elapsedRealtime()
        eventLog.startSegment("TRACEROUTE_START", arrayOf(TimedEvent.Attribute("IP", ip)), 0L)
        // A thrown trace is logged to the crash reporter and the event log with its elapsed time,
        // then treated as no hops, so the job still produces a result.
        val hops = try {
            traceroute.trace(ip, MAX_HOPS, TIMEOUT_MS)
        } catch (e: Exception) {
            crashReporter.logError("TracerouteJob: trace failed", e)
            eventLog.onFailure(e, SystemClock.elapsedRealtime() - start)
            emptyList()
        }
        eventLog.startSegment("TRACEROUTE_END", null, SystemClock.elapsedRealtime() - start)
        // putOpt leaves out ip and rtt_ms when they are null, so a silent hop at ttl 5 becomes
        // {"ttl":5}.
        val hopsJson = JSONArray(hops.map {
            JSONObject().put("ttl", it.ttl).putOpt("ip", it.ip).putOpt("rtt_ms", it.rttMs)
        })
        // reached is true only when the last hop has an address; an empty hop list gives hopCount
        // 0 and reached false.
        val result = TracerouteResult(
            getJobId(), taskId, taskName, jobName, dataEndpoint, dateTimeRepository.currentTimeMillis(),
            sharedJobDataRepository.getLastString(taskId), ip, hopsJson.toString(), hops.size,
            hops.lastOrNull()?.ip != null, eventLog.report
        )
        completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    companion object {
        const val MAX_HOPS = 30
        const val TIMEOUT_MS = 1000
    }
}
