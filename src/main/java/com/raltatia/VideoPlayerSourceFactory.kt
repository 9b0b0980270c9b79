/*
 * Creates a new ExoPlayerVideoPlayerSource on each call. It passes the held dependencies, the
 * caller's handler and a fresh log from eventLogFactory, so sources do not share an event log.
 */
package com.raltatia

import android.content.Context
import android.os.Handler
import com.raltatia.sdk.data.video.ExoPlayerVideoPlayerSource
import java.util.concurrent.Executor

/** Makes the ExoPlayer-backed player source of a headless video test, on the given handler's thread. */
class VideoPlayerSourceFactory(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val eventLogFactory: EventLogFactory,
    private val videoPlayerConfig: Any?,
    private val ipHostDetector: IpHostDetector,
    private val executor: Executor,
    private val playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
    private val exoPlayerProvider: ExoPlayerProvider
) {
    fun create(handler: Handler) = ExoPlayerVideoPlayerSource(
        context, dateTimeRepository, eventLogFactory.create(), handler, ipHostDetector, executor,
        playerVideoEventListenerFactory, exoPlayerProvider
    )
}
