package com.raltatia

/**
 * Turns a configured video resource into the media to play: YouTube resources through the
 * YouTube fetcher; for the other platforms the resource is the media's URL.
 */
class VideoResourceFetcher(
    private val youTubeUrlResourceFetcher: YouTubeUrlResourceFetcher,
    private val crashReporter: CrashReporter
) {
    fun fetch(platform: String, resource: String, durationMs: Long): VideoResource? = try {
        val url = if (platform.uppercase().contains("YOUTUBE")) youTubeUrlResourceFetcher.fetch(resource) else resource
        url?.takeIf { it.isNotBlank() }?.let { VideoResource(it, durationMs) }
    } catch (e: Exception) {
        crashReporter.logError("VideoResourceFetcher: fetch failed", e)
        null
    }
}
