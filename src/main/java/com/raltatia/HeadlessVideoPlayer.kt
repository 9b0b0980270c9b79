/*
 * Runs one video test at a time, each on its own HandlerThread. play() resets the test state and
 * posts the player's creation onto that thread. The player's callbacks update the shared
 * VideoTestState under a lock on the result processor, and ended() records one terminal status.
 * stop() is posted onto the same thread, so it runs after any work already queued there.
 */
package com.raltatia

import android.os.Handler
import android.os.HandlerThread
import com.raltatia.sdk.data.video.ExoPlayerVideoPlayerSource

/**
 * Plays a video resource without a view, on its own thread, and keeps the test's state in the
 * result processor: started when playback starts, then finished, interrupted or failed.
 */
class HeadlessVideoPlayer(
    private val videoPlayerSourceFactory: VideoPlayerSourceFactory,
    private val videoTestResultProcessor: VideoTestResultProcessor
) {
    private var thread: HandlerThread? = null
    private var source: ExoPlayerVideoPlayerSource? = null

    /**
     * Reads the state, applies change and stores the result under one lock, so concurrent updates
     * are not lost. It returns the new state.
     */
    private fun update(change: (VideoTestState) -> VideoTestState) = synchronized(videoTestResultProcessor) {
        change(videoTestResultProcessor.currentState).also { videoTestResultProcessor.currentState = it }
    }

    private fun ended(status: VideoTestState.Status, error: String? = null) {
        // Nothing is recorded when the player was never created.
        val source = source ?: return
        // A test ends once: the stop that follows a finish or a failure does not make it interrupted.
        if (videoTestResultProcessor.currentState.status > VideoTestState.Status.STARTED) return
        // playedMs counts from the start of playback: a start at 5000 and an end at 12000 give
        // 7000. When playback never started it is 0.
        val state = update {
            it.copy(
                status = status, error = error, events = source.eventRecorder.report,
                playedMs = if (source.videoStartTime > 0) source.dateTimeRepository.elapsedRealtime() - source.videoStartTime else 0
            )
        }
        // FAILED goes to onFailed; FINISHED and INTERRUPTED go to onStopped.
        if (status == VideoTestState.Status.FAILED) videoTestResultProcessor.listener?.onFailed(state)
        else videoTestResultProcessor.listener?.onStopped(state)
    }

    fun play(resource: VideoResource, platform: String) {
        val handlerThread = HandlerThread("HeadlessVideoPlayer").also { it.start() }
        thread = handlerThread
        val handler = Handler(handlerThread.looper)
        // The initial state is set on the caller's thread before anything is posted, so callbacks
        // never see the previous test's state.
        videoTestResultProcessor.currentState = VideoTestState.createInitial().copy(url = resource.url, platform = platform)
        // The player source is created and driven only on the handler thread, and its callbacks
        // run there as well.
        handler.post {
            val playerSource = videoPlayerSourceFactory.create(handler)
            source = playerSource
            playerSource.videoResource = resource
            playerSource.playerCallbacks = object : BaseVideoPlayerSource.PlayerCallbacks {
                override fun onError(error: Throwable) = ended(VideoTestState.Status.FAILED, error.toString())
                override fun onBuffering() {
                    update { it.copy(bufferingCount = it.bufferingCount + 1) }
                }

                override fun onReady() {
                    update {
                        // Only the first ready time is kept; later onReady calls leave
                        // timeToReadyMs as it is.
                        it.copy(timeToReadyMs = it.timeToReadyMs
                            ?: (playerSource.dateTimeRepository.elapsedRealtime() - playerSource.playerReadyTime))
                    }
                }

                override fun onIdle() {}
                override fun onInterrupted() = ended(VideoTestState.Status.INTERRUPTED)
                override fun onPlaybackStarted() {
                    val state = update { it.copy(status = VideoTestState.Status.STARTED) }
                    videoTestResultProcessor.listener?.onStarted(state)
                }

                override fun onPlaybackFinished() = ended(VideoTestState.Status.FINISHED)
            }
            // A failure in setup or at the start of playback ends the test as FAILED with the
            // exception's text.
            try {
                playerSource.initialise(resource)
                playerSource.play()
            } catch (e: Exception) {
                ended(VideoTestState.Status.FAILED, e.toString())
            }
        }
    }

    /** Stops playback (intentionally: the test's time is up) and the player's thread. */
    fun stop() {
        // A stop that comes before play() does nothing.
        val handlerThread = thread ?: return
        Handler(handlerThread.looper).post {
            // quitSafely runs after the player has stopped, and lets messages already due finish
            // before the looper ends.
            source?.stop(true)
            handlerThread.quitSafely()
        }
    }
}
