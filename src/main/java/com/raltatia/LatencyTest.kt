/*
 * Runs the latency stage on a background thread. For each ping server it resolves the host's IP,
 * times HEAD requests and keeps the latencies in that server's Kind. It reports after each server
 * through the callback and listener. stop sets a flag that is checked between servers, requests
 * and retries, and the stage still closes with onStageEnd and onTestFinished.
 */
package com.raltatia

import android.content.Context
import android.os.SystemClock
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.common.measurements.speedtest.SpeedTest
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import kotlin.concurrent.thread

/**
 * Measures the round trip to each ping server: pingCount HEAD requests over one kept-alive HTTP
 * connection, the first (which also opens the connection) not counted. A request that fails or
 * times out is retried up to pingRetries times, then counts as lost. Latencies are in ms.
 */
class LatencyTest(private val config: SpeedTestConfig) : SpeedTest {
    private var speedListener: SpeedTest.Listener? = null
    private var callback: BaseSpeedTest.Callback? = null

    /**
     * Written by stop on the caller's thread and read on the test thread, hence volatile.
     */
    @Volatile
    private var stopped = false

    override fun getListener() = speedListener
    override fun setListener(listener: SpeedTest.Listener?) {
        speedListener = listener
    }

    override fun setCallback(callback: BaseSpeedTest.Callback?) {
        this.callback = callback
    }

    /**
     * Returns at once, and all work and every callback happen on the new thread. When no result is
     * passed, a fresh one is made, which the caller sees only through the callbacks.
     */
    override fun run(context: Context, result: SpeedMeasurementResult?) {
        val measurement = result ?: SpeedMeasurementResult(0, 0, ArrayList())
        thread(name = "LatencyTest") {
            callback?.onStageStart(measurement)
            for (server in config.pingServers.orEmpty()) {
                if (stopped) break
                val kind = SpeedMeasurementResult.Kind(server)
                measurement.results.add(kind)
                try {
                    // A failed lookup is reported, but the server is still pinged and its
                    // ipAddress stays unset.
                    kind.ipAddress = InetAddress.getByName(URL(server.endpoint).host).hostAddress
                } catch (e: Exception) {
                    callback?.onError(e)
                }
                // i runs from 0 to mPingCount inclusive. With mPingCount 10 that is 11 requests:
                // the first, which pays for opening the connection, is dropped, so at most 10
                // latencies are kept and lost pings add none.
                for (i in 0..config.mPingCount) {
                    if (stopped) break
                    val rtt = ping(server.endpoint)
                    if (i > 0 && rtt != null) kind.latencies.add(rtt)
                    if (config.mPingDelay > 0) SystemClock.sleep(config.mPingDelay.toLong())
                }
                callback?.onStageUpdate(measurement)
                speedListener?.onResult(measurement)
            }
            callback?.onStageEnd(measurement)
            speedListener?.onTestFinished()
        }
    }

    /**
     * Times from just before responseCode, which sends the request, to its return: 12_500_000 ns
     * gives 12.5 ms. With mPingRetries 1 there are at most two attempts.
     */
    private fun ping(url: String): Float? {
        repeat(config.mPingRetries + 1) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "HEAD"
                connection.connectTimeout = config.mPingTimeout
                connection.readTimeout = config.mPingTimeout
                val start = System.nanoTime()
                connection.responseCode
                val rtt = (System.nanoTime() - start) / 1e6f
                // For error statuses inputStream throws, so the error stream is closed instead.
                try { connection.inputStream.close() } catch (e: Exception) { connection.errorStream?.close() }
                return rtt
            } catch (e: Exception) {
                if (stopped) return null
            }
        }
        return null
    }

    override fun stop() {
        stopped = true
    }
}
