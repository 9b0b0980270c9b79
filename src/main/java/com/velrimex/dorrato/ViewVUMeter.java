/*
 * Draws an analog VU needle whose angle follows either a LevelSource generator level or the
 * recorder's maximum amplitude, as chosen by ActivitySoundRecorder's sourceMode. Each onDraw
 * computes a target angle, lets the needle rise at once but fall by at most 0.18 per frame, and
 * caps it. It then draws a shadowed needle from a pivot near the bottom centre and re-posts itself
 * every 70 ms while the source is active.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewVUMeter extends View {
    /**
     * Angle in radians, kept between frames so that its fall can be limited.
     */
    float needleAngle;
    Paint needlePaint;
    Paint shadowPaint;
    LevelSource levelSource;

    public ViewVUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.vu_meter_background);
        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(Color.WHITE);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
        levelSource = null;
        needleAngle = 0.0f;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a recorder activity nothing is drawn and no redraw is scheduled.
        if (ActivitySoundRecorder.instance == null) return;
        float angle = 0.39269908169872414f;
        // Example: a level of 16384 adds 2.3561947 times 0.5, about 1.178, to the base angle; a
        // source whose state is not 1 adds nothing.
        if (ActivitySoundRecorder.instance.sourceMode == 0) {
            if (levelSource != null)
                angle += 2.3561947f * (float)(levelSource.state ==
                        1? levelSource.generator.getLevel() : 0) / 32768.0f;
        } else {

            // The amplitude is scaled by 16384, so an amplitude of 8192 adds about 1.178.
            if (ActivitySoundRecorder.recorderState == 1)
                angle += 2.3561947f * (float)ActivityMain.getMaxAmplitude() / (float)(1 << 14);
        }

        // If angle is below the current needle position, the needle drops gradually until the lower
        // angle is reached. If above, it is drawn at once.
            needleAngle = angle > needleAngle? angle : Math.max(angle, needleAngle - .18f);

        // Large inputs are clamped here, so the needle never swings past this angle.
        if (needleAngle > 2.7488937f)
            needleAngle = 2.7488937f;

        float currentX = (float) getWidth() / 2.0f;
        float currentY = (float)getHeight() - 3.5f - 10.0f;
        float needleLength = (float)getHeight() * 4.0f / 5.0f;
        float yAccent = (float)Math.sin(needleAngle);
        float xAccent = (float)Math.cos(needleAngle);
        // Subtracting the cosine term puts the tip left of the pivot at small angles; near 1.571
        // radians the cosine is about 0, so the tip sits straight above the pivot.
        float vuNeedleX = currentX - needleLength * xAccent;
        float vuNeedleY = currentY - needleLength * yAccent;
        // The shadow is offset 2 pixels right and down and is drawn first, so the white needle
        // covers it.
        float shadowX = currentX + 2.0f;
        float shadowY = currentY + 2.0f;
        float shadowNeedleX = vuNeedleX + 2.0f;
        float shadowNeedleY = vuNeedleY + 2.0f;
        canvas.drawLine(shadowNeedleX, shadowNeedleY, shadowX, shadowY, shadowPaint);
        canvas.drawCircle(shadowX, shadowY, 3.5f, shadowPaint);
        canvas.drawLine(vuNeedleX, vuNeedleY, currentX, currentY, needlePaint);
        canvas.drawCircle(currentX, currentY, 3.5f, needlePaint);

        // Redraws are re-posted only while the source is active, so once it goes idle the needle
        // stays put until something else invalidates the view.
        if (ActivitySoundRecorder.instance.sourceMode == 0) {
            if ((levelSource != null)&&(levelSource.state == 1))
                postInvalidateDelayed(70);
        }
        else if (ActivitySoundRecorder.recorderState == 1) postInvalidateDelayed(70);
    }
}
