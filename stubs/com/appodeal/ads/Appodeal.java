/*
 * Stand-in for the Appodeal ads SDK (not served by any registry): a plain stand-in that loads and
 * shows no ads. isLoaded is always false, show does nothing, and no callback is ever fired, so the
 * rewarded-video callbacks (which add credits) never run.
 */
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;

    private Appodeal() {
    }

    public static void updateConsent(boolean hasConsent) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
    }

    /** No ad of any type is ever loaded. */
    public static boolean isLoaded(int adTypes) {
        return false;
    }

    /** Shows nothing; answers false as for an ad that is not loaded. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
