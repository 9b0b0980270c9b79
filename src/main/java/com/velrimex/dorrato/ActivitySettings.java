/*
 * Shows the settings layout and keeps itself in the static instance field. On each resume it sets
 * the location toggle from the LOCATION_NOTIFICATION_ENABLED default shared preference, using
 * false when the preference is unset.
 */
package com.velrimex.dorrato;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ActivitySettings extends Activity {
    ViewSettings settingsView;

    public static ActivitySettings instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(2131492899);
        this.settingsView = findViewById(2131297331);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the settings view was not found in the layout.
        if (this.settingsView != null) {
            ViewTogglePreference toggle = settingsView.locationToggle;
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(toggle.context)
                    .getBoolean("LOCATION_NOTIFICATION_ENABLED", false);
            toggle.toggle.setChecked(enabled);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
