package com.raltatia;

/** Connection settings shared by the streams of one HTTP speed test. */
public class HttpConfig {
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean largeChunks;

    public HttpConfig(int connectTimeoutMs, int readTimeoutMs, boolean largeChunks) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.largeChunks = largeChunks;
    }
}
