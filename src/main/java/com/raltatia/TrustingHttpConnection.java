/*
 * Takes the connection opened by the parent and installs a TlsSocketFactory on it before returning
 * it.
 */
package com.raltatia;

import androidx.annotation.NonNull;

import com.raltatia.sdk.common.network.TlsSocketFactory;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class TrustingHttpConnection extends StreamPayload {

    public TrustingHttpConnection(@NonNull Endpoint endpoint, long timeout) {
        super(endpoint, timeout);
    }

    @Override
    public HttpURLConnection openConnection() {
        // The cast requires the parent to return an HTTPS connection; a plain HTTP one throws
        // ClassCastException here.
        HttpsURLConnection conn = (HttpsURLConnection) super.openConnection();
        try {
            // A new factory is built on every call, so each connection gets its own instance.
            conn.setSSLSocketFactory(new TlsSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // Keep the default socket factory
        }
        return conn;
    }
}
