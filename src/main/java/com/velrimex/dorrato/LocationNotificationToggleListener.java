/*
 * On each click, stores the toggle's checked state in the default shared preferences under the
 * row's own preferenceKey.
 */
package com.velrimex.dorrato;

import android.preference.PreferenceManager;
import android.view.View;

/**
 * Stores the location-notification toggle; LocationUpdateService reads it on each location
 * update.
 */
final class LocationNotificationToggleListener implements View.OnClickListener {
    final ViewSettings settings;

    LocationNotificationToggleListener(ViewSettings viewSettings) {
        settings = viewSettings;
    }

    @Override
    public final void onClick(View view) {
        ViewTogglePreference row = settings.locationToggle;
        // apply updates the in-memory preferences at once and writes to disk later.
        PreferenceManager.getDefaultSharedPreferences(row.context).edit()
                .putBoolean(row.preferenceKey, row.toggle.isChecked()).apply();
    }
}
