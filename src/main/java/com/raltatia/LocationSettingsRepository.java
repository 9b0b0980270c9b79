package com.raltatia;

import org.jetbrains.annotations.NotNull;

/**
 * Lets listeners follow changes of the location settings state; start() reads it afresh.
 */
public interface LocationSettingsRepository {
    void addListener(@NotNull StateListener stateListener);

    @NotNull
    LocationSettings getState();

    void removeListener(@NotNull StateListener stateListener);

    void start();

    interface StateListener {
        void onStateChanged(@NotNull LocationSettings state);
    }
}
