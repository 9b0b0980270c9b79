/*
 * Keeps the current video test state, starting from the companion's initial state, and an optional
 * listener whose interface has started, stopped and failed callbacks, each taking a non-null
 * state.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoTestResultProcessor implements ListenerMarker {

    public VideoTestState currentState = VideoTestState.Companion.createInitial();

    @Nullable
    public StateListener listener;

    public interface StateListener {
        void onStarted(@NotNull VideoTestState state);

        void onStopped(@NotNull VideoTestState state);

        void onFailed(@NotNull VideoTestState state);
    }
}
