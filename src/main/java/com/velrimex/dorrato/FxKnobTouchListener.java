/*
 * Tracks whether a finger is on a knob through the knob's dashboardSync flag: the flag is true
 * from press through drag and false on lift or cancel.
 */
package com.velrimex.dorrato;

import android.view.MotionEvent;
import android.view.View;

final class FxKnobTouchListener implements View.OnTouchListener {

    final ViewFxKnob knob;
    FxKnobTouchListener(ViewFxKnob viewFxKnob) {
        knob = viewFxKnob;

    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case  MotionEvent.ACTION_DOWN  :
                knob.dashboardSync =true ;
                break;
            case  MotionEvent.ACTION_UP  :
            case  MotionEvent.ACTION_CANCEL  :
                knob.dashboardSync =false;
                break;
            case  MotionEvent.ACTION_MOVE  :
                knob.dashboardSync =true ;
                break;
            default:
                break;
        }

        // Returning false leaves the touch unconsumed, so the view's own touch handling still runs
        // after the flag is set.
        return false;
    }
}
