/*
 * Reads the cumulative received and transmitted byte counts for this app's uid from TrafficStats
 * and returns them together as a TrafficSnapshot.
 */
package com.raltatia;

import android.net.TrafficStats;
import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrafficCounter {

    /**
     * Captured once, when the counter is built.
     */
    public final int uid = Process.myUid();
    public AtomicBoolean running;

    public TrafficCounter() {
    }

    public TrafficSnapshot snapshot() {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        return new TrafficSnapshot(rx, tx);
    }
}
