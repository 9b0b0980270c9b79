/*
 * Wraps an AtomicReference that may start empty, so it can be filled lazily once or overwritten
 * later.
 */
package com.usercentrics.sdk.v2.async

import java.util.concurrent.atomic.AtomicReference

class DeferredAtomicReference<V>(value: V? = null) {
    private val ref: AtomicReference<V?> = AtomicReference(value)

    fun lazySet(builder: () -> V) {
        if (ref.get() == null) {
            ref.set(builder())
        }
    }

    val orNull: V?
        get() = ref.get()

    fun set(value: V) = ref.set(value)

    /**
     * Throws NullPointerException while nothing is stored.
     */
    suspend fun get(): V = ref.get()!!
}
