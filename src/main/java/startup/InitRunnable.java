package startup;

import android.content.Context;

import com.my.target.common.MyTargetManager;
import com.my.target.x8;

/**
 * Initialisation work run with the stored Context; mode 0 goes to MyTargetManager and every other
 * mode goes to x8.
 */
public final class InitRunnable implements Runnable {
    public final Context context;
    public final int mode;


    public InitRunnable(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MyTargetManager.a(this.context);
                break;
            default:
                x8.a(this.context);
                break;
        }
    }
}
