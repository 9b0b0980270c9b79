package com.velrimex.dorrato;

import android.view.View;

/**
 * Switches the track group to mode 1.
 */
final class ModeOneClickListener implements View.OnClickListener  {

    @Override
    public final void onClick(View view) {
        ActivityMain main = ActivityMain.instance;

      main.trackGroup.setMode(1);

    }



}
