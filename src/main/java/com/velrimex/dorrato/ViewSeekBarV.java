/*
 * A vertical SeekBar built by running a horizontal one on swapped axes: it measures with width and
 * height exchanged, draws rotated by -90 degrees, and passes sizes swapped to the base class.
 * Touch maps y to progress with the top as maximum.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ViewSeekBarV extends SeekBar
{
    public ViewSeekBarV(Context context)
    {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        // Rotating by -90 then translating by -height maps the horizontal track onto the vertical
        // view so it runs bottom to top.
        canvas.rotate(-90F);
        canvas.translate(-getHeight(), 0F);
        super.onDraw(canvas);
    }

    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both the specs and the result are swapped, so the base class measures a horizontal bar
        // whose length is this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled()) return false;

        switch (event.getAction())
        {
            default: return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            // Example: max 100, height 400, y 100 gives 100 - 25 = 75; a touch at the top gives
            // max and one at the bottom gives 0.
            case MotionEvent.ACTION_MOVE: setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            break;
        }

        this.onSizeChanged(getWidth(), getHeight(), 0, 0);
        return true;
    }

    @Override
    public final synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        // Every progress change, including programmatic ones, re-runs onSizeChanged so the rotated
        // thumb is redrawn in place.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh)
    {
        // Width and height are exchanged here as in onMeasure, so the base class lays out its
        // drawables for the rotated length.
        super.onSizeChanged(h, w, oh, ow);
    }
}
