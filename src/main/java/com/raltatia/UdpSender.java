/*
 * Sends a fixed number of UDP test packets at timed intervals through a connected datagram
 * channel. SendLoop sends one packet per run and reschedules itself on the executor until the
 * count is reached. It then reports all successfully sent packets to the completion listener and
 * cancels the future field, which must be set before the last send. Each packet carries the
 * session id, sequence number, timing values and flag in a big-endian header, followed by random
 * padding. Failed or skipped sends still reach onPacketSent, but as null, and are left out of the
 * result list.
 */
package com.raltatia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class UdpSender extends UdpSenderBase {

    /**
     * Cancelled by SendLoop after the final packet; nothing in this class assigns it.
     */
    public ScheduledFuture<?> future;

    public UdpSender(@NonNull UdpTestConfig config, @NonNull DatagramChannel datagramChannel, byte[] sessionId,
              UdpTestListener listener, @Nullable ErrorReporter errorReporter) {
        super(config, datagramChannel, sessionId, listener, errorReporter);
    }

    public class SendLoop implements Runnable {
        public final ArrayList<UdpPacket> results;
        public ScheduledExecutorService executor;
        /**
         * Index of the next packet to send, which is also the sequence number written into its
         * header.
         */
        public int sentCount = 0;
        public int count;
        /**
         * Wall-clock start in milliseconds, set on the first run; 0 means the loop has not started
         * yet.
         */
        public AtomicLong startTime = new AtomicLong(0);
        public SendCallback callback;
        public long startNanos;

        public SendLoop(ScheduledExecutorService executorService, int pings, SendCallback callback, long startNanos) {
            this.executor = executorService;
            this.count = pings;
            this.callback = callback;
            results = new ArrayList<>(pings);
            this.startNanos = startNanos;
        }

        @Override
        public void run() {

            if (startTime.get() == 0) {
                startTime.set(System.currentTimeMillis());
            }

            // Example: with a start of 1000 ms and a 20 ms interval, packet 3 is due at 1060, so a
            // run at 1065 gives lateMs 5.
            long scheduledMs = expectedTime(sentCount);
            long nowMs = System.currentTimeMillis();
            // how late this send is compared to its scheduled time
            long lateMs = nowMs - scheduledMs;

            UdpSenderBase sender = UdpSender.this;
            int packetSize = sender.config.packetSize;
            // sendTime is wall-clock milliseconds converted to nanoseconds, so it has only
            // millisecond resolution, while the elapsed value comes from NanoClock relative to
            // startNanos.
            long sentTimeNanos = TimeUnit.NANOSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            long elapsedMicros = TimeUnit.MICROSECONDS.convert(NanoClock.elapsedNanos() - startNanos,
                    TimeUnit.NANOSECONDS);
            UdpPacket data = new UdpPacket(packetSize);
            data.testId = sender.sessionId;
            data.sequenceNumber = sentCount;
            data.echoSequenceNumber = 0;
            data.elapsedSendTimeMicros = elapsedMicros;
            data.sendTime = sentTimeNanos;
            data.echoFactor = sender.config.packetFlag;
            DatagramPacket packet = new DatagramPacket(new byte[packetSize], packetSize);
            // Header order here is the wire format: session id, 2-byte sequence, 2-byte echo sequence,
            // two 8-byte longs, 1-byte flag.
            ByteBuffer buffer = ByteBuffer.allocate(data.payloadLength).order(ByteOrder.BIG_ENDIAN);
            buffer.put(data.testId);
            // Cast to short, so sequence numbers past 32767 wrap to negative values on the wire.
            buffer.putShort((short) data.sequenceNumber);
            buffer.putShort((short) data.echoSequenceNumber);
            buffer.putLong(data.elapsedSendTimeMicros);
            buffer.putLong(data.sendTime);
            buffer.put((byte) data.echoFactor);
            // the rest of the packet is filled with random padding
            byte[] padding = new byte[buffer.remaining()];
            UdpPacket.random.nextBytes(padding);
            buffer.put(padding);
            // setData replaces the packetSize buffer and its length, so the number of bytes sent
            // follows payloadLength.
            packet.setData(buffer.array());
            try {
                // A channel that is not connected, or has no remote address, skips the send and
                // records the packet as null.
                if (sender.channel.isConnected() && sender.channel.socket().getInetAddress() != null) {
                    sender.channel.socket().send(packet);
                } else {
                    data = null;
                }
            } catch (IOException | NullPointerException e) {
                // I/O errors and null pointer exceptions go only to the test listener; any other
                // exception is also passed to the error reporter below.
                UdpTestListener errorListener = sender.listener;
                if (errorListener != null) {
                    errorListener.onError(e);
                }
                data = null;
            } catch (Exception e) {
                ErrorReporter reporter = sender.errorReporter;
                if (reporter != null) {
                    reporter.reportError(e);
                }
                UdpTestListener errorListener = sender.listener;
                if (errorListener != null) {
                    errorListener.onError(e);
                }
                data = null;
            }
            if (data != null) {
                results.add(data);
            }

            // Called for every attempt, with null for skipped or failed sends.
            listener.onPacketSent(data);

            // Failed sends are counted as well, so the loop always ends after count runs.
            sentCount++;
            if (sentCount >= count) {

                // callback has to be an ObserverAdapter or this cast throws; completion is
                // reported to the listener of its source.
                UdpTestListener completionListener = ((ObserverAdapter) callback).source.listener;
                if (completionListener != null) {
                    completionListener.onAllPacketsSent(results);
                }
                // cancel(false) lets a run that is already executing finish without being
                // interrupted.
                future.cancel(false);
            } else {
                long nextScheduledMs = expectedTime(sentCount);
                long nextStart = 0;
                if (config.compensateLateness) {
                    // Subtracts this run's lateness: at 1065, 5 ms late, with the next send due at
                    // 1080, the delay is 1080-5-1065 = 10 ms. A negative delay makes the executor
                    // run the task at once.
                    nextStart = nextScheduledMs - lateMs - nowMs;
                } else {

                    // Without compensation, the delay is the time left until the next slot,
                    // floored at 0; with the next send due at 1080 and the current time 1065, that
                    // gives 15 ms.
                    long waitingStart = nextScheduledMs - nowMs;
                    if (waitingStart > 0) {
                        nextStart = waitingStart;
                    }
                }

                executor.schedule(this, nextStart, TimeUnit.MILLISECONDS);
            }
        }


        public final long expectedTime(int number) {
            long start = startTime.get();
            // The cast to long makes the multiplication run in long, so large packet numbers do
            // not overflow int.
            return start + number * (long) intervalMillis;
        }
    }

    /**
     * Marker interface with no methods; SendLoop casts it to ObserverAdapter when it completes.
     */
    public interface SendCallback {}
}
