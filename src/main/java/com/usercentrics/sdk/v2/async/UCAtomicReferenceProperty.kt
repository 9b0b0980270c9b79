package com.usercentrics.sdk.v2.async

import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Wraps the given starting value in a UCAtomicReferenceProperty.
 */
fun <T> atomicReference(initialValue: T) = UCAtomicReferenceProperty(initialValue)

/**
 * A property delegate whose value is read and written atomically, so threads see each other's
 * writes.
 */
class UCAtomicReferenceProperty<T>(initialValue: T) : ReadWriteProperty<Any?, T> {
    private val ref = AtomicReference(initialValue)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = ref.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = ref.set(value)
}
