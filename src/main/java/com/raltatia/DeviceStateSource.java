package com.raltatia;

import androidx.annotation.Nullable;

/**
 * The app's and the device's power and foreground state. A null answer means unknown.
 */
public interface DeviceStateSource {
    @Nullable
    Integer getStandbyBucket();

    @Nullable
    Boolean isDeviceIdle();

    @Nullable
    Boolean isAppInForeground();

    @Nullable
    Boolean isPowerSaveMode();

    @Nullable
    Boolean isAppInactive();
}
