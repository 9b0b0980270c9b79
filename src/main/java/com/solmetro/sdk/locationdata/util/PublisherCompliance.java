package com.solmetro.sdk.locationdata.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher's statement of the user's consent to location data collection. Client stores its
 * text; the engine collects only while the stored text approves the consent.
 */
public class PublisherCompliance {
    private static final String CONSENT_APPROVED = "consent_approved";
    private static final String CONSENT_STRING = "consent_string";

    private final boolean consentApproved;
    private final String consentString;

    public PublisherCompliance(boolean consentApproved, String consentString) {
        this.consentApproved = consentApproved;
        this.consentString = consentString;
    }

    /**
     * True when the stored text (toString of a PublisherCompliance) approves the consent.
     */
    public static boolean isApproved(String stored) {
        try {
            return stored != null && new JSONObject(stored).optBoolean(CONSENT_APPROVED, false);
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put(CONSENT_APPROVED, consentApproved)
                    .put(CONSENT_STRING, consentString == null ? "" : consentString).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
