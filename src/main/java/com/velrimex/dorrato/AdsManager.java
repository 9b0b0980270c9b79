package com.velrimex.dorrato;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;

import app.dorrato.support.BillingManager;

/**
 * Thin wrapper over Appodeal for one screen: the banner area and interstitials. Licensed users
 * see no ads: the banner stays gone and no interstitial is asked for.
 */
final class AdsManager {
    /** Counts calls of ActivityMain.incrementCounter; every 5th shows an interstitial. */
    static int interstitialCount;

    final Activity activity;
    LinearLayout bannerContainer;
    /** A one-shot request to show the next interstitial that loads (see InterstitialListener). */
    boolean interstitialRequested;
    private boolean hidden;

    AdsManager(Activity activity) {
        this.activity = activity;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
        setBannerVisible(!hidden);
    }

    void setBannerVisible(boolean visible) {
        if (bannerContainer != null) {
            boolean show = visible && !hidden && !BillingManager.isLicensed();
            bannerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Called on resume for unlicensed users: interstitial callbacks and the banner area. */
    void applyConsent() {
        if (BillingManager.isLicensed()) {
            setHidden(true);
            return;
        }
        Appodeal.setInterstitialCallbacks(new InterstitialListener(this));
        setBannerVisible(true);
    }

    void showInterstitial() {
        if (BillingManager.isLicensed()) {
            return;
        }
        interstitialRequested = true;
        Appodeal.setInterstitialCallbacks(new InterstitialListener(this));
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
            interstitialRequested = false;
        }
    }
}
