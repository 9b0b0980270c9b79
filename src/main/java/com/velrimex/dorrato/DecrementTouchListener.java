package com.velrimex.dorrato;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

final class DecrementTouchListener implements View.OnTouchListener {
  final ViewNumberPicker picker;

  DecrementTouchListener(final ViewNumberPicker viewNumberPicker) {
    this.picker = viewNumberPicker;
  }

  public final boolean onTouch(final View view, final MotionEvent event) {
    switch (event.getAction()) {
      default:
        break;
      case MotionEvent.ACTION_DOWN:
        // The timer fires every 100 ms on its own thread. Posting to mainHandler keeps the editor
        // update on the main thread. A timer left by an earlier press stops first.
        if (this.picker.decrementTimer != null) this.picker.decrementTimer.cancel();
        this.picker.decrementTimer = new Timer();
        this.picker.decrementTimer.scheduleAtFixedRate(
            new TimerTask() {
              public final void run() {
                DecrementTouchListener.this.picker.mainHandler.post(
                    new Runnable() {
                      public final void run() {
                        // For the first ten ticks pressState rounds up to the next multiple of 10,
                        // then to multiples of 100. Example: 37 becomes 40, 50, ... 130, then 200.
                        if (DecrementTouchListener.this.picker.currentValue / 10 == 0) {
                          DecrementTouchListener.this.picker.pressState += 10;
                          DecrementTouchListener.this.picker.pressState -=
                              DecrementTouchListener.this.picker.pressState % 10;
                        } else {
                          DecrementTouchListener.this.picker.pressState += 100;
                          DecrementTouchListener.this.picker.pressState -=
                              DecrementTouchListener.this.picker.pressState % 100;
                        }
                        DecrementTouchListener.this.picker.valueEditor.setTextDeferred(
                            String.valueOf(DecrementTouchListener.this.picker.pressState));
                        DecrementTouchListener.this.picker.currentValue++;
                      }
                    });
              }
            },
            0L,
            100L);
        break;
      // Releasing or a cancelled gesture resets the tick count, so the next press starts again
      // with steps of 10.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (this.picker.decrementTimer != null)
          try {
            this.picker.currentValue = 0;
            this.picker.decrementTimer.cancel();
          } catch (Exception localException) {}
        break;
    }
    // Returning false leaves the event to the view's other handlers.
    return false;
  }
}
