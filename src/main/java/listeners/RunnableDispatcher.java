package listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.m4;
import com.my.target.s4;
import com.usercentrics.sdk.ui.secondLayer.component.adapters.UCSecondLayerTabsPagerAdapter;

/**
 * Deferred call that carries an int position; the mode chooses the receiver type.
 */
public final class RunnableDispatcher implements Runnable {
    public final Object target;
    /**
     * Passed through unchanged; no range check happens here.
     */
    public final int position;
    public final int mode;

    public RunnableDispatcher(Object target, int position, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                m4.a_2.a((m4.a_2) this.target, this.position);
                break;
            case 1:
                s4.a((s4) this.target, this.position);
                break;
            // Any mode other than 0 or 1 treats target as a RecyclerView.
            default:
                UCSecondLayerTabsPagerAdapter.a((RecyclerView) this.target, this.position);
                break;
        }
    }
}
