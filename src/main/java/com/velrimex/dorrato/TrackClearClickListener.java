/*
 * Hands each click to the track's confirmClear, so any confirmation and the clearing itself stay
 * inside the track.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackClearClickListener implements View.OnClickListener  {

    final ViewTrack track;

    TrackClearClickListener(ViewTrack track1) {
        track = track1;

    }

    @Override
    public final void onClick(View view) {
        track.confirmClear();

    }
}
