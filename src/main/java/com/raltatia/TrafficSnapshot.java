package com.raltatia;

import android.os.SystemClock;

/** The app's cumulative received and sent bytes at one moment (elapsed-realtime ms). */
public class TrafficSnapshot {
    public final long rx;
    public final long tx;
    public final long bytes;
    public final long time;

    public TrafficSnapshot(long rx, long tx) {
        this.rx = rx;
        this.tx = tx;
        this.bytes = rx + tx;
        this.time = SystemClock.elapsedRealtime();
    }
}
