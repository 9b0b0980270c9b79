package com.velrimex.dorrato;

import android.view.View;

/** The home menu's stop button: stops every track. */
final class StopClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        TrackGroup.instance.stopAll();
    }
}
