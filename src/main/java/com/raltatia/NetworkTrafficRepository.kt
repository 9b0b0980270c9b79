package com.raltatia

import android.net.TrafficStats

/** The device's traffic counted from the last [reset] (when no task runs, and after a network-intensive task). */
class NetworkTrafficRepository {
    @Volatile
    var bytesAtReset: Long = totalBytes()
        private set

    fun reset() {
        bytesAtReset = totalBytes()
    }

    private fun totalBytes(): Long = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
}
