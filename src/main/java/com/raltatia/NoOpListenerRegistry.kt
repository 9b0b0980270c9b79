package com.raltatia

/**
 * Listener hub that ignores every registration.
 */
class NoOpListenerRegistry : ListenerHub {
    /**
     * Every registration is dropped, so listeners added here never get callbacks, and removing one
     * is harmless.
     */
    override fun addStateListener(listener: DeviceStateProvider2.StateListener) = Unit
    override fun addEventListener(listener: DeviceStateProvider2.EventListener) = Unit
    override fun removeStateListener(listener: DeviceStateProvider2.StateListener) = Unit
    override fun removeEventListener(listener: DeviceStateProvider2.EventListener) = Unit
}
