package com.raltatia;

/** A GET of the endpoint, whose body is counted as it arrives. */
public class DownloadPayload extends TransferPayload {
    public DownloadPayload(Endpoint endpoint) {
        this(endpoint, 10000L);
    }

    public DownloadPayload(Endpoint endpoint, long timeout) {
        super(endpoint, timeout);
    }
}
