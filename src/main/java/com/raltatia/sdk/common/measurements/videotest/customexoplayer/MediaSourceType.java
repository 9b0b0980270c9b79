package com.raltatia.sdk.common.measurements.videotest.customexoplayer;

/**
 * The kind of ExoPlayer media source a video URL needs.
 */
public enum MediaSourceType {
    DASH, HLS, PROGRESSIVE
}
