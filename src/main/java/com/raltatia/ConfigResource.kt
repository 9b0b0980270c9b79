package com.raltatia

import org.json.JSONException
import org.json.JSONObject

/**
 * The client's credentials in the SDK's settings: the client key as given to initialise
 * ([RightToBeForgottenApi.KEY_API_KEY]) and the API secret (client id, secret and the back end's
 * base URL) under [KEY_API_SECRET] as JSON. The secret is inside the encrypted client key, whose
 * master key is not part of this program, so only a configuration step stores it.
 */
class ConfigResource(private val settings: SdkSettings) {
    class ApiSecret(val clientId: String, val clientSecret: String, val baseUrl: String)

    val apiSecret: ApiSecret?
        get() = settings.getString(KEY_API_SECRET, null)?.let {
            try {
                val json = JSONObject(it)
                ApiSecret(json.getString("client_id"), json.getString("client_secret"), json.getString("base_url"))
            } catch (e: JSONException) {
                null
            }
        }

    fun apiKey(): String? = settings.getString(RightToBeForgottenApi.KEY_API_KEY, null)

    companion object {
        const val KEY_API_SECRET = "api_secret"
    }
}
