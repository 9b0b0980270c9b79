package com.velrimex.dorrato;

import java.util.Map;

final class VolumeApplyRunnable implements Runnable {

    final TrackGroup group;
    final int max;
    final int value;
    VolumeApplyRunnable(TrackGroup trackGroup, int i,int m ) {
        value =i;
        group = trackGroup;
        max = m;

    }
    @Override
    public final void run() {
        // value is a percentage of max, for example 40 of max 250 gives 100. Integer division
        // truncates.
        int v = (value * max) /100;
        for (Map.Entry<Integer, ViewTrack> entry : group.tracks.entrySet()) {
            int id = entry.getKey();
            ViewTrack view = entry.getValue();
            // Only tracks that have a loaded source are moved.
            if (view.getTrack() != null) {
                view.setScrollPosition(v);
                view. updateScroll();
            }
        }

    }
}
