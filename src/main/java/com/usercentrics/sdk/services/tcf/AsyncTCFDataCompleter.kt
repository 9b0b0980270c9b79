package com.usercentrics.sdk.services.tcf

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import java.util.concurrent.atomic.AtomicReference

internal class AsyncTCFDataCompleter {
    private val dataRef = AtomicReference<TCFData?>(null)
    private val callbackRef = AtomicReference<((TCFData) -> Unit)?>(null)

    /**
     * Stores the value before running any pending callback, so a later onComplete call sees it and
     * runs its callback immediately.
     */
    fun complete(value: TCFData) {
        dataRef.set(value)
        callbackRef.getAndSet(null)?.invoke(value)
    }

    fun onComplete(callback: (TCFData) -> Unit) {
        when (val data = dataRef.get()) {
            // With no value yet, this replaces any earlier pending callback; only the last one
            // registered runs. A value stored meanwhile is handed to whichever side takes the
            // callback first, so it runs once.
            null -> {
                callbackRef.set(callback)
                dataRef.get()?.let { callbackRef.getAndSet(null)?.invoke(it) }
            }
            else -> callback(data)
        }
    }
}
