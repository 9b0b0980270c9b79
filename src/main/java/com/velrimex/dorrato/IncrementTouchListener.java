/*
 * While the button is held, a Timer ticks every 100 ms on its own thread and posts each step to
 * the picker's main handler, where pressState moves and the editor is updated. Releasing stops the
 * timer.
 */
package com.velrimex.dorrato;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The mirror of DecrementTouchListener for the other button: while held, pressState steps down to
 * the next multiple of 10 every 100 ms for ten ticks, then by multiples of 100.
 */
final class IncrementTouchListener implements View.OnTouchListener {
    final ViewNumberPicker picker;

    IncrementTouchListener(final ViewNumberPicker viewNumberPicker) {
        this.picker = viewNumberPicker;
    }

    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (picker.incrementTimer != null) picker.incrementTimer.cancel();
                picker.incrementTimer = new Timer();
                picker.incrementTimer.scheduleAtFixedRate(new TimerTask() {
                    public final void run() {
                        picker.mainHandler.post(new Runnable() {
                            public final void run() {
                                int step = picker.currentValue / 10 == 0 ? 10 : 100;
                                // floorDiv of pressState - 1 always moves strictly below, to the
                                // previous multiple of step, negatives included: with step 10, 40
                                // becomes 30, 37 becomes 30, and -5 becomes -10.
                                picker.pressState = Math.floorDiv(picker.pressState - 1, step) * step;
                                picker.valueEditor.setTextDeferred(String.valueOf(picker.pressState));
                                picker.currentValue++;
                            }
                        });
                    }
                }, 0L, 100L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (picker.incrementTimer != null) {
                    // Resetting currentValue makes the next press start again with steps of 10.
                    picker.currentValue = 0;
                    picker.incrementTimer.cancel();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
