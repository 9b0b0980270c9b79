/* Stand-in for the Vungle ads SDK (not served by any registry): a plain stand-in that only keeps the consent statuses it is given. */
package com.vungle.warren;

public final class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static Consent ccpaStatus;
    private static Consent consentStatus;
    private static String consentMessageVersion;

    private Vungle() {
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consentStatus = status;
        consentMessageVersion = messageVersion;
    }
}
