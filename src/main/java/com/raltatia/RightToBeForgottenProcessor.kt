package com.raltatia

/** Sends one right-to-be-forgotten request; true when the back end accepted it. */
fun interface RightToBeForgottenProcessor {
    fun process(
        userId: String,
        deviceId: String,
        appId: String,
        packageName: String,
        timestamp: Long,
        token: String,
        apiKey: String
    ): Boolean
}
