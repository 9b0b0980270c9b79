/*
 * Runs one video playback measurement as a VIDEO job and reports its outcome to the event sink.
 * run picks a weighted-random resource from the video config and works out its platform and URL.
 * It then either starts the player with its timeouts and monitors, or reports an error straight
 * away. The calling thread then blocks on completionLatch. VideoTaskListener records errors and
 * the copied result, sends progress, and counts the latch down on a result. stop also counts it
 * down. release is guarded by the released flag, so the failure or complete result is emitted
 * once, whichever of stop or the end of run gets there first.
 */
package com.raltatia

import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock

import com.google.android.exoplayer2.ExoPlayer
import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementResult
import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementStatus
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.MediaSourceType
import com.raltatia.sdk.common.measurements.videotest.facebook.FacebookResourceGetter
import com.raltatia.sdk.data.job.JobType

import java.io.IOException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject

class VideoJob(
        val testFactory: TestFactory,
        val videoMeasurementResultMapper: VideoMeasurementResultMapper,
        val dateTimeRepository: DateTimeRepository,
        val sharedJobDataRepository: KeyValueStore,
        jobIdFactory: JobIdFactory,
        val deviceSdk: DeviceSdk,
        val dataProvider: PhoneStateMonitor?,
        val exoPlayerVersionChecker: ExoPlayerProvider,
        val exoPlayerVideoListenerFactory: PlayerVideoEventListenerFactory,
        val exoPlayerEventListenerFactory: ExoPlayerEventListenerFactory,
        val defaultHttpDataSourceFactoryProvider: DefaultHttpDataSourceFactoryProvider
) : Job(jobIdFactory), VideoPlayer.TestListener {
    /**
     * Set by run once the player and resource are chosen; stop and progress reporting read it, and
     * it may still be null if stop arrives first.
     */
    var videoTest: VideoTestInfo? = null
    /**
     * Written by onResult and read by release; null at release means the job is reported as
     * failed.
     */
    var measurementResult: VideoMeasurementResult? = null
    /**
     * Attached to the player in run, and detached in release so later callbacks no longer reach
     * this job.
     */
    val listener: VideoTestListener = VideoTaskListener()
    /**
     * A count of one: run blocks on it until either onResult or stop counts it down.
     */
    val completionLatch: CountDownLatch = CountDownLatch(1)
    /**
     * Sent with the failure when no result arrived; it stays "unknown" unless onError replaced it.
     */
    var errorMessage: String = "unknown"
    /** Set by the first release, so a stop and the end of execute report the outcome once. */
    private val released = AtomicBoolean(false)
    /**
     * Used both as the job name and as the type passed with every sink event.
     */
    val typeName: String = JobType.VIDEO.name

    override fun getJobName(): String = typeName

    /** A VIDEO result: the playback measurement at the end of the test, or its progress while it runs. */
    sealed class VideoSpeedResult : JobResult() {
        /**
         * The final measurement, built in release from the copied VideoMeasurementResult.
         */
        data class Complete(
            override val id: Long, override val taskId: Long, override val taskName: String, override val jobType: String,
            override val dataEndpoint: String, override val timeOfResult: Long,
            val timeToFirstFrame: Long, val initialBufferingTime: Double, val stallingCount: Long, val stallingTime: Long,
            val playingTime: Double, val testDuration: Long, val events: String, val trafficEvents: String,
            val platform: String, val networkInterface: String?, val resource: String, val videoLength: Long,
            val testCompleted: Boolean, val requestedQuality: String?, val qualityChanged: Boolean, val host: String,
            val ip: String, val bytesReceived: Long, val bytesSent: Long, val mime: String, val videoWidth: Int,
            val videoHeight: Int, val codec: String, val bitrate: Long, val frameRate: Float,
            val videoStartPosition: Double, val playbackSpeed: Double, val videoEndPosition: Double,
            val droppedFrames: Int, val bufferedPercentage: Int, val playbackState: Int,
            val bufferingUpdatesEvents: String, val qualityChangeCount: Int, val timeToFirstByte: Long
        ) : VideoSpeedResult() {
            /**
             * Writes every field under its key with a "video_" prefix, e.g. stalling_count becomes
             * "video_stalling_count". Because JSONObject.putOpt skips null values, a null
             * networkInterface or requestedQuality leaves its key out of the JSON.
             */
            override fun applyExtras(jsonObject: JSONObject) {
                listOf("time_to_first_frame" to timeToFirstFrame, "initial_buffering_time" to initialBufferingTime,
                    "stalling_count" to stallingCount, "stalling_time" to stallingTime, "playing_time" to playingTime,
                    "test_duration" to testDuration, "events" to events, "traffic_events" to trafficEvents,
                    "platform" to platform, "interface" to networkInterface, "resource" to resource,
                    "video_length" to videoLength, "test_completed" to testCompleted,
                    "requested_quality" to requestedQuality, "quality_changed" to qualityChanged, "host" to host,
                    "ip" to ip, "bytes_received" to bytesReceived, "bytes_sent" to bytesSent, "mime" to mime,
                    "video_width" to videoWidth, "video_height" to videoHeight, "codec" to codec, "bitrate" to bitrate,
                    "frame_rate" to frameRate, "video_start_position" to videoStartPosition,
                    "playback_speed" to playbackSpeed, "video_end_position" to videoEndPosition,
                    "dropped_frames" to droppedFrames, "buffered_percentage" to bufferedPercentage,
                    "playback_state" to playbackState, "buffering_updates_events" to bufferingUpdatesEvents,
                    "quality_change_count" to qualityChangeCount, "time_to_first_byte" to timeToFirstByte
                ).forEach { (key, value) -> jsonObject.putOpt("video_$key", value) }
            }
        }

        /**
         * Sent repeatedly while playback runs, carrying how far the test has progressed against
         * the configured test length.
         */
        data class Progress(
            override val id: Long, override val taskId: Long, override val taskName: String, override val jobType: String,
            override val dataEndpoint: String, override val timeOfResult: Long,
            val progressMs: Long, val testLength: Long
        ) : VideoSpeedResult() {
            /**
             * Uses put rather than putOpt; both values are non-null longs, so neither key is ever
             * left out.
             */
            override fun applyExtras(jsonObject: JSONObject) {
                jsonObject.put("video_progress", progressMs)
                jsonObject.put("video_test_length", testLength)
            }
        }
    }

    companion object {
        /**
         * Given to the player in run as its scrubbing strategy.
         */
        const val SCRUBBING_STRATEGY = "EXO-PLAYER-API"
    }

    /**
     * Sets up and starts the test on the calling thread, then blocks until a result or a stop. It
     * reports completion and releases afterwards. The early failure paths take the same route, so
     * they also depend on the latch being counted down.
     */
    @Throws(IOException::class, InterruptedException::class, JSONException::class)
    override fun run(taskId: Long, taskName: String, dataEndpoint: String, shouldUpload: Boolean) {
        super.run(taskId, taskName, dataEndpoint, shouldUpload)

        // Both configs come from the task context, so super.run must come first.
        val videoConfig = getTaskContext().measurementConfig.videoConfig
        val backgroundConfig = getTaskContext().measurementConfig.backgroundConfig

        val phoneStateListenerManager = testFactory.createServiceStateMonitor()
        // Receives a fresh service-state monitor each run; the per-test configuration is set on it
        // further below.
        val player: VideoPlayer = VideoPlayerHost(testFactory.context, phoneStateListenerManager,
                testFactory.connectivityRepository, null, deviceSdk, dataProvider, exoPlayerVersionChecker,
                exoPlayerVideoListenerFactory, exoPlayerEventListenerFactory, defaultHttpDataSourceFactoryProvider,
                dateTimeRepository)

        // Picks a resource at random, weighted by each item's probability out of 100
        val videoResources = videoConfig.videoResources
        // The draw is 1..100. With probabilities [30, 50, 20] and a draw of 65, index 0 covers
        // 1..30 and misses. The running sum becomes 30, and index 1 covers 31..80 and is chosen.
        val randomValue = Random().nextInt(100) + 1
        var index = 0
        var cumulativeProbability = 0
        while (true) {
            if (index >= videoResources.size) {
                // The draw fell past the probabilities' sum: the last resource takes the rest
                index = videoResources.size - 1
                break
            }
            val probability = videoResources[index].probability
            // The ranges are half-open on the left, so a draw equal to a boundary, e.g. 30,
            // belongs to the earlier resource.
            if (randomValue > cumulativeProbability && randomValue <= probability + cumulativeProbability) {
                break
            }
            cumulativeProbability += probability
            index++
        }
        val chosenResource = videoResources[index]

        val testLength = videoConfig.testLength
        val videoTestConfig = VideoTestConfig(chosenResource.probability, chosenResource.platform,
                chosenResource.resource, chosenResource.quality, testLength, videoConfig.globalTimeoutMs,
                videoConfig.initialisationTimeoutMs, videoConfig.bufferingTimeoutMs, videoConfig.seekingTimeoutMs,
                videoConfig.videoInfoRequestTimeoutMs, videoConfig.adaptiveBitrateEnabled,
                videoConfig.youtubeResourceGetterVersion)

        // Matching is case-insensitive and by substring, and the first branch to match wins. For
        // example, "youtube-live" becomes YOUTUBE, and a platform naming none of these becomes
        // UNKNOWN.
        val formattedServerType = chosenResource.platform.uppercase(Locale.US)
        val serverName: String = when {
            formattedServerType.contains("YOUTUBE") -> "YOUTUBE"
            formattedServerType.contains("FACEBOOK") -> "FACEBOOK"
            formattedServerType.contains("NETFLIX") -> "NETFLIX"
            formattedServerType.contains("RALTATIA") -> "RALTATIA"
            formattedServerType.contains("CLOUDFRONT") -> "CLOUDFRONT"
            formattedServerType.contains("CLOUDFLARE") -> "CLOUDFLARE"
            formattedServerType.contains("GOOGLECLOUD") -> "GOOGLECLOUD"
            formattedServerType.contains("AKAMAI") -> "AKAMAI"
            else -> "UNKNOWN"
        }

        // Only YouTube and Facebook get a format; for every other platform it stays null, and the
        // resource is later used directly as the URL.
        val resourceFormat: String? = when (serverName) {
            "YOUTUBE" -> videoConfig.urlFormat
            "FACEBOOK" -> "https://www.facebook.com/facebook/videos/%s"
            else -> null
        }

        val resourceGetterDependencies = testFactory.resourceGetterDependencies
        // Only the YouTube and Facebook platforms have a getter. Getter version 4 is also the only
        // case that uses CustomYoutubeClientInfo with the configured client version. Version 5 and
        // all others use the default client info.
        val resourceGetter: UrlFetcher? = when (serverName) {
            "YOUTUBE" -> {
                val clientInfo: YoutubeClientInfo = if (videoConfig.youtubeResourceGetterVersion != 4) {
                    YoutubeClientInfo()
                } else {
                    CustomYoutubeClientInfo(videoConfig.clientVersion)
                }
                // Version 4 selects the embedded getter with the player key and embed parameter,
                // version 5 the config-based getter, and any other version YouTubeVideoTest.
                when (videoConfig.youtubeResourceGetterVersion) {
                    4 -> YoutubeEmbeddedResourceGetter(resourceGetterDependencies.connectivityRepository,
                            resourceGetterDependencies.networkClient, chosenResource.quality, clientInfo,
                            YoutubePlayerKey(videoConfig.playerKey), videoConfig.embedParameter)
                    5 -> YoutubeConfigResourceGetter(resourceGetterDependencies.connectivityRepository,
                            resourceGetterDependencies.networkClient, chosenResource.quality, clientInfo,
                            videoConfig.youtubeConfig)
                    else -> YouTubeVideoTest(resourceGetterDependencies.connectivityRepository,
                            resourceGetterDependencies.networkClient, chosenResource.quality, clientInfo)
                }
            }
            "FACEBOOK" -> FacebookResourceGetter(resourceGetterDependencies.connectivityRepository,
                    resourceGetterDependencies.networkClient, chosenResource.quality)
            else -> null
        }

        player.testLength = testLength
        player.videoTestConfig = videoTestConfig
        // Four values in a fixed order: minimum buffer, maximum buffer, buffer for playback, and
        // buffer for playback after a rebuffer.
        player.bufferDurations = intArrayOf(videoConfig.minBufferMs, videoConfig.maxBufferMs,
                videoConfig.bufferForPlaybackMs, videoConfig.bufferForPlaybackAfterRebufferMs)
        player.customBufferingEnabled = videoConfig.customBufferingEnabled
        player.platform = serverName
        player.scrubbingStrategy = SCRUBBING_STRATEGY

        val testInfo = VideoTestInfo(player, serverName, chosenResource.resource, resourceFormat, resourceGetter,
                testLength)

        // Stored before playback so that stop, which reads videoTest, can reach the player. The
        // job then registers itself for the host player's creation callback.
        videoTest = testInfo
        (videoTest?.player as? VideoPlayerHost)?.playerCreatedListener = this

        val testPlayer = testInfo.player
        val urlFetcher = testInfo.resourceGetter
        val urlFormat = testInfo.urlFormat
        // The URL is fetched only when both a getter and a format exist. Otherwise the raw
        // resource string becomes the URL.
        val videoSource: VideoUrl = if (urlFetcher != null && urlFormat != null) {
            urlFetcher.fetch(testInfo.resource, urlFormat)
        } else {
            VideoUrl(testInfo.resource)
        }
        testPlayer.listener = listener
        // Cleared before any of the checks below, so that each path, including an immediate
        // finishTest, starts from an unfinished state.
        testPlayer.isFinished.set(false)
        val mediaSourceType = testPlayer.getMediaSourceType(videoSource)
        val versionChecker = testPlayer.exoPlayerVersionChecker
        // DASH and HLS need their ExoPlayer source classes present at runtime, which is checked by
        // class name. Every other media source type is treated as available.
        val libraryAvailable = when (mediaSourceType) {
            MediaSourceType.DASH ->
                versionChecker.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource")
            MediaSourceType.HLS ->
                versionChecker.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource")
            else -> true
        }
        // Each failure branch below reports one error code and calls finishTest, then falls
        // through to the latch wait at the end. The checks run in this order: library, live
        // support, URL, connectivity.
        if (!libraryAvailable) {
            testPlayer.reportError("${mediaSourceType?.name}_LIBRARY_UNAVAILABLE")
            testPlayer.finishTest()
        } else {
            var liveStreamSupported = true
            // The live-stream check applies only when the requested quality contains "LIVE", and
            // only to DASH or HLS sources.
            if (testPlayer.videoTestConfig.quality.contains("LIVE")) {
                val liveVersionChecker = testPlayer.exoPlayerVersionChecker
                liveStreamSupported = when (mediaSourceType) {
                    MediaSourceType.DASH, MediaSourceType.HLS -> !liveVersionChecker.isVersionTooLowForLiveStream()
                    else -> true
                }
            }
            if (!liveStreamSupported) {
                testPlayer.reportError(String.format(Locale.US, "%s (%s but 2.13.0+ required)",
                        "EXOPLAYER_VERSION_TOO_LOW_FOR_LIVE_STREAM", testPlayer.exoPlayerVersionChecker.getVersion()))
                testPlayer.finishTest()
            } else if (!videoSource.hasUrl()) {
                testPlayer.reportError("EMPTY_URL")
                testPlayer.finishTest()
            } else if (!testPlayer.connectivityRepository.isConnected()) {
                testPlayer.reportError("NO_CONNECTION")
                testPlayer.finishTest()
            } else {
                // From here on the test is really started, and the URL is known to be present.
                val url = videoSource.url
                testPlayer.url = url
                // Taken from SystemClock.uptimeMillis, the same clock used for
                // initialisationStartTime below, so the two can be compared.
                testPlayer.startTime = SystemClock.uptimeMillis()
                testPlayer.listener?.onStarted(url)

                val progressThread = testPlayer.progressThread
                // A new progress thread is started only when none exists or the existing one has
                // been interrupted, so a live updater is never duplicated.
                if (progressThread == null || progressThread.isInterrupted) {
                    val newProgressThread = Thread(testPlayer.progressRunnable)
                    testPlayer.progressThread = newProgressThread
                    // Thread priority 10 is Thread.MAX_PRIORITY.
                    newProgressThread.priority = 10
                    newProgressThread.name = "PROGRESS-UPDATER-THREAD"
                    newProgressThread.start()
                }

                // Runs on AsyncTask's shared thread pool, so the lookup proceeds alongside the
                // initialisation that follows.
                HostResolveTask(HostLookupCallback(testPlayer)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
                testPlayer.addEvent("START_INITIALISATION", null)
                testPlayer.initialisationStartTime = SystemClock.uptimeMillis()
                testPlayer.initialisePlayer()

                val globalTimeoutMs = testPlayer.videoTestConfig.globalTimeoutMs
                // A global timeout of zero or less disables it. In that case no runnable is posted
                // and no GLOBAL_TIMEOUT event is logged.
                if (globalTimeoutMs > 0L) {
                    testPlayer.globalTimeoutMs = globalTimeoutMs
                    // Posted to the player's handler thread before PlayerPreparationRunnable. A
                    // looper runs posts in order, so the timeout runnable always starts first.
                    Handler(testPlayer.handlerThread.looper).post(GlobalTimeoutRunnable(testPlayer))
                    testPlayer.addEvent("GLOBAL_TIMEOUT", globalTimeoutMs.toInt())
                }
                testPlayer.initialisationTimeoutMs = testPlayer.videoTestConfig.initialisationTimeoutMs
                testPlayer.addEvent("INITIALISATION_TIMEOUT", testPlayer.initialisationTimeoutMs.toInt())
                testPlayer.bufferingTimeoutMs = testPlayer.videoTestConfig.bufferingTimeoutMs
                testPlayer.addEvent("BUFFERING_TIMEOUT", testPlayer.bufferingTimeoutMs.toInt())
                // The seeking timeout is only logged here; no player field is set from it in this
                // method. Each timeout is logged as an Int, truncated from its Long.
                testPlayer.addEvent("SEEKING_TIMEOUT", testPlayer.videoTestConfig.seekingTimeoutMs.toInt())
                testPlayer.videoInfoRequestTimeoutMs = testPlayer.videoTestConfig.videoInfoRequestTimeoutMs
                testPlayer.addEvent("VIDEO_INFO_REQUEST_TIMEOUT", testPlayer.videoInfoRequestTimeoutMs.toInt())

                // Preparation runs on the handler thread rather than on this blocking job thread.
                Handler(testPlayer.handlerThread.looper).post(PlayerPreparationRunnable(testPlayer))

                // Connection changes, phone state and traffic statistics are all tied to the
                // player and its event helper, and are started before playback begins.
                val connectionChangeListener = ConnectionChangeListener(testPlayer, testPlayer.eventHelper)
                val connectionMonitor = ConnectionMonitor(testPlayer.connectivityRepository, connectionChangeListener)
                testPlayer.connectionMonitor = connectionMonitor
                connectionMonitor.start()

                val phoneStateChangeListener = BufferedPositionTimer(testPlayer, testPlayer.eventHelper)
                val playerPhoneStateListenerManager = testPlayer.phoneStateListenerManager
                playerPhoneStateListenerManager.start(phoneStateChangeListener)

                val trafficStatsMonitor = TrafficStatsMonitor(TrafficStatsReader(), TrafficStatsListener(testPlayer), 30L)
                testPlayer.trafficStatsMonitor = trafficStatsMonitor
                val trafficThread = trafficStatsMonitor.thread
                // Follows the same rule as the progress thread: a traffic thread is created only
                // if none exists or the current one was interrupted.
                if (trafficThread == null || trafficThread.isInterrupted) {
                    val newTrafficThread = Thread(TrafficStatsRunnable(trafficStatsMonitor))
                    trafficStatsMonitor.thread = newTrafficThread
                    newTrafficThread.name = "TRAFFIC-STATS-THREAD"
                    newTrafficThread.start()
                }
                // Playback is started last, once every monitor and timeout is in place.
                testPlayer.startPlayback(videoSource)
            }
        }
        // Blocks until onResult or stop counts the latch down. No other code in this class
        // releases it.
        completionLatch.await()
        // Reported before release, so when the latch was freed by a result, the task is completed
        // before the result is emitted.
        completeTask(taskId, taskName)
        release()
    }

    /**
     * Can be called from another thread while run is blocked on the latch.
     */
    override fun stop(taskId: Long, taskName: String) {
        videoTest?.player?.stopTest()
        // Reports before the latch opens, so the later release at the end of run returns early on
        // the flag. With no result yet, this reports a failure carrying errorMessage.
        release()
        super.stop(taskId, taskName)
        // Counted down last, so a waiting run resumes only after the stop has been handled.
        completionLatch.countDown()
    }

    /**
     * Detaches the listener so later player callbacks no longer reach this job. The result is then
     * reported: either as a failure carrying errorMessage, or as a complete result. Only the first
     * call does this.
     */
    fun release() {
        // getAndSet makes this atomic, so when stop and the end of run race, only one of them
        // reports.
        if (released.getAndSet(true)) return
        // Detached first, so player callbacks arriving while reporting cannot change errorMessage
        // or measurementResult.
        videoTest?.player?.listener = null

        val result = measurementResult
        // No result means the job failed: the sink hears errorMessage, and the task is marked
        // failed.
        if (result == null) {
            eventSink?.onJobError(typeName, errorMessage)
            failTask(getTaskId(), getTaskName())
        } else {
            // The start and end positions are multiplied by 1000, e.g. 2.5 becomes 2500.0.
            // Playback speed is widened to Double.
            val videoSpeedResult = VideoSpeedResult.Complete(
                getJobId(), getTaskId(), getTaskName(), JobType.VIDEO.name, getDataEndpoint(), System.currentTimeMillis(),
                result.timeToFirstFrame, result.initialBufferingTime, result.stallingCount, result.stallingTime,
                result.playingTime, result.testDuration, result.events, result.trafficEvents, result.platform,
                result.mInterface, result.resource, result.videoLength, result.testCompleted,
                result.requestedQuality, result.qualityChanged, result.host, result.ip, result.bytesReceived,
                result.bytesSent, result.mime, result.videoWidth, result.videoHeight, result.codec, result.bitrate,
                result.frameRate, result.videoStartPosition * 1000.0, result.playbackSpeed.toDouble(),
                result.videoEndPosition * 1000.0, result.droppedFrames, result.bufferedPercentage,
                result.playbackState, result.bufferingUpdatesEvents, result.qualityChangeCount,
                result.timeToFirstByte)
            // Host and IP are saved under the task id in the shared job store, host through
            // replaceString and IP through putString.
            sharedJobDataRepository.replaceString(getTaskId(), result.host)
            sharedJobDataRepository.putString(getTaskId(), result.ip)
            eventSink?.onJobResult(typeName, videoSpeedResult)
        }
    }

    /**
     * The created ExoPlayer is ignored; registering for this callback has no effect on the job.
     */
    override fun onPlayerCreated(player: ExoPlayer) {
    }

    /**
     * Only onError, onProgress and onResult change job state; the other callbacks do nothing.
     */
    private inner class VideoTaskListener : VideoTestListener {
        override fun onStarted(url: String?) {}

        override fun onLoading() {}

        override fun onPlaying() {}

        override fun onBufferingStarted() {}

        override fun onSeeking() {}

        override fun onBufferingEnded() {}

        override fun onCompleted() {}

        /**
         * Keeps only the latest error, which release reports if no result arrives.
         */
        override fun onError(error: String) {
            errorMessage = error
        }

        override fun onProgress(progressMs: Long) {
            // Progress is dropped once the job is no longer active, so no updates are sent after
            // it ends.
            if (!isJobStillActive()) {
                return
            }
            val sink = eventSink
            // Test length falls back to 0 when videoTest has not been set.
            sink?.onJobProgress(typeName, VideoSpeedResult.Progress(
                getJobId(), getTaskId(), getTaskName(), JobType.VIDEO.name, getDataEndpoint(),
                System.currentTimeMillis(), progressMs, videoTest?.testLength ?: 0L
            ))
        }

        override fun onStatus(status: VideoMeasurementStatus?) {
        }

        override fun onResult(videoMeasurementInfo: VideoMeasurementResult) {
            // Copies the fields into a new instance rather than keeping the player's object, so
            // later changes on the player side do not alter what release reports.
            measurementResult = VideoMeasurementResult().apply {
                videoLength = videoMeasurementInfo.videoLength
                timeToFirstFrame = videoMeasurementInfo.timeToFirstFrame
                initialBufferingTime = videoMeasurementInfo.initialBufferingTime
                events = videoMeasurementInfo.events
                trafficEvents = videoMeasurementInfo.trafficEvents
                bufferingUpdatesEvents = videoMeasurementInfo.bufferingUpdatesEvents
                testCompleted = videoMeasurementInfo.testCompleted
                stallingTime = videoMeasurementInfo.stallingTime
                stallingCount = videoMeasurementInfo.stallingCount
                testDuration = videoMeasurementInfo.testDuration
                playingTime = videoMeasurementInfo.playingTime
                platform = videoMeasurementInfo.platform
                resource = videoMeasurementInfo.resource
                mInterface = videoMeasurementInfo.mInterface
                ip = videoMeasurementInfo.ip
                host = videoMeasurementInfo.host
                bytesReceived = videoMeasurementInfo.bytesReceived
                bytesSent = videoMeasurementInfo.bytesSent
                mime = videoMeasurementInfo.mime
                videoHeight = videoMeasurementInfo.videoHeight
                videoWidth = videoMeasurementInfo.videoWidth
                codec = videoMeasurementInfo.codec
                bitrate = videoMeasurementInfo.bitrate
                frameRate = videoMeasurementInfo.frameRate

                // The six player-state fields are copied only when playerStateInfo is non-null.
                // Otherwise they keep the defaults of the new instance.
                val exoPlayerStateInfo = videoMeasurementInfo.playerStateInfo
                exoPlayerStateInfo?.let {
                    videoStartPosition = it.videoStartPosition
                    playbackSpeed = it.playbackSpeed
                    videoEndPosition = it.videoEndPosition
                    droppedFrames = it.droppedFrames
                    bufferedPercentage = it.bufferedPercentage
                    playbackState = it.playbackState
                }

                qualityChangeCount = videoMeasurementInfo.qualityChangeCount
                timeToFirstByte = videoMeasurementInfo.timeToFirstByte
                qualityChanged = videoMeasurementInfo.qualityChanged
                requestedQuality = videoMeasurementInfo.requestedQuality
            }

            // Counted down only after measurementResult is assigned, so release in run always sees
            // the result.
            completionLatch.countDown()
        }
    }
}
