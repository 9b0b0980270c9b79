/*
 * Copies the detected IP and host into the owner's measurement result and logs a segment timed
 * from the owner's start; detection errors become an event.
 */
package com.raltatia;

import android.os.SystemClock;

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

/**
 * Forwards host detection results (as an IpHostCallback) into the owning UploadSpeedTest.
 */
public class IpHostDetectionListener implements IpHostCallback {

    public final UploadSpeedTest owner;

    public IpHostDetectionListener(UploadSpeedTest speedTestTask) {
        this.owner = speedTestTask;
    }

    @Override
    public void onIpHostDetected(String ip, String host, String details) {
        SpeedMeasurementResult result = this.owner.measurementResult;
        result.ipAddress = ip;
        result.host = host;
        // The offset uses elapsedRealtime minus owner.startTime, and the details argument is not
        // used.
        this.owner.logger.startSegment("IP_HOST_DETECTED", null, SystemClock.elapsedRealtime() - this.owner.startTime);
    }

    @Override
    public void onIpHostError() {
        UploadSpeedTest.recordEvent(this.owner, "IP_HOST_ERROR", null);
    }
}
