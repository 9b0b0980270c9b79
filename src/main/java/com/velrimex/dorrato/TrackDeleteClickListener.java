/*
 * Hands each click to the track's confirmDelete, so any confirmation and the deletion itself stay
 * inside the track.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackDeleteClickListener implements View.OnClickListener {
    final ViewTrack track;
    TrackDeleteClickListener(ViewTrack track1) {
        track = track1;

    }

    @Override
    public final void onClick(View view) {
        track.confirmDelete();

    }
}
