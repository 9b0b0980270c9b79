/*
 * Opens the help screen on click. Users without a license first get an interstitial ad, but only
 * when an ad helper exists; the help activity starts either way, with request code 2 so the main
 * activity can tell its result apart.
 */
package com.velrimex.dorrato;

import android.content.Intent;
import android.view.View;

import app.dorrato.support.BillingManager;

final class HelpClickListener implements View.OnClickListener  {

    @Override
    public final void onClick(View view) {
        ActivityMain main = ActivityMain.instance;
        boolean licensed = BillingManager.isLicensed();
        if (!licensed) {
            AdsManager ad = main.adHelper;
            if (ad != null) {
                ad.showInterstitial();
            }
        }
        Intent intent = new Intent(main.appContext, ActivityHelp.class);


        main.startActivityForResult (intent, 2);
    }
}
