/*
 * Reads datagrams through the inherited reader and keeps reading until the inherited finished flag
 * is set.
 */
package com.raltatia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.channels.DatagramChannel;

public class UdpEchoReader extends DatagramReader {

    public UdpEchoReader(@NonNull UdpSessionConfig session, @NonNull DatagramChannel channel, UdpReaderListener statsSink, @Nullable ErrorReporter errorCallback) {
        // Passes the session, channel, stats listener and optional error reporter unchanged to the
        // parent.
        super(session, channel, statsSink, errorCallback);
    }

    @Override
    public boolean shouldContinueReading() {
        return !finished.get();
    }
}
