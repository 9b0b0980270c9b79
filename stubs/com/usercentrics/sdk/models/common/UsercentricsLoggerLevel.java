/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the logger level. */
package com.usercentrics.sdk.models.common;

public enum UsercentricsLoggerLevel {
    DEBUG
}
