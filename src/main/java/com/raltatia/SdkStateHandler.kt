package com.raltatia

import android.util.Log

/**
 * Told when the SDK is initialised and whenever its enabled flag or the collection consent changes:
 * it logs the SDK's state and keeps it in the settings ([KEY_SDK_STATE]) for both processes.
 */
class SdkStateHandler(
    private val settings: SdkSettings,
    private val configRepository: ConfigRepository,
    private val privacyRepository: PrivacyRepository
) {
    fun onInitialise() {
        Log.i(TAG, "SDK initialising")
        onStateChanged()
    }

    fun onStateChanged() {
        val state = "enabled=${configRepository.isSdkEnabled()}, consent=${privacyRepository.isEnabled()}"
        settings.putString(KEY_SDK_STATE, state)
        Log.i(TAG, "SDK state: $state")
    }

    companion object {
        private const val TAG = "RaltatiaSdk"
        const val KEY_SDK_STATE = "sdk_state"
    }
}
