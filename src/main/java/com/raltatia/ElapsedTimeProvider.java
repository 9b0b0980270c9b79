package com.raltatia;

public class ElapsedTimeProvider extends TimeBasedTask {

    public final VideoClock clock;

    public ElapsedTimeProvider(VideoClock clock, EventLogger logger) {
        super(logger);
        this.clock = clock;
    }

    /**
     * Timestamps come from the video clock, not the player position.
     */
    @Override
    public long getTimestamp() {
        return VideoClock.getTime(clock);
    }
}
