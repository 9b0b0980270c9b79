package com.raltatia.sdk.common.measurements.videotest;

/**
 * How a video test ended: played for its length, stopped by one of its timeouts, stopped from
 * outside, or failed.
 */
public enum VideoMeasurementStatus {
    COMPLETED, TIMEOUT, STOPPED, ERROR
}
