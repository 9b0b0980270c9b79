/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the start-up options. */
package com.usercentrics.sdk;

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

public final class UsercentricsOptions {
    private final String settingsId;
    private UsercentricsLoggerLevel loggerLevel;

    public UsercentricsOptions(String settingsId) {
        this.settingsId = settingsId;
    }

    public void setLoggerLevel(UsercentricsLoggerLevel level) {
        this.loggerLevel = level;
    }
}
