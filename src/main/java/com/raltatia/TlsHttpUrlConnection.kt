package com.raltatia

import com.raltatia.sdk.common.network.TlsSocketFactory
import java.net.HttpURLConnection
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection

/**
 * Connection class which creates an [HttpsURLConnection] for an [Endpoint] and sets
 * a custom TLS socket factory on it.
 *
 * @param endpoint the endpoint to connect to.
 */
class TlsHttpUrlConnection constructor(endpoint: Endpoint) : DownloadPayload(endpoint) {

    /**
     * Returns null when the base class gives no connection. If TlsSocketFactory throws
     * KeyManagementException or NoSuchAlgorithmException, the connection keeps its default socket
     * factory and is still returned.
     */
    override fun openConnection(): HttpURLConnection? {
        val urlConnection: HttpsURLConnection? = super.openConnection() as HttpsURLConnection?
        urlConnection?.let {
            try {
                it.sslSocketFactory = TlsSocketFactory()
            } catch (e: KeyManagementException) {
            } catch (e: NoSuchAlgorithmException) {
            }
        }
        return urlConnection
    }
}
