package com.raltatia;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

/** A POST whose body starts with a form part (headers, then body) ahead of the random data. */
public class UploadPayload extends TransferPayload {
    private final String headers;
    private final String body;

    public UploadPayload(Endpoint endpoint, long timeout, String headers, String body) {
        super(endpoint, timeout);
        this.headers = headers;
        this.body = body;
    }

    public String getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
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
