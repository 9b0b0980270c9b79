/*
 * Plays one progressive video through ExoPlayer and reports buffering, ready, idle, errors and
 * first-frame timing through the callbacks, timer and event recorder inherited from
 * BaseVideoPlayerSource. The calls must come in order: initialise builds the media source and a
 * muted, paused player, play prepares and starts it, and stop tears both down.
 * exoPlayerVersionChecker picks the media source factory signature and which listeners are
 * attached. initialise and stop use the same checks, so the listener objects that were added are
 * the ones removed. After stop, play fails until initialise runs again.
 */
package com.raltatia.sdk.data.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.raltatia.BaseVideoPlayerSource
import com.raltatia.DateTimeRepository
import com.raltatia.EventLogger
import com.raltatia.ExoPlayerProvider
import com.raltatia.IpHostDetector
import com.raltatia.PlayerVideoEventListenerFactory
import com.raltatia.VideoResource
import com.raltatia.VideoResourceTask
import com.raltatia.sdk.domain.video.PlayerState
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * [BaseVideoPlayerSource] implementation backed by the ExoPlayer library.
 */
class ExoPlayerVideoPlayerSource(
    val context: Context,
    dateTimeRepository: DateTimeRepository,
    eventRecorder: EventLogger,
    val timerHandler: Handler,
    ipHostDetector: IpHostDetector,
    executor: Executor,
    playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
    val exoPlayerVersionChecker: ExoPlayerProvider
) : BaseVideoPlayerSource<ExoPlayer>(dateTimeRepository, eventRecorder, timerHandler, ipHostDetector, executor) {

    /**
     * Non-null only between initialise and stop, which releases it and sets it back to null.
     */
    private var player: ExoPlayer? = null
    /**
     * Built by initialise, passed to prepare in play, and cleared by stop together with player.
     */
    private var mediaSource: MediaSource? = null

    // region Event listeners

    private val videoEventListener = playerVideoEventListenerFactory.create(VideoStartedCallback())

    /**
     * Registered only when isVersionBelow217 is true. Its state handling matches eventListener217,
     * so exactly one of the two reports state and errors.
     */
    private val eventListenerBelow217 = object : Player.EventListener {
        fun onPlayerError(error: ExoPlaybackException) {
            playerCallbacks?.onError(error = error)
        }

        override fun onPlayerError(error: PlaybackException) {
            playerCallbacks?.onError(error = error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // toPlayerState turns the raw int into a PlayerState, and UNKNOWN falls into the empty
            // branch and is ignored. ENDED calls finishPlayback instead of a callback, the same
            // path stop(false) takes.
            when (playbackState.toPlayerState()) {
                PlayerState.BUFFERING -> playerCallbacks?.onBuffering()
                PlayerState.READY -> playerCallbacks?.onReady()
                PlayerState.IDLE -> playerCallbacks?.onIdle()
                PlayerState.ENDED -> finishPlayback()
                else -> {}
            }
        }
    }

    /**
     * Registered only when isVersionBelow217 is false, with the same mapping as the legacy
     * listener.
     */
    private val eventListener217 = object : Player.Listener {
        fun onPlayerError(error: ExoPlaybackException) {
            playerCallbacks?.onError(error = error)
        }

        override fun onPlayerError(error: PlaybackException) {
            playerCallbacks?.onError(error = error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState.toPlayerState()) {
                PlayerState.BUFFERING -> playerCallbacks?.onBuffering()
                PlayerState.READY -> playerCallbacks?.onReady()
                PlayerState.IDLE -> playerCallbacks?.onIdle()
                PlayerState.ENDED -> finishPlayback()
                else -> {}
            }
        }
    }

    // endregion

    fun initialise(videoResource: VideoResource) {
        // Only the duration is taken from the parameter. play reads the URL from the inherited
        // videoResource, not from this argument.
        videoDuration = videoResource.duration

        // Every load for this media source goes through this factory, which gets a new bandwidth
        // meter on each initialise call.
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, "raltatia-sdk"),
                DefaultBandwidthMeter()
            )
        val extractorsFactory = DefaultExtractorsFactory()

        val mediaUri = Uri.parse(videoResource.url)

        // The branches differ only in factory signature. Below 217 the extractors are set through
        // a setter and a Uri is passed, otherwise they go into the constructor and a MediaItem is
        // passed.
        mediaSource = if (exoPlayerVersionChecker.isVersionBelow217()) {
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(mediaUri)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(mediaUri))
        }

        // When the handler has a looper, the player uses it as its application looper, so listener
        // callbacks run on the thread that runs the timer posts. Otherwise the builder default is
        // kept.
        val looper: Looper? = timerHandler.looper
        // The allocator trims on reset and hands out 64 * 1024 = 65536-byte segments.
        val exoPlayerBuilder = ExoPlayer.Builder(context).setLoadControl(
            DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, 64 * 1024))
                .createDefaultLoadControl()
        )
        if (looper != null) {
            exoPlayerBuilder.setLooper(looper)
        }

        // Listener choice depends on the library version: below 2.17 the legacy
        // Player.EventListener gets state and errors, otherwise eventListener217 does. The first
        // frame comes through VideoListener where supported, else through a Player.Listener.
        player = exoPlayerBuilder.build().also {
            if (exoPlayerVersionChecker.isVersionBelow217()) {
                it.addListener(eventListenerBelow217)
            } else {
                it.addListener(eventListener217)
            }

            if (exoPlayerVersionChecker.supportsVideoListener()) {
                it.addVideoListener(videoEventListener as VideoListener)
            } else {
                it.addListener(videoEventListener as Player.Listener)
            }
        }.apply {
            // The player starts muted and paused. Only play sets playWhenReady to true.
            volume = 0f
            playWhenReady = false
        }
    }

    override fun play() {
        // Each checkNotNull throws IllegalStateException with its message when initialise has not
        // run since the last stop.
        checkNotNull(mediaSource) {
            "Video player media source must be initialised before playing"
        }
        checkNotNull(player) {
            "Video player must be initialised before playing"
        }

        player?.let {
            // This passes resetPosition and resetState as true, so each play starts from the
            // beginning of the media.
            it.prepare(mediaSource!!, true, true)

            val resource = videoResource?.url

            // A missing URL is reported through onError, but the steps below still run and
            // playback still starts.
            if (resource != null) {
                executor.execute(
                    VideoResourceTask(this, resource)
                )
            } else {
                playerCallbacks?.onError(error = IllegalStateException("Video resource is null"))
            }

            // Stamped before playWhenReady and onPlaybackStarted, on the same elapsedRealtime
            // clock that VideoStartedCallback uses for videoStartTime.
            playerReadyTime = dateTimeRepository.elapsedRealtime()

            recordInternalEvent("PLAYER_READY")

            it.playWhenReady = true

            playerCallbacks?.onPlaybackStarted()
        }
    }

    override fun stop(intentional: Boolean) {
        player?.stop()

        // An intentional stop reports an interrupt and stops the timer. Any other stop ends
        // playback through finishPlayback.
        if (intentional) {
            recordInternalEvent("INTENTIONAL_INTERRUPT")

            playerCallbacks?.onInterrupted()

            stopTimer()
        } else {
            finishPlayback()
        }

        // If initialise never ran, the safe calls skip the player, but the branch above still
        // fires its events.
        player?.release()
        if (exoPlayerVersionChecker.isVersionBelow217()) {
            player?.removeListener(eventListenerBelow217)
        } else {
            player?.removeListener(eventListener217)
        }
        if (exoPlayerVersionChecker.supportsVideoListener()) {
            player?.removeVideoListener(videoEventListener as VideoListener)
        } else {
            player?.removeListener(videoEventListener as Player.Listener)
        }
        // With both fields null, the checkNotNull calls in play throw until initialise is called
        // again.
        player = null
        mediaSource = null
    }

    // region Utils

    private inner class VideoStartedCallback : Function0<Unit> {
        /**
         * videoEventListener invokes this when the first frame renders.
         */
        override fun invoke() {
            recordInternalEvent("VIDEO_STARTED")
            recordInternalEvent("FIRST_FRAME")

            // The timer is stopped before videoStartTime is stamped and timerRunnable is posted
            // again, first after 1000 ms.
            stopTimer()

            videoStartTime = dateTimeRepository.elapsedRealtime()

            timerHandler.postDelayed(timerRunnable, TimeUnit.SECONDS.toMillis(1))
        }
    }

    /**
     * Maps the four ExoPlayer playback-state constants one to one onto PlayerState.
     */
    private fun Int.toPlayerState() = when (this) {
        // Any other ExoPlayer state maps to UNKNOWN.
        Player.STATE_IDLE -> PlayerState.IDLE
        Player.STATE_BUFFERING -> PlayerState.BUFFERING
        Player.STATE_READY -> PlayerState.READY
        Player.STATE_ENDED -> PlayerState.ENDED
        else -> PlayerState.UNKNOWN
    }

    // endregion
}
