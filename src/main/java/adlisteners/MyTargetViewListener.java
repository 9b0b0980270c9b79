package adlisteners;

import com.my.target.ads.MyTargetView;
import com.my.target.b0;
import com.my.target.l3;
import com.my.target.q2;
import com.my.target.x2;

/**
 * Forwards a result to MyTargetView together with the listener captured at construction.
 */
public final class MyTargetViewListener implements b0.b_2 {
    public final MyTargetView view;
    public final l3.a_2 listener;
    public final int mode;

    public MyTargetViewListener(MyTargetView view, l3.a_2 listener, int mode) {
        this.mode = mode;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void a(q2 result, String message) {
        switch (this.mode) {
            case 0:
                // Both branches cast the result to x2 and differ only in which static handler they
                // call.
                MyTargetView.a(this.view, this.listener, (x2) result, message);

                break;
            default:
                MyTargetView.b(this.view, this.listener, (x2) result, message);

                break;
        }
    }
}
