package com.raltatia;

/**
 * A VideoUrl holding an empty URL: one that could not be found.
 */
public class EmptyVideoUrl extends VideoUrl {
    public EmptyVideoUrl() {
        super("");
    }
}
