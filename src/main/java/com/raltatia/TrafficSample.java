/*
 * Pairs a non-null TrafficSnapshot with a timestamp in two public mutable fields.
 */
package com.raltatia;

import androidx.annotation.NonNull;

public class TrafficSample {

    public TrafficSnapshot traffic;
    public long timestamp;

    public TrafficSample(@NonNull TrafficSnapshot traffic, long timestamp) {
        this.traffic = traffic;
        this.timestamp = timestamp;
    }
}
