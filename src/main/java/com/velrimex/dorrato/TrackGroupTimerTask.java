/*
 * Timer task that refreshes the track display. Each run posts its work to the group's update
 * handler, so the view changes happen on that handler's thread rather than on the timer thread.
 */
package com.velrimex.dorrato;

import audio.AudioSource;

import java.util.Map;
import java.util.TimerTask;

final class TrackGroupTimerTask extends TimerTask {

    final TrackGroup group;
    TrackGroupTimerTask(TrackGroup group1) {
        group = group1;
    }

    @Override
    public final void run() {
        group.updateHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (Map.Entry<Integer, ViewTrack> entry : group.tracks.entrySet()) {
                    ViewTrack t = entry.getValue();
                    // Only non-null tracks with a loaded source are laid out again.
                    if (t != null) {
                        AudioSource source = t.getTrack();
                        if (source != null) {

                            t.updateLayout();
                        }
                    }
                }
                // Any exception from refreshing the group view or the position display, such as a
                // null static instance, is swallowed inside the posted runnable.
                try {
                    ViewTrackGroup.instance.refresh();
                    ActivityMain.instance.updatePositionDisplay();
                }
                catch (Exception e) {

                }
            }
        });

    }
}
