/*
 * Each add and remove returns at once and keeps no reference, so removing a listener that was
 * never added has no effect.
 */
package com.raltatia

/**
 * Listener hub that ignores every registration.
 */
class NoOpListenerRegistry : ListenerHub {
    override fun addStateListener(listener: NetworkStateRepository.StateListener) = Unit
    override fun addEventListener(listener: NetworkStateRepository.EventListener) = Unit
    override fun removeStateListener(listener: NetworkStateRepository.StateListener) = Unit
    override fun removeEventListener(listener: NetworkStateRepository.EventListener) = Unit
}
