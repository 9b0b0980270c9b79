/*
 * Holds the channel, session, buffer, stats listener and optional error callback of a UDP
 * transfer. bitrate is computed once, from the session totals at construction, and does not change
 * afterwards.
 */
package com.raltatia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.channels.DatagramChannel;

public abstract class UdpTransfer {

    @Nullable
    public ErrorCallback errorCallback;

    public final UdpReaderListener statsSink;

    public DatagramChannel channel;
    public UdpSessionConfig session;
    public byte[] buffer;
    public double bitrate;

    public UdpTransfer(@NonNull UdpSessionConfig session,
                @NonNull DatagramChannel channel,
                byte[] buffer,
                UdpReaderListener statsSink,
                @Nullable ErrorCallback errorCallback) {

        this.channel = channel;
        this.session = session;
        this.buffer = buffer;
        this.statsSink = statsSink;
        this.errorCallback = errorCallback;
        this.bitrate = calculateBitrate(session.getDuration(),
            session.getTotalBytesReceived(),
            session.getTotalBytesSent());
    }

    /* Bitrate from the session's duration and byte counts */
    public final double calculateBitrate(int duration, int totalBytesReceived, int totalBytesSent) {
        // duration*1000 is computed in int before widening, so it is exact only up to a duration
        // of 2,147,483.
        double millis = duration * 1000;
        double totalBits = ((long) totalBytesReceived + totalBytesSent) * 8;
        // Works out to totalBits divided by duration: 10, 1,000,000 and 250,000 give 10,000,000
        // bits and a result of 1,000,000. Zero duration gives Infinity, zero bytes give 0, and
        // both zero give NaN.
        return 1000 / (millis / totalBits);
    }
}
