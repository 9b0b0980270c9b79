package com.raltatia

import org.json.JSONArray
import org.json.JSONObject

/** Samples the device's traffic counters every [intervalMs] on its thread while a video test runs. */
class TrafficStatsMonitor(
    val reader: DataUsageProvider,
    val listener: TrafficStatsListener,
    val intervalMs: Long
) {
    @JvmField
    var thread: Thread? = null
}

/** Reads the counters until its thread is interrupted, passing each change on. */
class TrafficStatsRunnable(private val monitor: TrafficStatsMonitor) : Runnable {
    override fun run() {
        var last = monitor.reader.getTotalBytes()
        try {
            while (!Thread.currentThread().isInterrupted) {
                Thread.sleep(monitor.intervalMs)
                val total = monitor.reader.getTotalBytes()
                if (total != last) {
                    monitor.listener.onTraffic(total - last)
                    last = total
                }
            }
        } catch (e: InterruptedException) {
            // test over
        }
    }
}

/** Keeps the traffic samples in the test's result as a JSON list of {TIME, BYTES}. */
class TrafficStatsListener(private val player: VideoPlayer) {
    private val events = JSONArray()

    @Synchronized
    fun onTraffic(bytes: Long) {
        events.put(JSONObject().put("TIME", VideoPlayer.now() - player.startTime).put("BYTES", bytes))
        player.result.trafficEvents = events.toString()
    }
}
