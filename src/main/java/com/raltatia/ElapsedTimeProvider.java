/*
 * Provides a TimeBasedTask timestamp equal to VideoPlayer.now() minus the player's recorded
 * startTime.
 */
package com.raltatia;

public class ElapsedTimeProvider extends TimeBasedTask {

    public final VideoPlayer clock;

    public ElapsedTimeProvider(VideoPlayer clock, EventLogger logger) {
        super(logger);
        this.clock = clock;
    }

    @Override
    public long getTimestamp() {
        return VideoPlayer.now() - clock.startTime;
    }
}
