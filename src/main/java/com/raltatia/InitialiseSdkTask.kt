package com.raltatia

import android.util.Log

/**
 * Initialises the SDK with the client key. The key is kept as given (encrypted); the master key
 * that opens it is not part of this program, so the key is never opened here. The SDK goes on
 * from the step after it (its API secret stored) or from a configuration applied to it; without
 * either it stays unconfigured, logs why, and [onComplete] is not called.
 */
class InitialiseSdkTask(
    private val components: AppGraph,
    private val clientKey: String,
    private val onComplete: () -> Unit
) : Runnable {
    override fun run() {
        components.settings.putString(RightToBeForgottenApi.KEY_API_KEY, clientKey)
        if (!components.sdkConfig.isConfigured) {
            Log.w(
                TAG,
                "SDK not configured: the client key is encrypted and the master key that opens " +
                    "it is not available, and no API secret or configuration is stored"
            )
            return
        }
        onComplete()
    }

    companion object {
        private const val TAG = "RaltatiaSdk"
    }
}
