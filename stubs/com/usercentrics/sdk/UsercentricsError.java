/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the error isReady reports. */
package com.usercentrics.sdk;

public final class UsercentricsError {
    private final String message;

    public UsercentricsError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
