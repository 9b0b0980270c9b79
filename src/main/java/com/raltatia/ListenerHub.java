package com.raltatia;

import org.jetbrains.annotations.NotNull;

/**
 * State and event listeners are added and removed through separate methods.
 */
public interface ListenerHub {
    void addStateListener(@NotNull DeviceStateProvider2.StateListener devel);

    void addEventListener(@NotNull DeviceStateProvider2.EventListener devel);

    void removeStateListener(@NotNull DeviceStateProvider2.StateListener devel);

    void removeEventListener(@NotNull DeviceStateProvider2.EventListener devel);
}
