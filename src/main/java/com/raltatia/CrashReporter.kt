package com.raltatia

import android.util.Log

/**
 * Where the SDK reports errors it recovers from: each report goes to the log under the SDK's tag,
 * with the throwable's stack trace when there is one.
 */
open class CrashReporter {
    open fun logError(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }

    companion object {
        private const val TAG = "RaltatiaSdk"
    }
}
