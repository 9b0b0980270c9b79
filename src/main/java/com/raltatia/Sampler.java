package com.raltatia;

/** Ends the sampling a test runs; no job starts one, so there is nothing to end. */
public class Sampler {
    public void stop() {
    }
}
