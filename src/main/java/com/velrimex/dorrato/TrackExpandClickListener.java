/*
 * Hands each click to the track's toggleExpanded, which switches the track between its expanded
 * and collapsed states.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackExpandClickListener implements View.OnClickListener  {

    final ViewTrack track;
    TrackExpandClickListener(ViewTrack track1) {

        track = track1;

    }


    @Override
    public final void onClick(View view) {
        track.toggleExpanded();
    }
}
