/*
 * Runs one headless video task: it draws a resource from the configured list by weighted chance,
 * fetches it, plays it and waits on a latch that the result processor's stop or failure callback
 * opens. After stopping the player it reads the processor's state and fails the task if that state
 * is FAILED. Otherwise it stores the server address and host found in the playback events, builds
 * a VideoTestResult and completes the task. applyExtras writes that state under video_ keys.
 */
package com.raltatia

import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Plays one of the configured video resources (picked by probability) headlessly for the test
 * length, and reports the playback state, timings, server and events. No playable resource, or a
 * player error, fails the task.
 */
class NewVideoJob(
    private val videoResourceFetcher: VideoResourceFetcher,
    private val sharedJobDataRepository: KeyValueStore,
    private val videoTestResultProcessor: VideoTestResultProcessor,
    private val headlessVideoPlayer: HeadlessVideoPlayer,
    private val crashReporter: CrashReporter,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    private val jobName = JobType.NEW_VIDEO.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManual)
        val videoConfig = getTaskContext().measurementConfig.videoConfig
        // Weighted pick: draw is 1..100 and each resource adds its probability to a running sum;
        // the first whose sum reaches the draw wins. With probabilities 30 and 70 and draw 45, the
        // sum is 30 < 45 and then 100 >= 45, so the second resource is chosen. If the sum never
        // reaches the draw, the last resource is used; an empty list gives null.
        val draw = (1..100).random()
        var cumulative = 0
        val chosen = videoConfig.videoResources.firstOrNull { cumulative += it.probability; draw <= cumulative }
            ?: videoConfig.videoResources.lastOrNull()
        val resource = chosen?.let { videoResourceFetcher.fetch(it.platform, it.resource, videoConfig.testLength) }
        // Either no resource is configured or the fetcher returned nothing for it; both fail the
        // task before anything plays.
        if (chosen == null || resource == null) {
            eventSink?.onJobError(jobName, "no video resource")
            failTask(taskId, taskName)
            return
        }
        val ended = CountDownLatch(1)
        // Set before play starts, so the end callbacks of this run reach this latch; onStarted is
        // ignored because only the end opens it.
        videoTestResultProcessor.listener = object : VideoTestResultProcessor.StateListener {
            override fun onStarted(state: VideoTestState) {}
            override fun onStopped(state: VideoTestState) = ended.countDown()
            override fun onFailed(state: VideoTestState) = ended.countDown()
        }
        headlessVideoPlayer.play(resource, chosen.platform)
        // Waits the test length plus the global timeout in milliseconds. On timeout the player is
        // stopped and up to STOP_WAIT_MS more is allowed for an end callback; the state is read
        // afterwards either way.
        if (!ended.await(videoConfig.testLength + videoConfig.globalTimeoutMs, TimeUnit.MILLISECONDS)) {
            headlessVideoPlayer.stop()
            ended.await(STOP_WAIT_MS, TimeUnit.MILLISECONDS)
        } else {
            headlessVideoPlayer.stop()
        }
        // Read after stop, so it holds whatever the processor last recorded.
        val state = videoTestResultProcessor.currentState
        if (state.status == VideoTestState.Status.FAILED) {
            eventSink?.onJobError(jobName, state.error ?: "video failed")
            failTask(taskId, taskName)
            return
        }
        // No events, unreadable events or no detection event give null, which leaves ip and host
        // null in the result.
        val ipHost = state.events?.let { ipHost(it) }
        // Each value is stored only when present, and both are keyed by the task id.
        ipHost?.first?.let { sharedJobDataRepository.putString(taskId, it) }
        ipHost?.second?.let { sharedJobDataRepository.replaceString(taskId, it) }
        val result = VideoTestResult(
            getJobId(), taskId, taskName, jobName, dataEndpoint, System.currentTimeMillis(),
            state.copy(ip = ipHost?.first, host = ipHost?.second)
        )
        // The task is completed before the result is handed to the event sink.
        completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    /** The address and host the player source recorded for the resource's server. */
    private fun ipHost(events: String): Pair<String?, String?>? = try {
        // Events must be a JSON array of objects; the first with NAME IP_HOST_DETECTED supplies IP
        // and HOST, and a missing or empty field becomes null.
        val array = org.json.JSONArray(events)
        (0 until array.length()).map { array.getJSONObject(it) }
            .firstOrNull { it.optString("NAME") == "IP_HOST_DETECTED" }
            ?.let { it.optString("IP").ifEmpty { null } to it.optString("HOST").ifEmpty { null } }
    } catch (e: Exception) {
        // Any parse failure is logged and treated as no address, so it does not fail the task.
        crashReporter.logError("NewVideoJob: events unreadable", e)
        null
    }

    companion object {
        const val STOP_WAIT_MS = 5000L
    }
}

/** A headless video test's result: the state the test ended in. */
data class VideoTestResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val state: VideoTestState
) : JobResult() {
    /**
     * putOpt skips null values, so a missing url, platform, ip, host, time to ready or events
     * leaves its key out; status, buffering count and played time are always written.
     */
    override fun applyExtras(jsonObject: JSONObject) {
        jsonObject.put("video_status", state.status.name)
        jsonObject.putOpt("video_url", state.url)
        jsonObject.putOpt("video_platform", state.platform)
        jsonObject.putOpt("video_ip", state.ip)
        jsonObject.putOpt("video_host", state.host)
        jsonObject.putOpt("video_time_to_ready", state.timeToReadyMs)
        jsonObject.put("video_buffering_count", state.bufferingCount)
        jsonObject.put("video_played", state.playedMs)
        jsonObject.putOpt("video_events", state.events)
    }
}
