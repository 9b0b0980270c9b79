/*
 * Sends a right-to-be-forgotten request as a JSON POST to the endpoint stored in SdkSettings. It
 * returns true only for a 2xx response. A missing endpoint, an exception or any other status gives
 * false.
 */
package com.raltatia

import android.util.Log
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts the request as JSON to the right-to-be-forgotten endpoint kept in the SDK's settings under
 * [KEY_ENDPOINT]. With no endpoint set nothing is sent and the result is false.
 */
class HttpRightToBeForgottenProcessor(private val settings: SdkSettings) : RightToBeForgottenProcessor {

    override fun process(
        userId: String,
        deviceId: String,
        appId: String,
        packageName: String,
        timestamp: Long,
        token: String,
        apiKey: String
    ): Boolean {
        val endpoint = settings.getString(KEY_ENDPOINT, null)
        // A null or empty endpoint both mean none is configured.
        if (endpoint.isNullOrEmpty()) {
            Log.w(TAG, "No right-to-be-forgotten endpoint is configured; nothing was sent")
            return false
        }
        // The body carries the user, device, app and package ids, the timestamp, and token under
        // "sdk_version". The apiKey goes only in a header.
        val body = JSONObject()
            .put("user_id", userId)
            .put("device_id", deviceId)
            .put("app_id", appId)
            .put("package_name", packageName)
            .put("timestamp", timestamp)
            .put("sdk_version", token)
            .toString()
            .toByteArray(Charsets.UTF_8)
        // Every exception, including a malformed endpoint URL, is logged and turned into false
        // rather than thrown.
        return try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // The x-api-key header is sent only when a key is given.
                if (apiKey.isNotEmpty()) connection.setRequestProperty("x-api-key", apiKey)
                // use closes the output stream after the body is written, before the response is
                // read.
                connection.outputStream.use { it.write(body) }
                // Success is any 2xx: 204 gives true, 400 gives false.
                connection.responseCode in 200..299
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Right-to-be-forgotten request failed", e)
            false
        }
    }

    companion object {
        private const val TAG = "RightToBeForgotten"
        const val KEY_ENDPOINT = "rtbf_endpoint"
        private const val TIMEOUT_MS = 15000
    }
}
