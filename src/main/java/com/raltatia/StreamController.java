package com.raltatia;

import org.jetbrains.annotations.NotNull;

/**
 * Lets listeners follow state changes of a stream that is started through start().
 */
public interface StreamController {
    void addListener(@NotNull StateListener stateListener);

    @NotNull
    LocationSettings getState();

    void removeListener(@NotNull StateListener stateListener);

    void start();

    interface StateListener {
        void onStateChanged(@NotNull LocationSettings state);
    }
}
