/*
 * Receives IP and host detection callbacks for an UploadSpeedTest. On success it copies the
 * address and hostname into the test's shared measurement result, and either outcome is logged as
 * a timed event.
 */
package com.raltatia;

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

public class IpHostListener implements IpHostCallback {
    public final UploadSpeedTest test;

    public IpHostListener(UploadSpeedTest test) {
        this.test = test;
    }

    @Override
    public void onIpHostDetected(String ipAddress, String hostname, String gatewayIp) {
        SpeedMeasurementResult result = test.measurementResult;
        result.ipAddress = ipAddress;
        result.host = hostname;
        test.logger.startSegment("IP_HOST_DETECTED", null, test.elapsedSinceStart());
    }

    @Override
    public void onIpHostError() {
        UploadSpeedTest.recordEvent(test, "IP_HOST_ERROR", null);
    }
}
