/* Stand-in for the Usercentrics consent SDK's public API (not served by any registry): one service's consent. */
package com.usercentrics.sdk;

public final class UsercentricsServiceConsent {
    private final String templateId;
    private final boolean status;
    private final String version;

    public UsercentricsServiceConsent(String templateId, boolean status, String version) {
        this.templateId = templateId;
        this.status = status;
        this.version = version;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }
}
