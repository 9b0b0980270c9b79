/*
 * POSTs a byte payload to a URL over HttpURLConnection and reports progress and the final outcome
 * to an optional listener. The thread is tagged for traffic statistics before the request and
 * untagged in finally. Payloads of 4096 bytes or more are written in 4096-byte chunks, with a
 * progress callback after each flush. Transient socket or TLS failures trigger a recursive retry
 * with tryCount + 1 until tryCount equals RETRY_LIMIT, and other failures are reported at once.
 * setListener must be called before upload for callbacks to arrive.
 */
package com.raltatia

import com.raltatia.UploadClient.UploadCallback
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.net.HttpURLConnection
import javax.net.ssl.SSLException

/**
 * Class that handles the uploading of the test result to a remote source.
 */
class HttpUploader constructor(private val trafficStatTagger: TrafficStatTagger, private val crashReporter: CrashReporter) : UploadClient {

    /**
     * When this is null, uploads still run, but no progress or result is delivered.
     */
    private var listener: UploadCallback? = null

    override fun setListener(listener: UploadCallback?) {
        this.listener = listener
    }

    override fun upload(
        url: String,
        payload: ByteArray,
        headers: Map<String, String>,
        tryCount: Int
    ) {
        // This is declared outside try so that finally can disconnect whatever connection was
        // opened, even if a later step throws.
        var urlConnection: HttpURLConnection? = null
        try {
            // Tagging happens before the connection opens, so the socket traffic of this attempt
            // is counted under the tag.
            trafficStatTagger.tagThread(Thread.currentThread())
            urlConnection = URL(url).openConnection() as HttpURLConnection
            urlConnection.requestMethod = POST
            // Both timeouts are in milliseconds. A connect or read taking longer than 60000 ms
            // throws SocketTimeoutException, which takes the retry branch.
            urlConnection.connectTimeout = TIMEOUT
            urlConnection.readTimeout = TIMEOUT
            urlConnection.doOutput = true
            urlConnection.doInput = true
            urlConnection.useCaches = false
            for (currentKey in headers.keys) {
                val value = headers[currentKey]
                urlConnection.setRequestProperty(currentKey, value)
            }
            // use closes the buffered stream after the write, including when a write throws.
            val outputStream = BufferedOutputStream(urlConnection.outputStream)
            outputStream.use {
                // A payload smaller than one packet goes out in a single write. An empty payload
                // still reports onProgress(0, 0).
                if (payload.size < PACKET_SIZE) {
                    outputStream.write(payload, 0, payload.size)
                    outputStream.flush()
                    listener?.onProgress(payload.size, payload.size)
                } else {
                    var bytesSent: Int = 0
                    while (bytesSent < payload.size) {
                        // The last chunk is trimmed to what remains. Example: 10000 bytes are sent
                        // as 4096, 4096 and 1808, and progress is reported as 4096, 8192 and 10000
                        // out of 10000.
                        val chunkSize = if (bytesSent + PACKET_SIZE > payload.size) (payload.size - bytesSent) else PACKET_SIZE
                        val chunk = bytesSent + chunkSize
                        outputStream.write(payload, bytesSent, chunkSize)
                        outputStream.flush()
                        listener?.onProgress(chunk, payload.size)
                        bytesSent = chunk
                    }
                }
            }
            // Reading the response code completes the request; only a 2xx answer means the server
            // took the payload.
            val responseCode = urlConnection.responseCode
            listener?.onResult(if (responseCode in 200..299) UploadOutcome.Success()
                else UploadOutcome.Failure(IOException("HTTP $responseCode")))
        } catch (e: Exception) {
            when (e) {
                is SocketException,
                is SocketTimeoutException,
                is SSLException,
                is ConnectException -> {
                    // If the first call passes tryCount 1, up to three attempts are made, and the
                    // third failure is reported as NetworkError.
                    if (tryCount == RETRY_LIMIT) {
                        listener?.onResult(UploadOutcome.NetworkError)
                    } else upload(url, payload, headers, tryCount + 1)
                }
                is UnknownHostException,
                is NoRouteToHostException -> {
                    // A host that cannot be resolved is reported without retrying.
                    listener?.onResult(UploadOutcome.NetworkError)
                }
                is IOException -> listener?.onResult(UploadOutcome.Failure(e))
                else -> {
                    // Only failures outside IOException reach the crash reporter. They are also
                    // reported to the listener as a Failure.
                    listener?.onResult(UploadOutcome.Failure(e))
                    crashReporter.logError(ERROR_MESSAGE, e)
                }
            }
        } finally {
            // This runs on every path, including after a nested retry has tagged and untagged the
            // thread itself, and releases this attempt's connection.
            urlConnection?.disconnect()
            // This is paired with the tagThread call at the start of this attempt.
            trafficStatTagger.untagThread(Thread.currentThread())
        }
    }

    private companion object {
        /**
         * Upload chunk size in bytes, and also the threshold for single-write uploads.
         */
        const val PACKET_SIZE: Int = 4096
        const val TIMEOUT: Int = 60000
        const val POST: String = "POST"
        const val ERROR_MESSAGE: String = "Upload failed due to an unhandled error"
        /**
         * This is compared with == against tryCount, which is incremented on each retry.
         */
        const val RETRY_LIMIT: Int = 3
    }
}
