/*
 * Mutable record of one network measurement, where -1 marks an unmeasured number and an empty
 * string marks unset text.
 */
package com.raltatia;

import androidx.annotation.Nullable;

public class NetworkMetrics {
    public int cellId = -1;
    public boolean cancelled = false;
    public String connectionType = "";
    public long connectDelay = -1;
    public long dnsDelay = -1;
    public long bytesTransferred = -1;
    public String errorMessage = "";
    public long firstByteDelay = -1;
    @Nullable
    public LocationInfo location = null;
    public int mcc = -1;
    public int mnc = -1;
    public long totalTime = 0;
    public String networkName = "";
    public String networkOperator = "";
    public String networkGeneration = "UNKNOWN";
    public String sessionId;
    public boolean isWifi = false;
    public long timestamp = -1;
    public String ipAddress = "";
    public String url = "";
    public long readDelay = -1;
    public int signalStrength = -1;
    public long sendDelay = -1;
    public String provider = "";
    public String videoQuality = "HD_720";
    public String serverName = "";
    public long startTime = -1;
    public int retryCount = 0;
    public long serverDelay = -1;

    public long getDownloadTime() {
        // For example, 1000 total minus send 100, server 200, DNS 50 and connect 150 gives 500;
        // each unset delay of -1 adds 1 instead.
        return this.totalTime - this.sendDelay - this.serverDelay - this.dnsDelay - this.connectDelay;
    }
}
