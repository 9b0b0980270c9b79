package com.velrimex.dorrato;

import java.util.Map;

/** Scrolls every loaded track to a percent of the timeline's end, as the timeline seek bar asks. */
final class TimelineScrollRunnable implements Runnable {

    final TrackGroup group;
    final int percent;
    final int maxPosition;
    TimelineScrollRunnable(TrackGroup trackGroup, int maxPosition, int percent) {
        this.maxPosition = maxPosition;
        group = trackGroup;
        this.percent = percent;

    }
    @Override
    public final void run() {
        // percent of maxPosition, for example 40 of 250 gives 100. Integer division truncates.
        int v = (maxPosition * percent) /100;
        for (Map.Entry<Integer, ViewTrack> entry : group.tracks.entrySet()) {
            ViewTrack view = entry.getValue();
            // Only tracks that have a loaded source are moved.
            if (view.getTrack() != null) {
                view.setScrollPosition(v);
                view. updateScroll();
            }
        }

    }
}
