/*
 * Sets a track's volume from its seek bar, on user and programmatic changes alike.
 */
package com.velrimex.dorrato;

import android.widget.SeekBar;

final class TrackVolumeListener implements SeekBar.OnSeekBarChangeListener
{
    final ViewTrack track;

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Progress 50 gives 1.0, 100 gives 2.0, and 0 gives silence.
        track.setVolume((float)progress / 50F, false);
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    TrackVolumeListener(ViewTrack viewtrack)
    {
        track = viewtrack;
    }
}
