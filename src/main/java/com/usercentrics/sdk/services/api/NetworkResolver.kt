package com.usercentrics.sdk.services.api

/**
 * Base URLs of the consent, location and TCF services; each is a setting, so a deployment (or a test)
 * points the SDK at its own servers.
 */
internal class NetworkResolver(
    var saveConsentsUrl: String,
    var consentsUrl: String,
    var locationUrl: String,
    var tcfUrl: String = ""
) {
    fun saveConsentsBaseUrl(): String = saveConsentsUrl

    fun getConsentsBaseUrl(): String = consentsUrl

    fun locationBaseUrl(): String = locationUrl

    fun tcfBaseUrl(): String = tcfUrl
}
