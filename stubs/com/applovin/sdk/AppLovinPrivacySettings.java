/* Stand-in for the AppLovin SDK (not served by any registry): a plain stand-in; the consent it is given goes nowhere. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
