/*
 * A horizontal SeekBar that jumps straight to the touched position instead of dragging the thumb.
 */
package com.velrimex.dorrato;

import android.view.MotionEvent;
import android.widget.SeekBar;

public class ViewSeekBarH extends SeekBar
{
    protected ViewSeekBarH()
    {
        super(null);
    }

    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // A disabled bar returns false so the touch is not consumed.
        if (!isEnabled()) return false;

        switch (event.getAction())
        {
            default: return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            // Progress is the touch x as a fraction of width: max 100, width 400, x 100 gives 25.
            // Any other action is consumed with no change.
            case MotionEvent.ACTION_MOVE: setProgress((int) (getMax() * event.getX() / getWidth()));
            break;
        }

        // onSizeChanged is re-run after each handled touch to refresh the drawn thumb.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        return true;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int ow, int oh)
    {
        super.onSizeChanged(w, h, oh, ow);
    }
}
