/*
 * Runs an HTTP upload throughput test on top of BaseSpeedTest. The configure methods and
 * setChunkedMode pick the connection's streaming mode, openOutputStream gets the body stream,
 * writeBody sends the payload body, and uploadLoop then writes random buffers until stopped,
 * interrupted, the duration is reached or shouldAbort fires. Throughput is recorded either from
 * bytes written in uploadLoop or, when usesTrafficMonitor() is true, from traffic counter deltas
 * in sampleThroughput, which barrierWaiter runs once startBarrier trips. Both paths write into the
 * shared measurementResult under its lock, and the path doing the recording schedules timeoutTask
 * on its first transfer.
 */
package com.raltatia;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.atomic.AtomicBoolean;

/*
    Uploads data over HTTP/HTTPS and measures the throughput.
*/
public class UploadSpeedTest extends BaseSpeedTest {

    /**
     * Selects how configureUploadRequest frames an UploadPayload: 1 sets fixed-length streaming, 0
     * sets chunked streaming with uploadChunkSize plus an explicit Content-Length, and any other
     * value leaves the connection's mode unchanged.
     */
    public final int uploadStreamMode;
    public TransferPayload payload;
    public SpeedTestConfig config;
    public Sampler sampler;
    public ServiceStateMonitor serviceStateMonitor;
    @Nullable
    public final ErrorCallback errorCallback;
    public final int uploadChunkSize;
    /**
     * Uses the same scheme as uploadStreamMode, applied by configureDownloadRequest to a
     * DownloadPayload with downloadChunkSize.
     */
    public final int downloadStreamMode;
    public final int downloadChunkSize;
    public EventLogger logger;
    /**
     * Starts false and is set to true only by uploadLoop when shouldAbort reports that the upload
     * should stop.
     */
    public AtomicBoolean abortFlag;
    /**
     * Base for elapsedSinceStart, which timestamps every logger call in this class.
     */
    public long startTime = 0;
    /**
     * Runs sampleThroughput on whichever thread executes it, but only after startBarrier trips. If
     * the wait is interrupted or the barrier breaks, the failure is logged and the interrupt flag
     * is set again so code further up the stack can still see it.
     */
    public Runnable barrierWaiter = new Runnable() {
        @Override
        public void run() {
            try {
                UploadSpeedTest.this.startBarrier.await();
                UploadSpeedTest.this.sampleThroughput();
            } catch (InterruptedException | BrokenBarrierException e) {
                logger.onFailure(e, elapsedSinceStart());
                Thread.currentThread().interrupt();
            }
        }
    };

    public UploadSpeedTest(long id, int numberOfStreams, @NonNull HttpConfig httpConfig,
                           SpeedTestConfig config, @NonNull EventLogger logger,
                           Sampler sampler,
                           ServiceStateMonitor serviceStateMonitor,
                           int uploadStreamMode, int uploadChunkSize, int downloadStreamMode, int downloadChunkSize,
                           @Nullable ErrorCallback errorCallback) {
        super(id, numberOfStreams, httpConfig);
        this.abortFlag = new AtomicBoolean(false);
        this.config = config;
        this.logger = logger;
        this.sampler = sampler;
        this.serviceStateMonitor = serviceStateMonitor;
        this.errorCallback = errorCallback;
        // The timeout task is created once here for the upload type, and uploadLoop and
        // sampleThroughput later schedule this same instance.
        timeoutTask = createTimeoutTask(TestType.UPLOAD);
        this.uploadStreamMode = uploadStreamMode;
        this.uploadChunkSize = uploadChunkSize;
        this.downloadStreamMode = downloadStreamMode;
        this.downloadChunkSize = downloadChunkSize;
    }

