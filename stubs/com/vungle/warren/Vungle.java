/* Stand-in for the Vungle ads SDK (not served by any registry): a plain stand-in; the consent statuses it is given go nowhere. */
package com.vungle.warren;

public final class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private Vungle() {
    }

    public static void updateCCPAStatus(Consent status) {
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
    }
}
