/*
 * One upload worker of an UploadSpeedTest. After the shared start barrier it opens a connection
 * from its TransferPayload, sets chunked mode and headers, writes the body and runs the upload
 * loop into the shared result. It then reads the response unless the test's abort flag is set. The
 * stream and connection are released in finally.
 */
package com.raltatia;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BrokenBarrierException;

public class SpeedTestThread implements Runnable {
    public final UploadSpeedTest speedTest;
    public final TransferPayload connectionConfig;
    public final SpeedMeasurementResult result;

    public SpeedTestThread(UploadSpeedTest speedTest, TransferPayload connectionConfig, SpeedMeasurementResult results) {
        this.speedTest = speedTest;
        this.connectionConfig = connectionConfig;
        this.result = results;
    }

    @Override
    public void run() {
        // The thread name tags each event from this worker, which tells parallel workers apart in
        // the log.
        TimedEvent.Attribute[] attributes = new TimedEvent.Attribute[]{new TimedEvent.Attribute("THREAD_NAME", Thread.currentThread().getName())};
        HttpURLConnection connection = null;
        DataOutputStream stream = null;

        int chunkSize;
        try {
            // Holds each worker until every barrier party arrives, so the uploads start together.
            // An interrupt or a broken barrier goes to the first catch and skips the upload.
            this.speedTest.startBarrier.await();
            UploadSpeedTest.recordEvent(this.speedTest, "THREAD_STARTED", attributes);
            connection = this.connectionConfig.openConnection();
            // Large chunks are 1048576 bytes (1 MiB), and small ones are 1024 bytes. The same size
            // sets the chunked streaming mode and the loop's write unit.
            if (this.speedTest.useLargeChunks()) {
                chunkSize = 1048576;
            } else {
                chunkSize = 1024;
            }

            this.speedTest.setChunkedMode(connection, chunkSize);
            this.speedTest.configureUploadRequest(connection);
            this.speedTest.configureDownloadRequest(connection);
            UploadSpeedTest.markStartOnce(this.speedTest);
            stream = this.speedTest.openOutputStream(connection);
            this.speedTest.writeBody(this.connectionConfig, stream);
            this.speedTest.uploadLoop(stream, chunkSize, this.result);
            // The flag belongs to the test, not to this worker. When it is set, the response is
            // skipped and the threshold event is recorded instead.
            if (this.speedTest.abortFlag.get()) {
                UploadSpeedTest.recordEvent(this.speedTest, "UPLOAD_THRESHOLD_REACHED", attributes);
            } else {
                UploadSpeedTest.readResponse(this.speedTest, this.connectionConfig, connection);
            }
        } catch (InterruptedException | BrokenBarrierException | IOException e) {
            this.speedTest.logger.onFailure(e, this.speedTest.elapsedSinceStart());
        } catch (IllegalArgumentException e) {
            this.speedTest.logger.onFailure(e, this.speedTest.elapsedSinceStart());
        } catch (Exception e) {
            if (this.speedTest.errorCallback != null) {
                this.speedTest.errorCallback.onError(e);
            }

            this.speedTest.logger.onFailure(e, this.speedTest.elapsedSinceStart());
        } finally {
            IoUtils.closeQuietly(stream);
            if (connection != null) {
                connection.disconnect();
            }

        }

        UploadSpeedTest.recordEvent(this.speedTest, "THREAD_FINISHED", attributes);
        // Finishing runs on a new timer thread so this worker returns without waiting for the test
        // to wrap up; the timer ends its thread once that has run.
        if (this.speedTest.abortFlag.get()) {
            // Each worker that sees the flag schedules its own finishTest call.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SpeedTestThread.this.speedTest.finishTest(BaseSpeedTest.TestType.UPLOAD);
                    timer.cancel();
                }
            }, 0L);
        }

    }
}
