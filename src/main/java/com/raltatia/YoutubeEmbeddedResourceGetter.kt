package com.raltatia

import com.raltatia.sdk.common.measurements.videotest.youtube.YoutubeExtractor
import com.raltatia.sdk.common.network.NetworkResource

/** Reads the stream URL from the embedded player's response, which is the player response itself. */
class YoutubeEmbeddedResourceGetter(
    networkStateProvider: NetworkStateProvider,
    httpClient: NetworkResource,
    quality: String,
    clientInfo: YoutubeClientInfo,
    val playerKey: YoutubePlayerKey,
    val embedParameter: String
) : YoutubeExtractor(networkStateProvider, httpClient, quality, clientInfo) {
    override fun parseVideoSource(source: String): VideoUrl = parsePlayerResponse(source)
}

/** Reads the stream URL from a player response fetched with the configured YouTube config. */
class YoutubeConfigResourceGetter(
    networkStateProvider: NetworkStateProvider,
    httpClient: NetworkResource,
    quality: String,
    clientInfo: YoutubeClientInfo,
    val youtubeConfig: String
) : YoutubeExtractor(networkStateProvider, httpClient, quality, clientInfo) {
    override fun parseVideoSource(source: String): VideoUrl = parsePlayerResponse(source)
}
