/*
 * Declares adding and removing the state and event listener types defined in
 * NetworkStateRepository, each taking a non-null listener.
 */
package com.raltatia;

import org.jetbrains.annotations.NotNull;

public interface ListenerHub {
    void addStateListener(@NotNull NetworkStateRepository.StateListener listener);

    void addEventListener(@NotNull NetworkStateRepository.EventListener listener);

    void removeStateListener(@NotNull NetworkStateRepository.StateListener listener);

    void removeEventListener(@NotNull NetworkStateRepository.EventListener listener);
}
