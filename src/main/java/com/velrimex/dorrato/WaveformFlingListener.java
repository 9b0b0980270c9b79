/*
 * Handles flings on the waveform by requiring only that a listener is set and reporting the fling
 * as handled; nothing scrolls.
 */
package com.velrimex.dorrato;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Objects;

final class WaveformFlingListener extends GestureDetector.SimpleOnGestureListener
{
    final ViewWaveform waveform;

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Throws NullPointerException when the waveform has no listener.
        Objects.requireNonNull(waveform.listener);
        return true;
    }

    WaveformFlingListener(ViewWaveform viewwaveform)
    {
        super();
        waveform = viewwaveform;
    }
}
