/*
 * Wraps an OkHttpClient. request builds the URL and headers, enqueue turns OkHttp's callback into
 * the onSuccess and onError pair, and bodyOf is the one place that rejects a non-2xx status and
 * reads the body. Both the asynchronous paths and the blocking path go through bodyOf.
 */
package com.usercentrics.sdk.domain.api.http

import com.usercentrics.sdk.errors.UsercentricsException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * HTTP calls of the SDK. get and post run in the background and answer through exactly one of
 * their callbacks; a status outside 2xx is an error. postSync blocks and returns the body.
 */
internal class HttpRequests(private val client: OkHttpClient = OkHttpClient()) {

    fun get(
        url: String,
        headers: Map<String, String>?,
        onSuccess: (HttpResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        enqueue(request(url, headers).get().build(), onSuccess, onError)
    }

    fun post(
        url: String,
        body: String,
        headers: Map<String, String>?,
        onSuccess: (HttpResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        enqueue(request(url, headers).post(body.toRequestBody(JSON)).build(), onSuccess, onError)
    }

    fun postSync(url: String, body: String, headers: Map<String, String>?): String {
        // execute blocks the calling thread. use closes the response even when bodyOf throws, so a
        // non-2xx status or an IO failure reaches the caller as an exception.
        client.newCall(request(url, headers).post(body.toRequestBody(JSON)).build()).execute().use {
            return bodyOf(it)
        }
    }

    private fun request(url: String, headers: Map<String, String>?): Request.Builder {
        val builder = Request.Builder().url(url)
        // header replaces any earlier value with the same name, so each header gets at most one
        // value.
        headers?.forEach { (name, value) -> builder.header(name, value) }
        return builder
    }

    private fun enqueue(request: Request, onSuccess: (HttpResponse) -> Unit, onError: (Throwable) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            // Connection, timeout and cancellation failures arrive here as IOException and go
            // straight to onError.
            override fun onFailure(call: Call, e: IOException) = onError(e)

            override fun onResponse(call: Call, response: Response) {
                // The response is closed inside use before either callback runs, and the early
                // return keeps onSuccess from running after onError.
                val body = try {
                    response.use { bodyOf(it) }
                } catch (e: UsercentricsException) {
                    onError(e)
                    return
                }
                onSuccess(HttpResponse(body))
            }
        })
    }

    private fun bodyOf(response: Response): String {
        if (!response.isSuccessful) {
            throw UsercentricsException("HTTP ${response.code} from ${response.request.url}")
        }
        // A null body reads as an empty string.
        return response.body?.string() ?: ""
    }

    private companion object {
        /**
         * Every post sends its body as JSON encoded in UTF-8.
         */
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
