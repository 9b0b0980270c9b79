package com.raltatia.sdk.common.measurements.speedtest;

import android.content.Context;

import androidx.annotation.Nullable;

/** A measurement run against the configured servers, reporting through its listener. */
public interface SpeedTest {

    interface Listener {
        void onResult(@Nullable SpeedMeasurementResult result);

        void onTestFinished();
    }

    @Nullable
    Listener getListener();

    void setListener(@Nullable Listener listener);

    void setCallback(@Nullable BaseSpeedTest.Callback callback);

    /** Starts the test into the given result; the listener hears when it ends. */
    void run(Context context, @Nullable SpeedMeasurementResult result);

    void stop();
}
