package com.raltatia.sdk.common.measurements.videotest.facebook

import com.raltatia.EmptyVideoUrl
import com.raltatia.NetworkStateProvider
import com.raltatia.VideoUrl
import com.raltatia.UrlFetcher
import com.raltatia.sdk.common.network.NetworkResource

/**
 * Finds a Facebook video's stream URL in its page: the HD source for HD qualities, else the SD
 * one, whichever the page has.
 */
class FacebookResourceGetter(
    networkStateProvider: NetworkStateProvider,
    httpClient: NetworkResource,
    val quality: String
) : UrlFetcher(networkStateProvider, httpClient) {

    override fun parse(response: String): VideoUrl {
        val keys = if (quality.contains("HD", ignoreCase = true)) listOf("hd_src", "sd_src") else listOf("sd_src", "hd_src")
        val url = keys.firstNotNullOfOrNull { key ->
            Regex("\"$key\"\\s*:\\s*\"([^\"]+)\"").find(response)?.groupValues?.get(1)
        }
        return url?.let { VideoUrl(it.replace("\\/", "/")) } ?: EmptyVideoUrl()
    }
}
