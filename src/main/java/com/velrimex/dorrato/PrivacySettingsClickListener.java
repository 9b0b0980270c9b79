package com.velrimex.dorrato;

import android.app.Activity;
import android.view.View;

/** "Privacy settings": shows the consent banner again; the answer goes through applyConsents. */
final class PrivacySettingsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (ActivityMain.instance != null) {
            ActivityMain.instance.showConsentBanner((Activity) view.getContext());
        }
    }
}
