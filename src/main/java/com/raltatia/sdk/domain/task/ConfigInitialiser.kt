package com.raltatia.sdk.domain.task

import com.raltatia.ConfigMappers
import com.raltatia.ConfigRepository
import com.raltatia.ConfigResponse
import com.raltatia.DateTimeRepository
import com.raltatia.DownloadResult

/**
 * Applies a config the back end sent: parsed by [ConfigMappers], applied (and stored) by the
 * [ConfigRepository], its time kept under [KEY_LAST_CONFIG_TIME]. The outcome goes to
 * [onConfigUpdatedListener].
 */
class ConfigInitialiser(
    private val configRepository: ConfigRepository,
    private val configMappers: ConfigMappers,
    private val dateTimeRepository: DateTimeRepository
) {
    interface OnConfigUpdatedListener {
        fun onConfigUpdated()
        fun onConfigNotModified()
        fun onConfigUpdateError(result: DownloadResult)
    }

    @Volatile
    var onConfigUpdatedListener: OnConfigUpdatedListener? = null

    /** A config is asked for only while the SDK is enabled. */
    val shouldInitialiseConfig: Boolean
        get() = configRepository.isSdkEnabled

    fun updateConfig(json: String) {
        when (val response = configMappers.fromJson(json)) {
            is ConfigResponse.Success -> {
                configRepository.applyConfig(response)
                updateLastConfigTime()
                onConfigUpdatedListener?.onConfigUpdated()
            }
            is ConfigResponse.Failure ->
                onConfigUpdatedListener?.onConfigUpdateError(DownloadResult.Failure(response.error))
        }
    }

    fun updateLastConfigTime() {
        configRepository.putLong(KEY_LAST_CONFIG_TIME, dateTimeRepository.currentTimeMillis())
    }

    companion object {
        const val KEY_LAST_CONFIG_TIME = "last_config_time"
    }
}
