package com.raltatia

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/** The HTTP data source of the video test's player, and the User-Agent it sends. */
class DefaultHttpDataSourceFactoryProvider(private val exoPlayerProvider: ExoPlayerProvider) {
    fun userAgent(context: Context): String = Util.getUserAgent(context, "raltatia-sdk")

    fun create(context: Context): DataSource.Factory =
        DefaultDataSourceFactory(context, userAgent(context), DefaultBandwidthMeter())
}
