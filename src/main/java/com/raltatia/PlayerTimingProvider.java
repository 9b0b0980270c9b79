/*
 * Supplies a TimeBasedTask timestamp read directly from the player's current position on every
 * getTimestamp call.
 */
package com.raltatia;

public class PlayerTimingProvider extends TimeBasedTask {
    public final VideoPlayer playerState;

    public PlayerTimingProvider(VideoPlayer player, EventLogger logger) {
        super(logger);
        this.playerState = player;
    }

    @Override
    public long getTimestamp() {
        return playerState.getPosition();
    }
}
