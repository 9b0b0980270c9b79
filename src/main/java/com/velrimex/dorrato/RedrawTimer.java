/*
 * Repeating refresh: each 500 ms countdown restarts itself on finish, then redraws the track group
 * and refreshes its layout.
 */
package com.velrimex.dorrato;

import android.os.CountDownTimer;

final class RedrawTimer extends CountDownTimer
{
    public final void onFinish()
    {
        start();
        ViewTrackGroup.instance.invalidate();
        TrackGroup.instance.refreshLayout();
    }

    public final void onTick(long l)
    {
    }

    RedrawTimer()
    {
        super(500L, 100L);
    }
}
