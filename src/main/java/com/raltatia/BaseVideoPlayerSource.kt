package com.raltatia

import android.os.Handler
import java.util.concurrent.Executor

/**
 * A video player under test: it reports playback through playerCallbacks and records timed
 * events (ms since the player was ready). Once the video has started, a timer ticks each second
 * and ends playback when the resource's duration has been played.
 */
abstract class BaseVideoPlayerSource<P>(
    val dateTimeRepository: DateTimeRepository,
    val eventRecorder: EventLogger,
    private val handler: Handler,
    val ipHostDetector: IpHostDetector,
    val executor: Executor
) {
    interface PlayerCallbacks {
        fun onError(error: Throwable)
        fun onBuffering()
        fun onReady()
        fun onIdle()
        fun onInterrupted()
        fun onPlaybackStarted()
        fun onPlaybackFinished()
    }

    @Volatile
    var playerCallbacks: PlayerCallbacks? = null
    var videoResource: VideoResource? = null
    var videoDuration = 0L
    var videoStartTime = 0L
    var playerReadyTime = 0L

    @Volatile
    private var finished = false

    val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            val played = dateTimeRepository.elapsedRealtime() - videoStartTime
            recordInternalEvent("PROGRESS")
            if (played >= videoDuration) {
                finishPlayback()
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    fun recordInternalEvent(name: String) {
        eventRecorder.startSegment(name, null, dateTimeRepository.elapsedRealtime() - playerReadyTime)
    }

    fun stopTimer() {
        handler.removeCallbacks(timerRunnable)
    }

    /** Ends playback once: stops the timer and reports the end. */
    fun finishPlayback() {
        stopTimer()
        if (finished) return
        finished = true
        recordInternalEvent("PLAYBACK_FINISHED")
        playerCallbacks?.onPlaybackFinished()
    }

    abstract fun play()

    abstract fun stop(intentional: Boolean)
}
