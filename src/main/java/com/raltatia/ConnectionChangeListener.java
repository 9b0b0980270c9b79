package com.raltatia;

/**
 * Records the video test's network: its type as the result's interface, and each later change
 * as an event that marks the network changed.
 */
public class ConnectionChangeListener {
    public final VideoPlayer player;
    public final EventLogger eventLogger;
    public NetworkTypeInfo current;

    public ConnectionChangeListener(VideoPlayer player, EventLogger eventLogger) {
        this.player = player;
        this.eventLogger = eventLogger;
    }

    public synchronized void onConnectionChanged(NetworkTypeInfo network) {
        if (network.equals(current)) {
            return;
        }
        if (current != null) {
            player.result.mNetworkChanged = true;
        }
        current = network;
        player.result.mInterface = String.valueOf(network.type);
        eventLogger.startSegment("CONNECTION_CHANGED", new TimedEvent.Attribute[]{
                new TimedEvent.Attribute("TYPE", network.type), new TimedEvent.Attribute("SUBTYPE", network.subtype)},
                VideoPlayer.now() - player.startTime);
    }
}
