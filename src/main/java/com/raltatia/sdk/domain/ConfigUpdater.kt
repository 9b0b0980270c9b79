/*
 * Builds a query URL that describes the device, the app, the location (only with consent) and an
 * optional config hash. It then requests a config with client credential headers through the
 * shared downloader and hands the outcome to a config initialiser. updateBackConfig assembles the
 * URL and passes it to updateConfig, which registers this object as the downloader's listener only
 * for the duration of the download call. onDownloadResult either passes the body to the
 * initialiser or reports not-modified or error through the listener, which is stored on the
 * initialiser rather than here.
 */
package com.raltatia.sdk.domain

import android.os.Build
import com.raltatia.ApplicationConfig
import com.raltatia.ConfigRepository
import com.raltatia.ConfigResource
import com.raltatia.DownloadResult
import com.raltatia.MeasurementComponents
import com.raltatia.sdk.data.task.dependencies.Dependency
import com.raltatia.sdk.domain.network.Downloader
import com.raltatia.sdk.domain.task.ConfigInitialiser
import java.math.RoundingMode
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Implements the downloader listener so that download outcomes come back to this object; progress
 * reports are ignored.
 */
class ConfigUpdater(
    private val configRepository: ConfigRepository,
    private val secureInfoRepository: ConfigResource,
    private val configInitialiser: ConfigInitialiser,
    private val applicationConfig: ApplicationConfig,
    measurementComponents: MeasurementComponents
) : Downloader.OnDownloadProgressListener {

    private val downloader: Downloader = measurementComponents.downloader
    /**
     * Has no backing field: reads and writes go straight to the initialiser, so a value set here
     * replaces any listener the initialiser already held.
     */
    var onUpdatedListener: ConfigInitialiser.OnConfigUpdatedListener?
        get() = configInitialiser.onConfigUpdatedListener
        set(value) {
            configInitialiser.onConfigUpdatedListener = value
        }

    private fun downloadSuccess(response: ByteArray) {
        // Kotlin's String(ByteArray) decodes as UTF-8, so the body must be UTF-8 text for the
        // initialiser to read it correctly.
        configInitialiser.updateConfig(String(response))
    }

    private fun updateConfig(updateUrl: String) {
        // Skips the request entirely when the initialiser reports that no config initialisation is
        // needed.
        if (!configInitialiser.shouldInitialiseConfig) {
            return
        }
        // Without stored credentials no request is sent, because both credential headers below
        // need the client id and secret.
        val secureInfo = secureInfoRepository.apiSecret ?: return
        // The listener is set just before the call and cleared as soon as download returns, so
        // this object is only the listener while its own request is in progress.
        downloader.setProgressListener(this)
        val headers = HashMap<String, String>()
        headers["X-CLIENT-ID"] = secureInfo.clientId
        headers["X-CLIENT-SECRET"] = secureInfo.clientSecret
        headers["Accept"] = "application/json; version=1.0"
        downloader.download(updateUrl, headers, 0)
        downloader.setProgressListener(null)
    }

    override fun onDownloadProgress(totalBytesDownloaded: Int, maxDownloadSize: Int) {}

    override fun onDownloadResult(result: DownloadResult) {
        when {
            // While the SDK is disabled, every result is dropped, errors included, and no listener
            // is told.
            !configRepository.isSdkEnabled -> return
            result is DownloadResult.Success -> downloadSuccess(result.data)
            // A not-modified reply still refreshes the last config time before the listener is
            // notified, so the stored time reflects this check.
            result == DownloadResult.NotModified -> {
                configInitialiser.updateLastConfigTime()
                onUpdatedListener?.onConfigNotModified()
            }
            // Error is matched by equality as a single value, while Failure is matched with a type
            // check, so any instance of that type is reported.
            result == DownloadResult.Error -> onUpdatedListener?.onConfigUpdateError(result)
            result is DownloadResult.Failure -> onUpdatedListener?.onConfigUpdateError(result)
        }
    }

    fun updateBackConfig() {
        // Builds the back config URL with the device and app details as query parameters
        val endpoint = if (applicationConfig.secureInfoRepository.apiSecret != null) {
            // Only the model name is URL-encoded; for example, a space in it becomes '+' so it
            // cannot split the query string.
            val model = URLEncoder.encode(Build.MODEL, "UTF-8")
            // LinkedHashMap keeps insertion order, so the parameters appear in the query in the
            // order they are added below.
            val params = LinkedHashMap<String, String?>()
            params["dc_vrs_code"] = applicationConfig.dcVersionCode
            params["android_sdk"] = applicationConfig.deviceSdk.apiLevel.toString()
            params["model"] = model
            params["package_name"] = applicationConfig.appInfo.packageName
            params["android_target_sdk"] = applicationConfig.appInfo.targetSdkVersion().toString()
            params["client_vrs_code"] = applicationConfig.appInfo.appVersionCode().toString()
            params["app_vrs_code"] = applicationConfig.appInfo.appVersionCode().toString()
            params["network_id_sim"] = applicationConfig.telephony.simOperatorId()
            params["network_id"] = applicationConfig.telephony.networkOperatorId()
            params["sdk_generation"] = 4.toString()
            // The config hash is sent only when the config repository is enabled.
            if (applicationConfig.configRepository.isEnabled) {
                params["config_hash"] = applicationConfig.configRepository.sessionDefault.configHash
            }
            // The device id and location are added only with user consent, and the location also
            // needs a non-null, valid fix.
            if (applicationConfig.userConsent.isEnabled()) {
                val location = applicationConfig.locationRepository?.getLocation()
                params["device_id_time"] = applicationConfig.deviceIdProvider.get()
                if (location != null && location.isValid()) {
                    // Locale.US forces '.' as the decimal separator, and DOWN truncates toward
                    // zero to at most four decimals: 51.123456 becomes "51.1234", -0.12349 becomes
                    // "-0.1234" and 2.0 becomes "2".
                    val symbols = DecimalFormatSymbols(Locale.US)
                    val format = DecimalFormat("#.####", symbols)
                    format.roundingMode = RoundingMode.DOWN
                    params["lat"] = format.format(location.latitude)
                    params["lng"] = format.format(location.longitude)
                }
            }
            params["exoplayer_version"] = applicationConfig.dependencyVersions.versionOf(Dependency.EXOPLAYER)
            params["exoplayer_dash_available"] =
                (if (applicationConfig.dependencyChecker.isAvailable(Dependency.EXOPLAYER_DASH)) 1 else 0).toString()
            // Drops null-valued entries so that no key is written with the text "null".
            val presentParams = params.filterValues { it != null }
            StringBuilder().apply {
                append("${applicationConfig.secureInfoRepository.apiSecret?.baseUrl}/config/back")
                // The first pair is preceded by '?' and every later pair by '&', e.g.
                // base/config/back?dc_vrs_code=1&android_sdk=30.
                var hasQuery = false
                for ((key, value) in presentParams) {
                    if (hasQuery) {
                        append("&")
                    } else {
                        append("?")
                        hasQuery = true
                    }
                    append("$key=$value")
                }
            }.toString()
        } else {
            ""
        }
        // With no API secret the endpoint is an empty string, which is still passed to
        // updateConfig.
        updateConfig(endpoint)
    }
}
