/*
 * Runs a timed multi-stream download test on top of BaseSpeedTest, whose shared fields (stopped,
 * startTimeMs, transferredBytes, measurementResult, timer) every worker reads and writes.
 * workers() builds one Runnable per stream, and each runs download(). The first byte from any
 * stream fixes the time to first byte and starts the duration timer; later reads add byte and time
 * samples. stopAndGetReport() sets stopped, which every read loop checks, then returns the event
 * log's report.
 */
package com.raltatia;

import android.os.SystemClock;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads over HTTP on several streams at once and measures the throughput: the first byte
 * gives the time to first byte and starts the duration timer; bytes are counted as they arrive.
 */
public class DownloadSpeedTest extends BaseSpeedTest {
    public final List<TransferPayload> payloads;
    public final EventLogger logger;

    public DownloadSpeedTest(long id, int streams, HttpConfig httpConfig, List<TransferPayload> payloads,
                             long durationMs, EventLogger logger) {
        super(id, streams, httpConfig);
        this.payloads = payloads;
        this.testDurationMs = durationMs;
        this.logger = logger;
        // The timeout task is only created here; onBytes schedules it at the first byte, so the
        // test's duration counts from the first byte, not from construction.
        this.timeoutTask = createTimeoutTask(TestType.DOWNLOAD);
    }

    /** One worker per stream, the payloads taken in turn. */
    public List<Runnable> workers() {
        List<Runnable> workers = new ArrayList<>();
        for (int i = 0; i < streams; i++) {
            // Payloads are reused round-robin: with 4 streams and 3 payloads, the streams get
            // payloads 0, 1, 2 and 0.
            final TransferPayload payload = payloads.get(i % payloads.size());
            workers.add(() -> download(payload));
        }
        return workers;
    }

    public void download(TransferPayload payload) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // Each stream blocks on startBarrier before opening its connection, so no stream
            // connects until the barrier releases it.
            startBarrier.await();
            connection = payload.openConnection();
            in = connection.getInputStream();
            byte[] buffer = new byte[useLargeChunks() ? 1048576 : 65536];
            int read;
            // The loop ends on end of stream, or when stopped is seen before the next read.
            while (!stopped && (read = in.read(buffer)) != -1) {
                onBytes(read);
                // Any stream can reach the duration first; that stream calls finishTest and leaves
                // its own loop.
                if (isDurationReached(TestType.DOWNLOAD)) {
                    finishTest(TestType.DOWNLOAD);
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions that arrive after stopped is set are dropped. Otherwise the failure is
            // logged with the milliseconds since the test started and passed to the callback, if
            // one is set.
            if (!stopped) {
                logger.onFailure(e, SystemClock.elapsedRealtime() - startTimeMs);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        } finally {
            // Runs on every exit, including a failure at the barrier, where in and connection are
            // still null.
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void onBytes(int read) {
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            transferredBytes += read;
        }
        // getAndSet makes exactly one call across all streams take this branch. For example, with
        // startTimeMs 1000 and first bytes at 1250, the time to first byte is 250 ms.
        if (!transferStarted.getAndSet(true)) {
            measurementResult.transferStartDelayMs = now - startTimeMs;
            transferStartTimeMs = now;
            lastSampleTimeMs = now;
            try {
                timer.schedule(timeoutTask, testDurationMs);
            } catch (IllegalStateException alreadyEnded) {
                // the test ended before this stream's first byte
            }
            if (listener != null) {
                listener.onTransferStarted(measurementResult);
            }
        } else if (now - lastSampleTimeMs > 30L) {
            lastSampleTimeMs = now;
            long elapsed = now - transferStartTimeMs;
            long bytes = transferredBytes;
            // The duration, byte count and both sample lists change together under this lock, so
            // the kth time sample and the kth byte sample stay paired.
            synchronized (measurementResult) {
                measurementResult.transferDurationMs = elapsed;
                measurementResult.transferTimeSamples.add(elapsed);
                measurementResult.transferredBytes = bytes;
                measurementResult.transferredBytesSamples.add(bytes);
            }
            onSampleAdded();
        }
    }

    @Override
    public String stopAndGetReport() {
        // stopped is set first, so each read loop exits at its next check and its closing errors
        // are not reported.
        stopped = true;
        logger.startSegment("STOP", null, SystemClock.elapsedRealtime() - startTimeMs);
        return logger.getReport();
    }
}
