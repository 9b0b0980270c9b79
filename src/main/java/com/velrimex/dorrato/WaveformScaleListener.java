/*
 * Turns horizontal pinch gestures on the waveform into stepwise zoom calls on its track, one step
 * for each 40-pixel change in finger span.
 */
package com.velrimex.dorrato;

import android.util.Log;
import android.view.ScaleGestureDetector;

final class WaveformScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    final ViewWaveform waveform;

    public final boolean onScale(ScaleGestureDetector scalegesturedetector)
    {
        float span = Math.abs(scalegesturedetector.getCurrentSpanX());
        Log.i("Audiosdroid", "Scale " + (span - waveform.lastSpan));
        // With a base span of 200, a span of 245 zooms in and becomes the new base, and a later
        // 230 is -15 and does nothing. The listener must be a ViewTrack for the cast to succeed.
        if (span - waveform.lastSpan > 40F)
        {
            ((ViewTrack)waveform.listener).zoomIn();
            waveform.lastSpan = span;
        }
        // After a zoom-in the base already equals span, so each event takes at most one step.
        if (span - waveform.lastSpan < -40F)
        {
            ((ViewTrack)waveform.listener).zoomOut();
            waveform.lastSpan = span;
        }
        return true;
    }

    public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector)
    {
        Log.i("Audiosdroid", "ScaleBegin " + scalegesturedetector.getCurrentSpanX());
        // Sets the baseline span that the first zoom step is measured from.
        waveform.lastSpan = Math.abs(scalegesturedetector.getCurrentSpanX());
        return true;
    }

    public final void onScaleEnd(ScaleGestureDetector scalegesturedetector)
    {
        Log.i("Audiosdroid", "ScaleEnd " + scalegesturedetector.getCurrentSpanX());
    }

    WaveformScaleListener(ViewWaveform viewwaveform)
    {
        super();
        waveform = viewwaveform;
    }
}
