package com.raltatia

/**
 * Which optional libraries the host app ships: the ExoPlayer version and its DASH and HLS
 * modules, and the Kotlin runtime version.
 */
class SystemFeatureProvider {
    fun isClassAvailable(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: Throwable) {
        false
    }

    /** ExoPlayerLibraryInfo.VERSION, or "" without ExoPlayer. */
    fun exoPlayerVersion(): String = try {
        Class.forName("com.google.android.exoplayer2.ExoPlayerLibraryInfo").getField("VERSION").get(null) as String
    } catch (e: Throwable) {
        ""
    }

    fun isExoPlayerDashAvailable() = isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource")

    fun isExoPlayerHlsAvailable() = isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource")

    fun kotlinVersion(): String = KotlinVersion.CURRENT.toString()
}
