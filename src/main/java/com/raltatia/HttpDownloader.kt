/*
 * Downloads a URL into memory. The listener hears progress as each chunk arrives and then exactly
 * one result: NotModified, Success with the bytes, Failure for any other status, or Error for an
 * I/O exception.
 */
package com.raltatia

import com.raltatia.sdk.domain.network.Downloader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** [Downloader] over HttpURLConnection: GET with the headers after [download]'s delay (ms). */
class HttpDownloader : Downloader {
    @Volatile
    private var listener: Downloader.OnDownloadProgressListener? = null

    override fun setProgressListener(listener: Downloader.OnDownloadProgressListener?) {
        this.listener = listener
    }

    override fun download(url: String, headers: Map<String, String>, delay: Int) {
        // The listener is read once: with none set, no connection is made. A listener replaced
        // during the download still leaves this download reporting to the old one.
        val listener = listener ?: return
        val result = try {
            // The delay is in milliseconds. An InterruptedException from the sleep is not an
            // IOException, so it propagates and no result is sent.
            if (delay > 0) Thread.sleep(delay.toLong())
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
                // Reading responseCode sends the request. 304 gives NotModified, any 2xx reads the
                // body, and a 404 gives Failure("HTTP 404 from " + url).
                when (val code = connection.responseCode) {
                    HttpURLConnection.HTTP_NOT_MODIFIED -> DownloadResult.NotModified
                    in 200..299 -> DownloadResult.Success(read(connection, listener))
                    else -> DownloadResult.Failure(IOException("HTTP $code from $url"))
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            DownloadResult.Error
        }
        listener.onDownloadResult(result)
    }

    private fun read(connection: HttpURLConnection, listener: Downloader.OnDownloadProgressListener): ByteArray {
        // contentLength is -1 when the server gives no length, and it is passed to the listener as
        // is.
        val size = connection.contentLength
        val out = ByteArrayOutputStream()
        connection.inputStream.use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                // Reports the total bytes so far after each chunk: with 20000 bytes, the calls
                // report 8192, 16384 and 20000.
                listener.onDownloadProgress(out.size(), size)
            }
        }
        return out.toByteArray()
    }

    private companion object {
        /**
         * Applies to both the connect timeout and each read.
         */
        const val TIMEOUT_MS = 30000
    }
}
