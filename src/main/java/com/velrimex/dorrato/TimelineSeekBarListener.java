/*
 * Moves the timeline when the user drags the seek bar; programmatic changes are ignored.
 */
package com.velrimex.dorrato;

import android.widget.SeekBar;

import java.util.Map;

final class TimelineSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final ViewTrackGroup trackGroup;

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            TrackGroup group = TrackGroup.instance;
            // On a user change, the longest track end is found so the new position can be applied on
            // the handler thread.
            if (group.timelineProgress != progress)
            {
                // Storing the progress first means a repeat of the same value later skips the scan
                // and the post.
                group.timelineProgress = progress;
                // The scan starts at 0, so with no tracks the scroll runnable receives 0.
                int maxEnd = 0;
                for (Map.Entry<Integer, ViewTrack> entry : group.tracks.entrySet())
                {
                    int end = entry.getValue().getEndPosition();
                    if (end > maxEnd)
                    {
                        maxEnd = end;
                    }
                }
                // The scroll itself runs later on updateHandler's thread, using the progress
                // captured at this moment.
                group.updateHandler.post(new TimelineScrollRunnable(group, maxEnd, progress));
            }
            // Set on every user change, even one that left the position unchanged.
            trackGroup.redrawCountdown = 10;
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    TimelineSeekBarListener(ViewTrackGroup viewtrackgroup)
    {
        trackGroup = viewtrackgroup;
    }
}
