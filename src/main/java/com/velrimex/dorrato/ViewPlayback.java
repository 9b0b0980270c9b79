/*
 * Draws the playback position marker as a 2 px wide opaque yellow bar down the view, its height
 * taken from the top and bottom saved on each changed layout.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ViewPlayback extends View
{
    Context context;
    private Paint linePaint;
    int bottom;
    int right;
    int left;
    int top;

    public ViewPlayback(Context context)
    {
        super(context);
        this.context = context;
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(false);
        this.linePaint.setColor(0xFFFFFF00);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Before the first changed layout both bounds are 0, so the bar has no height.
        canvas.drawRect(0F, 0F, 2F, bottom - top, this.linePaint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (!changed) return;
        super.onLayout(changed, this.left, top, this.right, bottom);
        // top and bottom are stored only when changed is true.
        this.top = top;
        this.bottom = bottom;
    }
}
