package com.raltatia

import com.raltatia.sdk.data.rtbf.RightToBeForgottenListener
import java.util.concurrent.Executor

/**
 * Issues the request to forget this device's user on [executor]; the listener gets the result.
 * The user is known to the back end by the device's client id.
 */
class RightToBeForgottenApi(
    private val processor: RightToBeForgottenProcessor,
    private val executor: Executor,
    private val settings: SdkSettings
) {
    fun forgetUser(
        deviceId: String,
        packageName: String,
        requestTime: Long,
        sdkVersion: String,
        listener: RightToBeForgottenListener
    ) {
        val apiKey = settings.getString(KEY_API_KEY, null) ?: ""
        executor.execute(
            RightToBeForgottenTask(
                processor, deviceId, deviceId, packageName, packageName,
                requestTime, sdkVersion, apiKey, listener
            )
        )
    }

    companion object {
        const val KEY_API_KEY = "api_key"
    }
}
