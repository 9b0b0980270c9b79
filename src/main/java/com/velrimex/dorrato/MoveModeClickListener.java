package com.velrimex.dorrato;

import android.view.View;

/**
 * The Move button: switches the track group to mode 2 (move).
 */
final class MoveModeClickListener implements View.OnClickListener  {

    @Override
    public final void onClick(View view) {
        ActivityMain main = ActivityMain.instance;

        main.trackGroup.setMode(2);

    }


}
