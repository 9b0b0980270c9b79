/*
 * Callbacks from a UDP reader: start, each received packet, end, errors.
 */
package com.raltatia;

import java.util.ArrayList;

public interface UdpReaderListener {
    void onStarted();

    void onPacketReceived(UdpPacket packet);

    void onFinished(ArrayList<UdpPacket> packets);

    void onError(Exception e);
}
