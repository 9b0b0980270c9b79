package com.raltatia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** One speed-test stream's HTTP request to an endpoint. */
public abstract class TransferPayload {
    public final Endpoint endpoint;
    public final long timeout;

    protected TransferPayload(Endpoint endpoint, long timeout) {
        this.endpoint = endpoint;
        this.timeout = timeout;
    }

    /** A connection to the endpoint's URL, not yet connected, with the timeout for connect and read. */
    public HttpURLConnection openConnection() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.url).openConnection();
            connection.setConnectTimeout((int) timeout);
            connection.setReadTimeout((int) timeout);
            connection.setUseCaches(false);
            return connection;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
