package com.velrimex.dorrato;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Objects;

final class WaveformFlingListener extends GestureDetector.SimpleOnGestureListener
{
    final ViewWaveform waveform;

    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        // Only checks that a listener exists; the fling is always consumed.
        Objects.requireNonNull(waveform.listener);
        return true;
    }

    WaveformFlingListener(ViewWaveform viewwaveform)
    {
        super();
        waveform = viewwaveform;
    }
}
