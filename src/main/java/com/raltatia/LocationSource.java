/*
 * Declares the location provider that LocationRepository drives: one listener, starting and
 * stopping updates, the last known fix and the settings. Fixes and errors arrive through
 * LocationListener.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A provider of location fixes and of the device's location settings.
 */
public interface LocationSource {
    void setListener(@Nullable LocationListener listener);

    @NotNull
    LocationSettings getLocationSettingsStatus();

    @NotNull
    LocationSample getLastKnownLocation();

    void requestLocationUpdates();

    void stopLocationUpdates();

    interface LocationListener {
        void onLocationSample(@NotNull LocationSample locationSample);

        void onLocationError(@NotNull String error);
    }
}
