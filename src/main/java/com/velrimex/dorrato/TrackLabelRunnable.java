/*
 * Sets a track's title, in white, to the audio label and the track's one-based number, adding the
 * file name when a source is loaded.
 */
package com.velrimex.dorrato;

import android.graphics.Color;

final class TrackLabelRunnable implements Runnable {



    final ViewTrack track;
    TrackLabelRunnable(ViewTrack track1) {

        track = track1;
    }
    @Override
    public final void run() {
        ActivityMain app = ActivityMain.instance;
        // A track with id 0 gets the label followed by 1.
        String trackLabel = app.getString(R.string.audio)+String.valueOf(track.id + 1);
        if (track.getTrack() != null) {
            trackLabel   +=  ": " + track.getTrack().getFileName();
        }

        track.titleLabel.setText(trackLabel);
        track.titleLabel.setTextColor(Color.WHITE);

    }
}
