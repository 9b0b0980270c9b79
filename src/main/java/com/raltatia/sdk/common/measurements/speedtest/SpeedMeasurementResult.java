package com.raltatia.sdk.common.measurements.speedtest;

import androidx.annotation.Nullable;

import com.raltatia.TestServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What one speed test measured: bytes and elapsed ms sampled during the transfer (counted by the
 * app, or by the OS traffic counters), and per server the latencies of a latency test.
 * Throughput is in kbit/s (bytes * 8 / ms).
 */
public class SpeedMeasurementResult {

    public enum MonitorType {OS_TRAFFIC, APP_TRANSFER}

    /** One server's latencies (ms) in a latency test. */
    public static class Kind {
        public final TestServer server;
        public final List<Float> latencies = new CopyOnWriteArrayList<>();
        @Nullable
        public String ipAddress;

        public Kind(TestServer server) {
            this.server = server;
        }
    }

    public final int networkType;
    public final int networkTypeAtEnd;
    public final ArrayList<Kind> results;
    @Nullable
    public String resultLabel;
    public MonitorType monitorType = MonitorType.APP_TRANSFER;
    public long transferStartDelayMs;
    public long transferDurationMs;
    public long transferredBytes;
    public long trafficDurationMs;
    public long trafficBytes;
    public final List<Long> transferTimeSamples = new CopyOnWriteArrayList<>();
    public final List<Long> transferredBytesSamples = new CopyOnWriteArrayList<>();
    public final List<Long> trafficTimeSamples = new CopyOnWriteArrayList<>();
    public final List<Long> trafficBytesSamples = new CopyOnWriteArrayList<>();
    @Nullable
    public String ipAddress;
    @Nullable
    public String host;

    public SpeedMeasurementResult(int networkType, int networkTypeAtEnd, ArrayList<Kind> results) {
        this.networkType = networkType;
        this.networkTypeAtEnd = networkTypeAtEnd;
        this.results = results;
    }

    /** Mean speed over the last 10 sampled intervals, in kbit/s. */
    public long calculateThroughput() {
        return Math.round(calculateAverage(calculateSpeeds(transferredBytesSamples, transferTimeSamples), 10) * 8.0F);
    }

    /** Overall bytes * 8 / ms of the counted transfer, -1 before any duration. */
    public long averageThroughput() {
        if (monitorType == MonitorType.OS_TRAFFIC) {
            return trafficDurationMs > 0 ? trafficBytes * 8L / trafficDurationMs : -1L;
        }
        return transferDurationMs > 0 ? transferredBytes * 8L / transferDurationMs : -1L;
    }

    /** The p-th percentile (nearest rank) of the values, null when there are none. */
    @Nullable
    public static Float percentile(@Nullable List<Float> values, int p) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        List<Float> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int rank = (int) Math.ceil(p / 100.0 * sorted.size());
        return sorted.get(Math.max(0, rank - 1));
    }

    /** Mean of the last n values (all if fewer), 0 when empty. */
    public static float calculateAverage(List<Float> values, int n) {
        if (values.isEmpty()) {
            return 0f;
        }
        int from = Math.max(0, values.size() - n);
        float sum = 0f;
        for (int i = from; i < values.size(); i++) {
            sum += values.get(i);
        }
        return sum / (values.size() - from);
    }

    /** Bytes per ms between consecutive samples; intervals of 0 ms are skipped. */
    public static List<Float> calculateSpeeds(List<Long> bytes, List<Long> times) {
        List<Long> b = new ArrayList<>(bytes);
        List<Long> t = new ArrayList<>(times);
        List<Float> speeds = new ArrayList<>();
        for (int i = 1; i < Math.min(b.size(), t.size()); i++) {
            long dt = t.get(i) - t.get(i - 1);
            if (dt > 0) {
                speeds.add((b.get(i) - b.get(i - 1)) / (float) dt);
            }
        }
        return speeds;
    }
}
