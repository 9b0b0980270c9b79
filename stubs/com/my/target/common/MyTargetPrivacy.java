/* Stand-in for the myTarget ads SDK (not served by any registry): a plain stand-in; the consent it is given goes nowhere. */
package com.my.target.common;

public final class MyTargetPrivacy {
    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
    }
}
