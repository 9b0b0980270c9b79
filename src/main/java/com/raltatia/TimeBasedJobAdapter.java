/*
 * Supplies a TimeBasedTask's timestamp from an upload speed test's time elapsed since start, and
 * passes the logger to the parent.
 */
package com.raltatia;

public class TimeBasedJobAdapter extends TimeBasedTask {
    public final UploadSpeedTest clock;
    @Override
    public long getTimestamp() {
        return clock.elapsedSinceStart();
    }

    public TimeBasedJobAdapter(UploadSpeedTest speedTest, EventLogger logger) {
        super(logger);
        clock = speedTest;
    }
}
