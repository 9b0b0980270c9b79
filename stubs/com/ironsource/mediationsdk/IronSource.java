/* Stand-in for the IronSource mediation SDK (not served by any registry): a plain stand-in that only keeps the consent it is given. */
package com.ironsource.mediationsdk;

public final class IronSource {
    private static boolean consent;

    private IronSource() {
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }
}
