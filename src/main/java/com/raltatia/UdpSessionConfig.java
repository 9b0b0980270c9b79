package com.raltatia;

/**
 * What the UDP reader needs of a run: packets expected, rate (kbps = bits per ms) and buffer.
 */
public class UdpSessionConfig {
    public final int packetCount;
    public final int additionalPackets;
    public final int packetSizeBytes;
    public final int targetBitrate;
    public int sendRounds = 1;
    public int packetsPerRound;
    public int bufferSize;

    public UdpSessionConfig(int packetCount, int additionalPackets, int packetSizeBytes, int targetBitrate) {
        this.packetCount = packetCount;
        this.additionalPackets = additionalPackets;
        this.packetSizeBytes = packetSizeBytes;
        this.targetBitrate = targetBitrate;
        this.packetsPerRound = packetCount + additionalPackets;
        this.bufferSize = packetSizeBytes;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public int getAdditionalPackets() {
        return additionalPackets;
    }

    public int getPacketSizeBytes() {
        return packetSizeBytes;
    }

    public int getTargetBitrate() {
        return targetBitrate;
    }

    /** Seconds the expected packets take at the target rate (as DatagramReader reckons it); 0 with no rate. */
    public int getDuration() {
        return targetBitrate > 0 ? (packetCount + additionalPackets) * packetSizeBytes * 8 / targetBitrate / 1000 : 0;
    }

    /** Bytes of the packets expected back in a round. */
    public int getTotalBytesReceived() {
        return packetsPerRound * packetSizeBytes;
    }

    /** Bytes of the packets sent in a round. */
    public int getTotalBytesSent() {
        return packetCount * packetSizeBytes;
    }
}
