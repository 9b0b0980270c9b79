package com.raltatia;

import org.jetbrains.annotations.NotNull;

/**
 * State and event listeners are added and removed through separate methods.
 */
public interface ListenerHub {
    void addStateListener(@NotNull NetworkStateRepository.StateListener devel);

    void addEventListener(@NotNull NetworkStateRepository.EventListener devel);

    void removeStateListener(@NotNull NetworkStateRepository.StateListener devel);

    void removeEventListener(@NotNull NetworkStateRepository.EventListener devel);
}
