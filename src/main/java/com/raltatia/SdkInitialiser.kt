/*
 * Sets isStarted once start runs and logs whether collection consent is on. The field is volatile,
 * so other threads see the flag after start returns.
 */
package com.raltatia

import android.util.Log

/** Started once the SDK's components are initialised and configured. */
class SdkInitialiser(private val components: AppGraph) {
    @Volatile
    var isStarted = false
        private set

    fun start() {
        isStarted = true
        Log.i(TAG, "SDK started; data collection " +
            if (components.collectionConsent.isEnabled()) "enabled" else "disabled")
    }

    companion object {
        private const val TAG = "RaltatiaSdk"
    }
}
