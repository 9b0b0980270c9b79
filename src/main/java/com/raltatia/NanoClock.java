package com.raltatia;

/**
 * The one monotonic clock of the UDP sender and reader, so send and receive times compare.
 */
public final class NanoClock {
    private NanoClock() {
    }

    public static long elapsedNanos() {
        return System.nanoTime();
    }
}
