/* Stand-in for the IronSource mediation SDK (not served by any registry): a plain stand-in; the consent it is given goes nowhere. */
package com.ironsource.mediationsdk;

public final class IronSource {
    private IronSource() {
    }

    public static void setConsent(boolean hasConsent) {
    }
}
