package com.raltatia

/**
 * What the measurement jobs are told to measure and where: servers, test settings, URLs. The
 * default carries empty server lists and URLs, so an unconfigured SDK calls nothing.
 */
data class MeasurementConfig(
    val latencyConfig: LatencyConfig = LatencyConfig(),
    val backgroundConfig: BackgroundConfig = BackgroundConfig(),
    val udpConfig: UdpConfig = UdpConfig(),
    val videoConfig: VideoConfig = VideoConfig(),
    val locationConfig: LocationConfig = LocationConfig(),
    val settings: Settings = Settings(),
    val networkSetting: NetworkSetting = NetworkSetting()
) {
    /** Settings of the two phone-state listeners a background test runs, as the config gives them (JSON). */
    data class BackgroundConfig(
        val primaryListenerConfig: String = "",
        val secondaryListenerConfig: String = ""
    )

    /** How often and how long location is asked for; zero keeps the platform's defaults. */
    data class LocationConfig(
        val interval: Long = 0,
        val fastestInterval: Long = 0,
        val expirationDuration: Long = 0,
        val numUpdates: Int = 0
    )

    /** The URL the public IP is read from. */
    data class Settings(val url: String = "")

    data class NetworkSetting(val isSimPresent: Boolean = false, val networkName: String = "")

    /** One video to play: its platform, resource (the URL for plain media), quality, and weight out of 100. */
    data class VideoResourceItem(
        val platform: String,
        val resource: String,
        val quality: String,
        val probability: Int
    )

    data class VideoConfig(
        val videoResources: List<VideoResourceItem> = emptyList(),
        val testLength: Long = 10000,
        val globalTimeoutMs: Long = 30000,
        val initialisationTimeoutMs: Long = 10000,
        val bufferingTimeoutMs: Long = 10000,
        val seekingTimeoutMs: Long = 10000,
        val videoInfoRequestTimeoutMs: Long = 10000,
        val adaptiveBitrateEnabled: Boolean = true,
        val youtubeResourceGetterVersion: Int = 0,
        val urlFormat: String = "",
        val clientVersion: String = "",
        val playerKey: String = "",
        val embedParameter: String = "",
        val youtubeConfig: String = "",
        val customBufferingEnabled: Boolean = false,
        val minBufferMs: Int = 50000,
        val maxBufferMs: Int = 50000,
        val bufferForPlaybackMs: Int = 2500,
        val bufferForPlaybackAfterRebufferMs: Int = 5000
    )

    companion object {
        @JvmStatic
        fun defaultConfig() = MeasurementConfig()
    }
}
