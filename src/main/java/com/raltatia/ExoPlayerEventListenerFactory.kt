package com.raltatia

import com.google.android.exoplayer2.Player
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.ExoPlayerEventListener216Impl

/** Makes the listener that passes a player's state events on to a video test. */
class ExoPlayerEventListenerFactory(private val exoPlayerProvider: ExoPlayerProvider) {
    fun create(player: VideoPlayer): Player.EventListener = ExoPlayerEventListener216Impl(player)
}
