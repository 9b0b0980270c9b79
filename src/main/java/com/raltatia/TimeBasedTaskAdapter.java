/*
 * Supplies a TimeBasedTask's timestamp from the upload speed test's time elapsed since start, and
 * hands the logger to the parent.
 */
package com.raltatia;

public class TimeBasedTaskAdapter extends TimeBasedTask {
    public final UploadSpeedTest clock;
    @Override
    public long getTimestamp() {
        return clock.elapsedSinceStart();
    }

    public TimeBasedTaskAdapter(UploadSpeedTest speedTest, EventLogger logger) {
        super(logger);
        clock = speedTest;
    }
}
