/*
 * Each subclass decides in parseVideoSource how a fetched body becomes a player response, and
 * parse hands every body to it. parsePlayerResponse is the shared step that walks
 * streamingData.formats and picks one entry.
 */
package com.raltatia.sdk.common.measurements.videotest.youtube

import com.raltatia.EmptyVideoUrl
import com.raltatia.NetworkStateProvider
import com.raltatia.VideoUrl
import com.raltatia.UrlFetcher
import com.raltatia.YoutubeClientInfo
import com.raltatia.sdk.common.network.NetworkResource
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Finds a YouTube video's stream URL in the player response: the progressive format of the
 * requested quality, else the first format with a URL.
 */
abstract class YoutubeExtractor(
    networkStateProvider: NetworkStateProvider,
    httpClient: NetworkResource,
    val quality: String,
    val clientInfo: YoutubeClientInfo
) : UrlFetcher(networkStateProvider, httpClient) {

    abstract fun parseVideoSource(source: String): VideoUrl

    override fun parse(response: String): VideoUrl = parseVideoSource(response)

    fun parsePlayerResponse(playerResponse: String?): VideoUrl {
        if (playerResponse.isNullOrEmpty()) return EmptyVideoUrl()
        // Missing streamingData or formats keys, or text that is not JSON, throw JSONException and
        // end in EmptyVideoUrl.
        return try {
            val formats = JSONObject(playerResponse).getJSONObject("streamingData").getJSONArray("formats")
            // Only formats with a url key are candidates. The requested quality is compared
            // case-insensitively against both quality and qualityLabel, so "720P" matches a
            // qualityLabel of "720p".
            val all = (0 until formats.length()).map { formats.getJSONObject(it) }.filter { it.has("url") }
            val wanted = quality.lowercase(Locale.US)
            val chosen = all.firstOrNull { it.optString("quality").lowercase(Locale.US) == wanted ||
                    it.optString("qualityLabel").lowercase(Locale.US) == wanted } ?: all.firstOrNull()
            chosen?.let { VideoUrl(it.getString("url")) } ?: EmptyVideoUrl()
        } catch (e: JSONException) {
            EmptyVideoUrl()
        }
    }
}
