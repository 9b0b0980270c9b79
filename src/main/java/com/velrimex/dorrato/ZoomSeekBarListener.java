package com.velrimex.dorrato;

import android.widget.SeekBar;

import java.util.Map;

final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final ViewTrackGroup trackGroup;

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if (flag)
        {
            TrackGroup group = TrackGroup.instance;
            // On a user change, the longest track end is found so the new zoom can be applied on
            // the handler thread.
            if (group.zoomLevel != i)
            {
                group.zoomLevel = i;
                int j = 0;
                for (Map.Entry<Integer, ViewTrack> entry : group.tracks.entrySet())
                {
                    int k = entry.getValue().getEndPosition();
                    if (k > j)
                    {
                        j = k;
                    }
                }
                group.updateHandler.post(new VolumeApplyRunnable(group, j, i));
            }
            // Asks the view to redraw over the next 10 countdown steps.
            trackGroup.redrawCountdown = 10;
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    ZoomSeekBarListener(ViewTrackGroup viewtrackgroup)
    {
        trackGroup = viewtrackgroup;
    }
}
