package com.raltatia

/** The settings of one video test: the chosen resource and the video config's timeouts. */
data class VideoTestConfig(
    val probability: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val testLength: Long,
    val globalTimeoutMs: Long,
    val initialisationTimeoutMs: Long,
    val bufferingTimeoutMs: Long,
    val seekingTimeoutMs: Long,
    val videoInfoRequestTimeoutMs: Long,
    val adaptiveBitrateEnabled: Boolean,
    val youtubeResourceGetterVersion: Int
)

/** One video test: its player, the server name, the resource and how its URL is found. */
class VideoTestInfo(
    val player: VideoPlayer,
    val serverName: String,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: UrlFetcher?,
    val testLength: Long
)
