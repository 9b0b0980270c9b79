/*
 * Enumerates app usage events, each paired with the lowercase string returned by getAppUsageEvent,
 * such as "launch" for LAUNCH.
 */
package com.solmetro.sdk.locationdata.preference;

public enum AppUsageEventType {
    LAUNCH("launch"),
    INSTALL("install"),
    DELETE("delete"),
    UPDATE("update");

    private String appUsageEvent;

    AppUsageEventType(String appUsageEvent) {
        this.appUsageEvent = appUsageEvent;
    }

    public String getAppUsageEvent() {
        return appUsageEvent;
    }
}
