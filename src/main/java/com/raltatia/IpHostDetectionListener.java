package com.raltatia;

import android.os.SystemClock;

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

/**
 * Forwards host detection results from IpHostListener into the owning SpeedTestTask.
 */
public class IpHostDetectionListener implements IpHostListener {

    public final SpeedTestTask owner;

    public IpHostDetectionListener(SpeedTestTask speedTestTask) {
        this.owner = speedTestTask;
    }

    @Override
    public void onHostDetected(String ip, String host, String details) {
        SpeedMeasurementResult result = this.owner.result;
        result.ipAddress = ip;
        result.host = host;
        // The event time is measured in milliseconds since the task started, using the elapsed
        // realtime clock.
        this.owner.eventListener.onEvent("IP_HOST_DETECTED", null, SystemClock.elapsedRealtime() - this.owner.startElapsedRealtime);
    }

    @Override
    public void onHostError() {
        SpeedTestTask.reportEvent(this.owner, "IP_HOST_ERROR", null);
    }
}
