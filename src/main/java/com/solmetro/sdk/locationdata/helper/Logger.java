package com.solmetro.sdk.locationdata.helper;

/**
 * Receives the SDK's log lines when the publisher passes one to Client.startTrackingLocation.
 */
public interface Logger {
    void log(String message);
}
