/*
 * Opens the settings activity through the static main activity instance, which must be set when
 * the click arrives.
 */
package com.velrimex.dorrato;

import android.content.Intent;
import android.view.View;

// Opens the settings screen.
final class SettingsOpenListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        ActivityMain.instance.startActivity(new Intent(ActivityMain.instance, ActivitySettings.class));
    }
}
