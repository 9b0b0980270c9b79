package com.velrimex.dorrato;

import android.view.View;

/**
 * The Select button: switches the track group to mode 1 (select).
 */
final class SelectModeClickListener implements View.OnClickListener  {

    @Override
    public final void onClick(View view) {
        ActivityMain main = ActivityMain.instance;

      main.trackGroup.setMode(1);

    }



}
