/*
 * Finds out by reflection which ExoPlayer version is on the classpath. getVersion reads the
 * library's version constant; isBelow parses that version and compares it against the thresholds
 * for 2.17 and 2.12.
 */
package com.raltatia

/**
 * Tells which ExoPlayer 2 the app carries: its version (ExoPlayerLibraryInfo.VERSION), or, where
 * that class is missing, what its classes show.
 */
class ExoPlayerProvider {
    /**
     * A LinkageError means the class exists but cannot be loaded, and it counts as unavailable.
     */
    fun isClassAvailable(name: String): Boolean = try {
        Class.forName(name)
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: LinkageError) {
        false
    }

    fun getVersion(): String? = try {
        Class.forName("com.google.android.exoplayer2.ExoPlayerLibraryInfo").getField("VERSION").get(null) as String?
    } catch (e: Exception) {
        // When the constant cannot be read, the presence of MediaItem alone is taken to mean
        // 2.17.0.
        if (isClassAvailable("com.google.android.exoplayer2.MediaItem")) "2.17.0" else null
    }

    private fun isBelow(major: Int, minor: Int): Boolean {
        // An unknown version counts as below every threshold. "2.11.4" parses to [2, 11, 4], so
        // isBelow(2, 12) is true.
        val parts = getVersion()?.split('.')?.mapNotNull { it.toIntOrNull() } ?: return true
        val (maj, min) = parts.getOrElse(0) { 0 } to parts.getOrElse(1) { 0 }
        return maj < major || (maj == major && min < minor)
    }

    fun isVersionBelow217() = isBelow(2, 17)

    fun isVersionTooLowForLiveStream() = isBelow(2, 12)

    fun supportsVideoListener() = isClassAvailable("com.google.android.exoplayer2.video.VideoListener")
}
