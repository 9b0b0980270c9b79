/*
 * Receives UDP datagrams on a channel in a blocking loop until the subclass says to stop,
 * timestamps each one relative to a start time from the caller, collects them and forwards them to
 * an optional listener. A single-thread scheduler runs an ExecutorShutdownTask after a timeout
 * derived from packet count, packet size and target bitrate. The finished flag blocks a start
 * while a run is active and lets onFinished fire once per run. The channel is closed when the loop
 * ends, whether it ends normally or by an error.
 */
package com.raltatia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DatagramReader {
    public DatagramChannel channel;
    public UdpSessionConfig config;
    public AtomicBoolean finished;
    @Nullable
    public ErrorReporter errorHandler;
    public UdpReaderListener listener;
    public ScheduledExecutorService executor;
    public ArrayList<UdpPacket> samples;
    public long timeoutMillis;

    public abstract boolean shouldContinueReading();

    public DatagramReader(@NonNull UdpSessionConfig config, @NonNull DatagramChannel channel, UdpReaderListener listener, @Nullable ErrorReporter errorHandler) {
        this.listener = listener;
        this.errorHandler = errorHandler;
        this.config = config;
        this.channel = channel;
        this.executor = Executors.newSingleThreadScheduledExecutor();
        // Starting as true means no run is in progress, so the first startReceiving call passes
        // its guard.
        this.finished = new AtomicBoolean(true);
        int packetCount = this.config.getPacketCount();
        long transferMs = 0;
        // With no positive target bitrate, transferMs stays 0 and the timeout is only the 5000 ms
        // margin.
        if (config.getTargetBitrate() > 0) {
            // Total bits to be sent. For example, 100 + 10 packets of 1000 bytes is 880000 bits,
            // which at 8000 bits per ms takes 110 ms. The multiply is done in int, so large values
            // can overflow before they are widened to long.
            transferMs = (packetCount + config.getAdditionalPackets()) * (config.getPacketSizeBytes() * 8);
            transferMs /= config.getTargetBitrate();
        }
        // Expected transfer time with 20% slack plus a fixed 5 second margin
        this.timeoutMillis = (long) (transferMs * 1.2f + 5000.0f);
    }

    public void startReceiving(long startNanos) {
        // A call made while a run is active returns without doing anything.
        if (this.finished.get()) {
            this.executor.schedule(new ExecutorShutdownTask(this), this.timeoutMillis, TimeUnit.MILLISECONDS);
            // Preallocates capacity for sendRounds times packetsPerRound samples; the list still
            // grows if more packets arrive.
            this.samples = new ArrayList<>(this.config.sendRounds * this.config.packetsPerRound);
            ByteBuffer buffer = ByteBuffer.allocate(this.config.bufferSize).order(ByteOrder.BIG_ENDIAN);
            // A fresh false flag marks this run as active; notifyFinished flips it so that
            // onFinished fires once.
            this.finished = new AtomicBoolean(false);
            if (this.listener != null) {
                this.listener.onStarted();
            }
            try {
                while (shouldContinueReading()) {
                    ((Buffer) buffer).clear();
                    this.channel.read(buffer);
                    UdpPacket packet = new UdpPacket(buffer);
                    // The timestamp is microseconds from startNanos, which the caller supplies on
                    // the NanoClock clock.
                    packet.elapsedReceivedTimeMicros = TimeUnit.MICROSECONDS.convert(NanoClock.elapsedNanos() - startNanos, TimeUnit.NANOSECONDS);
                    // addSample is overridable, so subclasses can filter or store packets
                    // differently.
                    addSample(packet);
                    if (this.listener != null) {
                        this.listener.onPacketReceived(packet);
                    }
                }
                // shutdownNow cancels the still pending timeout task once reading ends by itself.
                notifyFinished();
                this.executor.shutdownNow();
            } catch (IOException | NotYetConnectedException e) {
                notifyFinished();
                this.executor.shutdownNow();
                if (this.listener != null) {
                    this.listener.onError(e);
                }
            } catch (Exception e) {
                if (this.errorHandler != null) {
                    this.errorHandler.reportError(e);
                }
                notifyFinished();
                this.executor.shutdownNow();
                if (this.listener != null) {
                    this.listener.onError(e);
                }
            } finally {
                closeChannel();
            }
        }
    }

    public final void notifyFinished() {
        // getAndSet runs only when a listener exists, so any later call in the same run is a
        // no-op.
        if (this.listener != null && !this.finished.getAndSet(true)) {
            this.listener.onFinished(this.samples);
        }
    }

    public void addSample(UdpPacket packet) {
        this.samples.add(packet);
    }

    public void closeChannel() {
        if (this.channel != null) {
            try {
                // A failure in either disconnect or close is passed to the listener instead of
                // being thrown.
                this.channel.disconnect();
                this.channel.close();
            } catch (IOException e) {
                if (this.listener != null) {
                    this.listener.onError(e);
                }
            }
        }
    }
}
