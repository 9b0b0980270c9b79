/* Stand-in for the myTarget ads SDK (not served by any registry): a plain stand-in that only keeps the consent it is given. */
package com.my.target.common;

public final class MyTargetPrivacy {
    private static boolean userConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
