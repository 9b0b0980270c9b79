package listeners;

import android.view.View;

import com.my.target.d7;

/**
 * Click handler whose mode chooses between two static d7 entry points on the same target.
 */
public final class ClickListenerWrapper implements View.OnClickListener {
    public final d7 target;
    public final int mode;

    public ClickListenerWrapper(d7 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                d7.c(target, view);
                break;
            // Any mode other than 0 goes to d7.d.
            default:
                d7.d(target, view);
                break;
        }
    }
}
