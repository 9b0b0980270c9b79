package com.raltatia

/**
 * The SDK's own state: whether it is enabled (the "sdk_enabled" flag the enable and disable
 * commands write, on until disabled) and whether it can reach its back end.
 */
class SdkConfig(private val settings: SdkSettings) {
    val isSdkEnabled: Boolean
        get() = settings.getBoolean(KEY_SDK_ENABLED, true)

    /**
     * True once the API secret (what the client key step gives) or a configuration is stored; the
     * client key alone never configures the SDK.
     */
    val isConfigured: Boolean
        get() = settings.getString(KEY_CONFIG_JSON, null) != null || settings.getString(ConfigResource.KEY_API_SECRET, null) != null

    companion object {
        const val KEY_SDK_ENABLED = "sdk_enabled"
        const val KEY_CONFIG_JSON = "sdk_config_json-back"
    }
}
