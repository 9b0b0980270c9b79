package com.raltatia.sdk.common.measurements.speedtest;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.raltatia.HttpConfig;
import com.raltatia.TrafficCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A multi-stream HTTP transfer test: the streams start together at a barrier, the first byte
 * starts a timer for the test's duration, and samples of bytes and elapsed time are taken about
 * every 30 ms. The test ends at the duration, on abort, or when every stream has ended.
 */
public abstract class BaseSpeedTest {

    public static final Random random = new Random();

    public enum TestType {DOWNLOAD, UPLOAD}

    public interface TestListener {
        void onTransferStarted(SpeedMeasurementResult result);
    }

    public interface Callback {
        void onStageStart(@Nullable SpeedMeasurementResult result);

        void onStageUpdate(@Nullable SpeedMeasurementResult result);

        void onStageEnd(@Nullable SpeedMeasurementResult result);

        void onError(Exception error);
    }

    public final long id;
    public final int streams;
    public final HttpConfig httpConfig;
    public TimerTask timeoutTask;
    public final Timer timer = new Timer("SpeedTestTimer", true);
    public CyclicBarrier startBarrier;
    public volatile boolean stopped;
    public long transferredBytes;
    public long trafficBytes;
    public final AtomicBoolean transferStarted = new AtomicBoolean(false);
    public final AtomicBoolean trafficStarted = new AtomicBoolean(false);
    public final AtomicBoolean startMarked = new AtomicBoolean(false);
    public SpeedMeasurementResult measurementResult;
    public long startTimeMs;
    public long transferStartTimeMs;
    public long trafficStartTimeMs;
    public long lastSampleTimeMs;
    /** How long the transfer is measured once its first byte has moved. */
    public long testDurationMs;
    /** Bytes after which the test stops early (0: no limit). */
    public long maxTransferBytes;
    @Nullable
    public TrafficCounter trafficCounter;
    @Nullable
    public TestListener listener;
    @Nullable
    public Callback callback;
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final AtomicBoolean notified = new AtomicBoolean(false);
    private final CountDownLatch done = new CountDownLatch(1);

    public BaseSpeedTest(long id, int streams, HttpConfig httpConfig) {
        this.id = id;
        this.streams = streams;
        this.httpConfig = httpConfig;
    }

    /**
     * Runs the workers (the streams, plus a traffic sampler if one is used) on their own threads,
     * released together by the start barrier. When all of them have ended, the test ends.
     */
    public void start(SpeedMeasurementResult result, List<Runnable> workers, final TestType type) {
        measurementResult = result;
        startBarrier = new CyclicBarrier(workers.size());
        startTimeMs = SystemClock.elapsedRealtime();
        if (callback != null) {
            callback.onStageStart(result);
        }
        final List<Thread> threads = new ArrayList<>();
        for (Runnable worker : workers) {
            Thread thread = new Thread(worker, "SpeedTest-" + id + "-" + threads.size());
            threads.add(thread);
            thread.start();
        }
        new Thread(() -> {
            for (Thread thread : threads) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            finishTest(type);
        }, "SpeedTest-" + id + "-join").start();
    }

    /** Blocks until the test has ended, at most the given time; true if it ended. */
    public boolean awaitFinished(long timeoutMs) throws InterruptedException {
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public TimerTask createTimeoutTask(final TestType type) {
        return new TimerTask() {
            @Override
            public void run() {
                finishTest(type);
            }
        };
    }

    public boolean usesTrafficMonitor() {
        return measurementResult != null
                && measurementResult.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC;
    }

    public void onSampleAdded() {
        if (callback != null) {
            callback.onStageUpdate(measurementResult);
        }
    }

    public boolean isDurationReached(TestType type) {
        long elapsed = usesTrafficMonitor() ? measurementResult.trafficDurationMs : measurementResult.transferDurationMs;
        return elapsed >= testDurationMs;
    }

    public boolean shouldAbort(TestType type) {
        return maxTransferBytes > 0 && transferredBytes >= maxTransferBytes;
    }

    public boolean useLargeChunks() {
        return httpConfig.largeChunks;
    }

    /** Stops the streams and closes the result: last sample of bytes and duration. Runs once. */
    public void finishTest() {
        stopped = true;
        if (finished.getAndSet(true) || measurementResult == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        synchronized (measurementResult) {
            if (transferStarted.get()) {
                measurementResult.transferDurationMs = Math.max(measurementResult.transferDurationMs, now - transferStartTimeMs);
                measurementResult.transferredBytes = transferredBytes;
            }
            if (trafficStarted.get()) {
                measurementResult.trafficDurationMs = Math.max(measurementResult.trafficDurationMs, now - trafficStartTimeMs);
                measurementResult.trafficBytes = trafficBytes;
            }
        }
    }

    public void finishTest(TestType type) {
        finishTest();
        notifyFinished();
    }

    /** Reports the end once: the callback's stage end, then anyone waiting in awaitFinished. */
    public void notifyFinished() {
        if (notified.getAndSet(true)) {
            return;
        }
        timer.cancel();
        if (callback != null) {
            callback.onStageEnd(measurementResult);
        }
        done.countDown();
    }

    /** Ends the sampling of the test and returns its event report. */
    public abstract String stopAndGetReport();
}
