package com.raltatia;

/**
 * Lets a TimeBasedJob measure elapsed time from the given UploadSpeedTest.
 */
public class TimeBasedJobAdapter extends TimeBasedJob {
    public final UploadSpeedTest clock;
    @Override
    public long getElapsedMillis() {
        return clock.elapsedSinceStart();
    }

    public TimeBasedJobAdapter(UploadSpeedTest speedTest, EventLogger logger) {
        super(logger);
        clock = speedTest;
    }
}
