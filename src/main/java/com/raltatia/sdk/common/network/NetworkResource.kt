package com.raltatia.sdk.common.network

import java.net.HttpURLConnection
import java.net.URL

/** Fetches text over HTTP(S), e.g. the pages a video test reads its media URL from. */
class NetworkResource(private val timeoutMs: Int = 10000) {
    /** Allows the platform's HTTP stack to follow redirects. */
    fun prepare() {
        HttpURLConnection.setFollowRedirects(true)
    }

    /** The body of a 2xx answer; other answers and I/O errors throw. */
    fun get(url: String, headers: Map<String, String>): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            val code = connection.responseCode
            if (code !in 200..299) throw java.io.IOException("HTTP $code for $url")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
