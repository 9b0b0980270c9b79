package com.usercentrics.sdk.v2.async

/**
 * Wraps the given starting value in a UCAtomicReferenceProperty.
 */
fun <T> atomicReference(initialValue: T) = UCAtomicReferenceProperty(initialValue)
