package com.raltatia;

import androidx.annotation.VisibleForTesting;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

/**
 * UDP packet payload.<br/>
 * <br/>
 * When read from a buffer the payload looks as follows:<br/>
 * <ul><li>0-3 TestId (array of bytes)</li>
 * <li>4-5 short is a sequence number</li>
 * <li>6-7 short is an echo sequence number</li>
 * <li>8-15 long is a packet elapsed send time</li>
 * <li>16-23 long is a packet send time</li>
 * <li>24 byte is an echo factor</li></ul>
 */
public class UdpPacket {

  public static Random random = new Random();
  public int payloadLength;
  public int echoFactor = 1;
  public byte[] testId = new byte[4];
  public int sequenceNumber;
  public int echoSequenceNumber;
  public long elapsedSendTimeMicros;
  public long sendTime;
  /**
   * Not read from the payload; stays 0 unless assigned.
   */
  public long elapsedReceivedTimeMicros;

  /**
   * Creates packet with given payload length
   *
   * @param length packet length
   */
  public UdpPacket(int length) {
    payloadLength = length;
  }

  /**
   * Deserialize packet from bytebuffer
   *
   * @param payload received payload
   */
  public UdpPacket(ByteBuffer payload) {
    // Uses capacity, not limit, so bytes beyond the 25 read still count toward the length.
    payloadLength = payload.capacity();
    ((Buffer) payload).position(0);
    // Values are read big-endian unless the caller changed the buffer's byte order.
    payload.get(testId);
    // Shorts are sign-extended, so 0xFFFF reads as -1. The same applies to the echo factor byte.
    this.sequenceNumber = payload.getShort();
    this.echoSequenceNumber = payload.getShort();
    this.elapsedSendTimeMicros = payload.getLong();
    this.sendTime = payload.getLong();
    this.echoFactor = payload.get();
  }


  @VisibleForTesting
  public UdpPacket() {

  }

  @Override
  public String toString() {
    return "UdpPacketPayload {" +
            "mPayloadLength=" + payloadLength +
            ", mEchoFactor=" + echoFactor +
            ", mSequenceNumber=" + sequenceNumber +
            ", mEchoSequenceNumber=" + echoSequenceNumber +
            ", mElapsedSendTimeMicroseconds=" + elapsedSendTimeMicros +
            ", mElapsedReceivedTimeMicroseconds=" + elapsedReceivedTimeMicros +
            ", mSendTime=" + sendTime +
            ", mTestId=" + Arrays.toString(testId) +
            '}';
  }
}
