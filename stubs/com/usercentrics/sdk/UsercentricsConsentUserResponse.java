/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): the user's answer to the banner. */
package com.usercentrics.sdk;

import java.util.List;

public final class UsercentricsConsentUserResponse {
    private final List<UsercentricsServiceConsent> consents;

    public UsercentricsConsentUserResponse(List<UsercentricsServiceConsent> consents) {
        this.consents = consents;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }
}
