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
}
