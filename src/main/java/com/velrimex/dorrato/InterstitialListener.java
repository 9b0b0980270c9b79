/*
 * Reacts to Appodeal interstitial events for an AdsManager. A loaded ad is shown on the owner's
 * activity only while the owner's request flag is set. Failing to load or to show clears the flag
 * without showing anything, and the other callbacks do nothing.
 */
package com.velrimex.dorrato;

import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

/**
 * owner.interstitialRequested is a one-shot request to show the next loaded interstitial.
 */
final class InterstitialListener implements InterstitialCallbacks {
  InterstitialListener(final AdsManager adsManager) {
    this.owner = adsManager;
  }

  public final void onInterstitialClicked() {}

  public final void onInterstitialClosed() {}

  public final void onInterstitialExpired() {}

  public final void onInterstitialFailedToLoad() {
    if (this.owner.interstitialRequested) {
      this.owner.interstitialRequested = false;
    }
  }

  public final void onInterstitialLoaded(final boolean isPrecache) {
    Log.d("Interstitial ad", "onLoaded");

    if (this.owner.interstitialRequested) {
      // The flag is cleared after the show call, so a later load, including a precache, shows
      // nothing until the owner sets the flag again.
      Appodeal.show(owner.activity, Appodeal.INTERSTITIAL);
      this.owner.interstitialRequested = false;
    }
  }

  public final void onInterstitialShowFailed() {
    if (this.owner.interstitialRequested) {
      this.owner.interstitialRequested = false;
    }
  }

  public final void onInterstitialShown() {}

  final AdsManager owner;
}
