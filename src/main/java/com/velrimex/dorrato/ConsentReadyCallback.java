package com.velrimex.dorrato;

import android.preference.PreferenceManager;

import com.usercentrics.sdk.UsercentricsReadyStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Consent service ready on start: the banner when consent must be collected or was never asked
 * for (NEW_CONSENT unset); otherwise the consents already given are applied.
 */
final class ConsentReadyCallback implements Function1<UsercentricsReadyStatus, Unit> {
    final ActivityMain activity;

    ConsentReadyCallback(ActivityMain activityMain) {
        activity = activityMain;
    }

    @Override
    public final Unit invoke(UsercentricsReadyStatus status) {
        boolean asked = PreferenceManager.getDefaultSharedPreferences(activity.appContext).getBoolean("NEW_CONSENT", false);
        if (status.getShouldCollectConsent() || !asked) {
            activity.showConsentBanner(activity);
        } else {
            ActivityMain.applyConsents(status.getConsents(), activity.appContext);
        }
        return Unit.INSTANCE;
    }
}