    /**
     * Only a StreamPayload has its response read. Any status other than HTTP_OK reads the error stream
     * instead, and the body is drained line by line. Failures are logged rather than thrown, and
     * the reader is closed in every case.
     */
    public static void readResponse(UploadSpeedTest test, TransferPayload payload, HttpURLConnection urlConnection) {
        if (payload instanceof StreamPayload) {
            BufferedReader reader = null;
            try {
                BufferedInputStream stream = urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK
                        ? new BufferedInputStream(urlConnection.getErrorStream())
                        : new BufferedInputStream(urlConnection.getInputStream());
                urlConnection.getResponseMessage();
                // InputStreamReader uses the platform default charset; the text is discarded, so
                // all that matters is reading to end of stream.
                reader = new BufferedReader(new InputStreamReader(stream));
                // Drain the response body
                while (reader.readLine() != null) {
                }
            } catch (Exception e) {
                test.logger.onFailure(e, test.elapsedSinceStart());
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Receives exceptions through the errorCallback field, which may be null.
     */
    public interface ErrorCallback {
        void onError(@NonNull Exception exception);
    }

    @VisibleForTesting
    public void configureUploadRequest(HttpURLConnection urlConnection) {
        // Only an UploadPayload is configured; any other payload type leaves the connection
        // untouched.
        if (payload instanceof UploadPayload) {
            if (this.uploadStreamMode == 1) {
                // Declares a body length of Integer.MAX_VALUE bytes, so the connection streams
                // writes up to that size instead of buffering the whole body.
                urlConnection.setFixedLengthStreamingMode(Integer.MAX_VALUE);
            }
            if (this.uploadStreamMode == 0) {
                urlConnection.setChunkedStreamingMode(this.uploadChunkSize);
                UploadPayload uploadPayload = (UploadPayload) this.payload;
                int bodySize = uploadPayload.getBody().length();
                // Both sizes are String.length() character counts, not encoded bytes. Example:
                // headers of 200 characters and a body of 1000 give 1200 + 52428800 = 52430000.
                int headerSize = uploadPayload.getHeaders().length();
                // Both payload parts plus 50 MiB of random data
                long totalContentSize = (long) (headerSize + bodySize) + 52428800;
                urlConnection.setRequestProperty("Content-Length", Long.toString(totalContentSize));
            }
        }
    }

    @VisibleForTesting
    public void configureDownloadRequest(HttpURLConnection urlConnection) {
        if (payload instanceof DownloadPayload) {
            if (this.downloadStreamMode == 1) {
                urlConnection.setFixedLengthStreamingMode(Integer.MAX_VALUE);
            }
            if (this.downloadStreamMode == 0) {
                urlConnection.setChunkedStreamingMode(this.downloadChunkSize);
                // For downloads the Content-Length is the 50 MiB constant alone; no payload parts
                // are counted.
                urlConnection.setRequestProperty("Content-Length", Long.toString(52428800L));
            }
        }
    }

    @NonNull
    @VisibleForTesting
    public DataOutputStream openOutputStream(HttpURLConnection urlConnection)
            throws IOException, IllegalArgumentException {
        // HttpURLConnection accepts streaming-mode changes only before it connects, and
        // getOutputStream connects it, so the configure methods and setChunkedMode must run before
        // this call.
        return new DataOutputStream(urlConnection.getOutputStream());
    }

    @VisibleForTesting
    public void writeBody(TransferPayload payload, DataOutputStream wr) throws IOException {
        if (payload instanceof UploadPayload) {
            UploadPayload uploadPayload = (UploadPayload) payload;
            // String.getBytes() encodes with the platform default charset; only the body is
            // written here, not the headers.
            wr.write(uploadPayload.getBody().getBytes());
        }
    }

    @VisibleForTesting
    public void setChunkedMode(HttpURLConnection urlConnection, int chunkSize) {
        // Applies the caller's chunk size only for a StreamPayload, independent of the stream-mode
        // fields.
        if (payload instanceof StreamPayload) {
            urlConnection.setChunkedStreamingMode(chunkSize);
        }
    }

    /**
     * Writes one random buffer repeatedly until interrupted, stopped, the upload duration is
     * reached or shouldAbort returns true. Each write adds to transferredBytes. The first write
     * records the start delay and, unless the traffic monitor is in use, notifies the listener and
     * schedules the timeout. Later writes record a sample at most every 30 ms, and the buffer is
     * resized from a throughput estimate read from measureResult.
     */
    @VisibleForTesting
    public void uploadLoop(DataOutputStream wr,
                           int bufSizeBytes, SpeedMeasurementResult measureResult) throws IOException {
        // bufSizeBytes is only the starting size; the loop reassigns it when the throughput tier
        // changes.
        byte[] buffer = new byte[bufSizeBytes];

        // Random bytes keep the payload from being compressed or cached along the way
        BaseSpeedTest.random.nextBytes(buffer);

        while (!Thread.currentThread().isInterrupted() &&
                !stopped) {
            wr.write(buffer);

            synchronized (this) {
                // Guarded by this object's lock, the same lock sampleThroughput holds when it
                // updates trafficBytes.
                transferredBytes += buffer.length;
            }

            // One timestamp per write serves both the start check and the 30 ms sample gap.
            long currentCompleteTime = SystemClock.elapsedRealtime();
            boolean containsEventTest;

            // The first write starts the measurement
            if (!transferStarted.getAndSet(true) && !stopped) {
                // The start delay is the gap between startTimeMs, which markStartOnce sets, and
                // the first completed write.
                measurementResult.transferStartDelayMs = currentCompleteTime - startTimeMs;
                transferStartTimeMs = currentCompleteTime;
                if (!usesTrafficMonitor()) {
                    BaseSpeedTest.TestListener testStateListener = listener;
                    if (testStateListener != null) {
                        testStateListener.onTransferStarted(measurementResult);
                    }
                    // In traffic-monitor mode, sampleThroughput does this notify-and-schedule step
                    // instead when it takes its first reading.
                    timer.schedule(timeoutTask, testDurationMs);
                }
                // The start write records no sample, so the sample lists begin with a later
                // qualifying write.
                containsEventTest = true;
            } else {
                containsEventTest = false;
            }

            // Record a sample at most every 30 ms
            if (!containsEventTest && ((currentCompleteTime - lastSampleTimeMs) > 30L) &&
                    !stopped) {
                lastSampleTimeMs = SystemClock.elapsedRealtime();

                SpeedMeasurementResult timeResult = measurementResult;
                long elapsed = currentCompleteTime - transferStartTimeMs;
                // Duration and its sample list change under the result's lock, so a reader holding
                // that lock sees them updated together.
                synchronized (timeResult) {
                    timeResult.transferDurationMs = elapsed;
                    timeResult.transferTimeSamples.add(Long.valueOf(elapsed));
                }

                SpeedMeasurementResult bytesResult = measurementResult;
                long bytes = transferredBytes;
                synchronized (bytesResult) {
                    bytesResult.transferredBytes = bytes;
                    bytesResult.transferredBytesSamples.add(Long.valueOf(bytes));
                }

                // onSampleAdded fires only after at least 1 ms of transfer, and only when written
                // bytes are the measure; in traffic mode sampleThroughput calls it instead.
                if (measurementResult.transferDurationMs >= 1L && !usesTrafficMonitor()) {
                    onSampleAdded();
                }
            }

            // Adapt the buffer size to the current throughput estimate
            if (!usesTrafficMonitor()) {
                long currentThroughputEstimate;
                // The estimate reads from measureResult, the argument, not the measurementResult
                // field that receives the samples above. With OS traffic data it uses the traffic
                // fields, otherwise the transfer fields: 10 or more samples use
                // SpeedMeasurementResult's own calculation, 4 to 9 use the overall ratio, and 50
                // ms or less, or 3 or fewer samples, give -1. The ratio is bits per millisecond,
                // for example 2,000,000 bytes over 1600 ms gives 2,000,000 * 8 / 1600 = 10000.
                if (measureResult.monitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC) {
                    if (measureResult.trafficDurationMs > 50L) {
                        if (measureResult.trafficBytesSamples.size() >= 10) {
                            currentThroughputEstimate = Math.round(SpeedMeasurementResult.calculateAverage(
                                    SpeedMeasurementResult.calculateSpeeds(measureResult.trafficBytesSamples,
                                            measureResult.trafficTimeSamples), 10) * 8.0F);
                        } else if (measureResult.trafficBytesSamples.size() > 3) {
                            currentThroughputEstimate =
                                    measureResult.trafficBytes * 8L / measureResult.trafficDurationMs;
                        } else {
                            currentThroughputEstimate = -1L;
                        }
                    } else {
                        currentThroughputEstimate = -1L;
                    }
                } else if (measureResult.transferDurationMs > 50L) {
                    if (measureResult.transferredBytesSamples.size() >= 10) {
                        currentThroughputEstimate = measureResult.calculateThroughput();
                    } else if (measureResult.transferredBytesSamples.size() > 3) {
                        currentThroughputEstimate =
                                measureResult.transferredBytes * 8L / measureResult.transferDurationMs;
                    } else {
                        currentThroughputEstimate = -1L;
                    }
                } else {
                    currentThroughputEstimate = -1L;
                }

                // Above 10000 the buffer becomes 1 MiB whatever its size. Each lower tier only
                // grows a smaller buffer, and -1 or an estimate matching no tier keeps the current
                // size, so below the top tier the buffer never shrinks. Example: an estimate of
                // 600 with a 65536-byte buffer hits the 500 tier and becomes 262144, while the
                // same estimate with a 524288-byte buffer keeps 524288.
                int allowedBufferSize = 65536;
                if (currentThroughputEstimate > 10000) {
                    allowedBufferSize = 1048576;
                } else if (currentThroughputEstimate > 1000 && bufSizeBytes < 524288) {
                    allowedBufferSize = 524288;
                } else if (currentThroughputEstimate > 500 && bufSizeBytes < 262144) {
                    allowedBufferSize = 262144;
                } else if (currentThroughputEstimate > 250 && bufSizeBytes < 131072) {
                    allowedBufferSize = 131072;
                } else if (currentThroughputEstimate > 125 && bufSizeBytes < 65536) {
                    allowedBufferSize = 65536;
                } else if (currentThroughputEstimate > 50 && bufSizeBytes < 32768) {
                    allowedBufferSize = 32768;
                } else if (currentThroughputEstimate > 10 && bufSizeBytes < 16384) {
                    allowedBufferSize = 16384;
                } else if (currentThroughputEstimate > 1 && bufSizeBytes < 8192) {
                    allowedBufferSize = 8192;
                } else {
                    allowedBufferSize = bufSizeBytes;
                }
                if (bufSizeBytes != allowedBufferSize) {
                    bufSizeBytes = allowedBufferSize;

                    // Initialize new buffer of new size and write random bytes
                    buffer = new byte[bufSizeBytes];
                    BaseSpeedTest.random.nextBytes(buffer);
                }
            }

            TestType type = TestType.UPLOAD;
            // Duration is checked before shouldAbort, so when both hold the test finishes normally
            // and abortFlag stays false.
            if (isDurationReached(type)) {
                finishTest();
                notifyFinished();
                try {
                    // Runs the timeout task immediately; an IllegalStateException from scheduling
                    // is swallowed so the loop still breaks.
                    timer.schedule(timeoutTask, 0L);
                } catch (IllegalStateException exception) {
                }
                break;
            }

            if (shouldAbort(type)) {
                abortFlag.set(true);
                break;
            }
        }
    }

    /**
     * Stops the sampler and the service monitor when present, logs a STOP segment with no
     * attributes at the current elapsed time, then returns the logger's report.
     */
    @Override
    public String stopAndGetReport() {
        if (sampler != null) {
            sampler.stop();
        }
        if (serviceStateMonitor != null) {
            serviceStateMonitor.stop();
        }
        logger.startSegment("STOP", null, elapsedSinceStart());
        return logger.getReport();
    }

    /**
     * Polls the traffic counter every 30 ms until interrupted or stopped, adding each byte delta
     * to trafficBytes. The first reading marks the traffic start, notifies the listener and
     * schedules the timeout. Each later reading records trafficDurationMs and trafficBytes with
     * their samples, and calls onSampleAdded once at least 1 ms has passed. trafficCounter is
     * created here when null, so the loop runs whether or not it was set beforehand.
     */
    public void sampleThroughput() {
        if (trafficCounter == null) {
            trafficCounter = new TrafficCounter();
        }
        TrafficSnapshot previousReading = trafficCounter.snapshot();
        // Starting at 0 makes the first pass take a reading at once, because elapsedRealtime is
        // normally well past 30.
        long previousSampleTime = 0;

        // Busy wait, sampling the traffic counters
        while (!(Thread.currentThread()).isInterrupted() && (!stopped)) {
            long currentSampleTime = SystemClock.elapsedRealtime();
            boolean containsEventTest = false;

            // Traffic measured every 30 ms
            if (currentSampleTime > 30L + previousSampleTime) {
                if (trafficCounter == null) {
                    trafficCounter = new TrafficCounter();
                }
                TrafficSnapshot currentReading = trafficCounter.snapshot();

                long previousTime = previousReading.time;
                // The delta is taken from the previous reading: snapshots of 5000 then 8000 bytes
                // add 3000 to trafficBytes. The first delta is added even though that pass records
                // no sample.
                long sampleSize = currentReading.bytes - previousReading.bytes;
                synchronized (this) {
                    this.trafficBytes += sampleSize;
                }

                // The first sample starts the measurement
                if (!trafficStarted.getAndSet(true) && !stopped) {
                    // Later samples record currentSampleTime minus this value as their traffic
                    // elapsed time.
                    trafficStartTimeMs = currentSampleTime;
                    BaseSpeedTest.TestListener testStateListener = listener;
                    if (testStateListener != null) {
                        testStateListener.onTransferStarted(measurementResult);
                    }
                    timer.schedule(timeoutTask, testDurationMs);
                    containsEventTest = true;
                }

                if (!containsEventTest) {
                    lastSampleTimeMs = SystemClock.elapsedRealtime();

                    SpeedMeasurementResult timeResult = measurementResult;
                    long elapsed = currentSampleTime - trafficStartTimeMs;
                    synchronized (timeResult) {
                        timeResult.trafficDurationMs = elapsed;
                        timeResult.trafficTimeSamples.add(Long.valueOf(elapsed));
                    }

                    SpeedMeasurementResult bytesResult = measurementResult;
                    long bytes = this.trafficBytes;
                    synchronized (bytesResult) {
                        bytesResult.trafficBytes = bytes;
                        bytesResult.trafficBytesSamples.add(Long.valueOf(bytes));
                    }

                    if (measurementResult.trafficDurationMs >= 1L) {
                        onSampleAdded();
                    }
                }

                // Both marks advance only when a reading is taken, so each delta covers exactly
                // one interval since the last reading.
                previousReading = currentReading;
                previousSampleTime = currentSampleTime;
            }
        }
    }

    /**
     * Milliseconds since startTime on the elapsedRealtime clock; every logger call in this class
     * uses it as its timestamp.
     */
    public final long elapsedSinceStart() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * startMarked flips to true atomically, so only the first call from any thread sets
     * startTimeMs and later calls leave it unchanged.
     */
    public static void markStartOnce(UploadSpeedTest test) {
        if (!test.startMarked.getAndSet(true)) {
            test.startTimeMs = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Logs a segment named by tag, with the given attributes, at the current elapsed time.
     */
    public static void recordEvent(UploadSpeedTest test, String tag, TimedEvent.Attribute[] attributes) {
        test.logger.startSegment(tag, attributes, test.elapsedSinceStart());
    }
}
