/*
 * Supplies a TimeBasedTask timestamp computed as VideoPlayer.now() minus the player's startTime,
 * the time elapsed since that recorded start.
 */
package com.raltatia;

public class BufferTimeProvider extends TimeBasedTask {

    public final VideoPlayer clock;

    public BufferTimeProvider(VideoPlayer clock, EventLogger logger) {
        super(logger);
        this.clock = clock;
    }

    @Override
    public long getTimestamp() {
        return VideoPlayer.now() - clock.startTime;
    }
}
