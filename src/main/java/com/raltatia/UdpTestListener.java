/*
 * Callbacks from a UDP sender: each packet, all sent, errors.
 */
package com.raltatia;

import java.util.ArrayList;

public interface UdpTestListener {
    void onPacketSent(UdpPacket packet);

    void onAllPacketsSent(ArrayList<UdpPacket> packets);

    void onError(Exception e);
}
