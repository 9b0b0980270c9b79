package com.usercentrics.sdk.log

import android.util.Log

/**
 * Writes the SDK's messages to the Android log under one tag.
 */
internal class UsercentricsLogger {
    fun error(message: String, cause: Throwable? = null) {
        Log.e(TAG, message, cause)
    }

    private companion object {
        const val TAG = "Usercentrics"
    }
}
