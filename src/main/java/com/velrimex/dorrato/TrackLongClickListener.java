/*
 * A long press resets the track's volume: through the track's handler, the seek bar goes to 50 and
 * the volume to 1.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackLongClickListener implements View.OnLongClickListener {

    final ViewTrack track;
    TrackLongClickListener(ViewTrack track1) {
          track = track1;
    }

    @Override
    public final boolean onLongClick(View view) {
        track.handler.post(new Runnable() {
            @Override
            public final void run() {
                track.volumeSeekBar.setProgress(50);
                track.setVolume(1f, false);
            }
        });
        // Returning false means the long press is not reported as consumed.
        return false;
    }


}
