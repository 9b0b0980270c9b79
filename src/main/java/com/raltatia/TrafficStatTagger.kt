package com.raltatia

import android.net.TrafficStats

/** Tags a thread's sockets so the SDK's own traffic is told apart in the platform's traffic stats. */
class TrafficStatTagger {
    fun tagThread(thread: Thread) {
        if (thread === Thread.currentThread()) TrafficStats.setThreadStatsTag(TAG)
    }

    fun untagThread(thread: Thread) {
        if (thread === Thread.currentThread()) TrafficStats.clearThreadStatsTag()
    }

    private companion object {
        const val TAG = 0x5241
    }
}
