/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the start-up options, which go nowhere. */
package com.usercentrics.sdk;

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

public final class UsercentricsOptions {
    public UsercentricsOptions(String settingsId) {
    }

    public void setLoggerLevel(UsercentricsLoggerLevel level) {
    }
}
