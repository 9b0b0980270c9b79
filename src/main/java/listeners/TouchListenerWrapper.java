package listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.my.target.a6;
import com.my.target.j6;

/**
 * Dispatches touch events by mode to one of two handlers; the detector must be the concrete type
 * that mode expects.
 */
public final class TouchListenerWrapper implements View.OnTouchListener {
    public final int mode;
    public final GestureDetector detector;

    public TouchListenerWrapper(GestureDetector detector, int mode) {
        this.mode = mode;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ms) {
        switch (this.mode) {
            case 0:
                // Mode 0 casts the detector to a6.e_2; any other detector type throws
                // ClassCastException here.
                return a6.a((a6.e_2) this.detector, v, ms);
            default:
                // Every mode other than 0 falls through to j6, so unknown modes are not rejected.
                return j6.a((j6.b_2) this.detector, v, ms);
        }
    }
}
