/*
 * Holds what every UDP sender shares: the test, the connected channel, the session id stamped on
 * packets, the listeners, and the packet gap derived from the target rate.
 */
package com.raltatia;

import java.nio.channels.DatagramChannel;

public abstract class UdpSenderBase {
    public final UdpTestConfig config;
    public final DatagramChannel channel;
    public final byte[] sessionId;
    public final UdpTestListener listener;
    public final ErrorReporter errorReporter;
    /** Gap between packets for the target rate: e.g. 100 bytes at 8 kbps (8 bits/ms) is 100 ms. */
    public final int intervalMillis;

    public UdpSenderBase(UdpTestConfig config, DatagramChannel channel, byte[] sessionId,
                         UdpTestListener listener, ErrorReporter errorReporter) {
        this.config = config;
        this.channel = channel;
        this.sessionId = sessionId;
        this.listener = listener;
        this.errorReporter = errorReporter;
        // Integer division truncates, e.g. 100 bytes at 3 kbps gives 800 / 3 = 266 ms. A rate of
        // zero or less gives 0.
        this.intervalMillis = config.getTargetSendRateKbps() > 0
                ? config.packetSize * 8 / config.getTargetSendRateKbps() : 0;
    }
}
