package com.raltatia

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener

/** Makes the listener that tells a player source when the first video frame is rendered. */
class PlayerVideoEventListenerFactory(private val exoPlayerProvider: ExoPlayerProvider) {
    fun create(onFirstFrame: () -> Unit): Any = object : Player.Listener, VideoListener {
        override fun onRenderedFirstFrame() = onFirstFrame()
    }
}
