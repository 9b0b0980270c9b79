package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Collections;

import app.dorrato.support.BillingManager;
import app.dorrato.support.CounterStore;
import games.moisoni.google_iab.BillingConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Credits, the paywall, the rewarded ad and buying PRO, through ActivityMain; all begin unlicensed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PaywallJobsTest {

    @After
    public void cleanUp() {
        BillingConnector.setOwnedPurchases(Collections.emptyList());
        AppRun.emptyEngine();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void renderAndOpenSpendACreditThePaywallShowsAtZeroAndEarnOpensTheRewardedAd() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        assertFalse(BillingManager.isLicensed());
        ViewMenuHome home = activity.findViewById(R.id.menuHome);

        // Render with one credit: it plays the tracks through the effects and spends the credit.
        CounterStore.setCount(activity, 1);
        home.renderButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(0, CounterStore.getCount(activity));
        AppRun.run(500);

        // At zero the paywall asks to buy or watch a video.
        home.renderButton.performClick();
        assertEquals(activity.getString(R.string.consider_purchasing), shadowOf(latest()).getMessage().toString());
        latest().dismiss();

        // Open project with one credit: the project screen opens and the credit is spent.
        CounterStore.setCount(activity, 1);
        home.projectsButton.performClick();
        assertEquals(ActivityProject.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, CounterStore.getCount(activity));
        assertEquals(" 0 Tk", activity.trackGroup.tokenLabel.getText().toString());
        home.projectsButton.performClick();
        assertEquals(activity.getString(R.string.archive_menuText), shadowOf(latest()).getMessage().toString());
        latest().dismiss();

        // Earn tokens: the dialog's button asks the ad SDK for a rewarded video; none ever comes, so no credit.
        activity.trackGroup.actionButton.performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        assertEquals(0, CounterStore.getCount(activity));
        assertEquals(" 0 Tk", activity.trackGroup.tokenLabel.getText().toString());
    }

    @Test
    public void buyProStaysUnpaidUntilTheStoreReportsThePurchaseThenHidesAdsAndCredits() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewMenuHome home = activity.findViewById(R.id.menuHome);
        home.renderButton.performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        assertFalse(BillingManager.isLicensed());
        assertEquals(View.VISIBLE, activity.trackGroup.tokenLabel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerContainer).getVisibility());

        // The store reports the purchase started above.
        assertTrue(BillingConnector.answerPurchase("token-1"));
        AppRun.run(100);
        assertTrue(BillingManager.isLicensed());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("DorraToBilled", false));
        assertEquals(View.GONE, activity.trackGroup.tokenLabel.getVisibility());
        assertEquals(View.GONE, activity.trackGroup.earnButton.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerContainer).getVisibility());
    }
}
