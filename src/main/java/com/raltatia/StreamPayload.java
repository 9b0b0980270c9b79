package com.raltatia;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

/** A POST that streams the upload body; its response is read when the upload ends. */
public class StreamPayload extends TransferPayload {
    public StreamPayload(Endpoint endpoint, long timeout) {
        super(endpoint, timeout);
    }

    @Override
    public HttpURLConnection openConnection() {
        HttpURLConnection connection = super.openConnection();
        connection.setDoOutput(true);
        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException ignored) {
            // POST is always a valid method
        }
        return connection;
    }
}
