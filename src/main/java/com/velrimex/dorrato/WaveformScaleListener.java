package com.velrimex.dorrato;

import android.util.Log;
import android.view.ScaleGestureDetector;

final class WaveformScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    final ViewWaveform waveform;

    public final boolean onScale(ScaleGestureDetector scalegesturedetector)
    {
        float f = Math.abs(scalegesturedetector.getCurrentSpanX());
        Log.i("Audiosdroid", (new StringBuilder("Scale ")).append(f - waveform.lastSpan).toString());
        // Zoom triggers only after the span moves more than 40 px from the last trigger point,
        // which is then reset to avoid repeated zooms.
        if (f - waveform.lastSpan > 40F)
        {
            ((ViewTrack)waveform.listener).zoomIn();
            waveform.lastSpan = f;
        }
        if (f - waveform.lastSpan < -40F)
        {
            ((ViewTrack)waveform.listener).zoomOut();
            waveform.lastSpan = f;
        }
        return true;
    }

    public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector)
    {
        Log.i("Audiosdroid", (new StringBuilder("ScaleBegin ")).append(scalegesturedetector.getCurrentSpanX()).toString());
        // Records the starting span as the reference for the 40 px threshold.
        waveform.lastSpan = Math.abs(scalegesturedetector.getCurrentSpanX());
        return true;
    }

    public final void onScaleEnd(ScaleGestureDetector scalegesturedetector)
    {
        Log.i("Audiosdroid", (new StringBuilder("ScaleEnd ")).append(scalegesturedetector.getCurrentSpanX()).toString());
    }

    WaveformScaleListener(ViewWaveform viewwaveform)
    {
        super();
        waveform = viewwaveform;
    }
}
