package listeners;

import com.my.target.l8;
import com.my.target.n0;
import com.my.target.q6;

/**
 * Implements both l8.a_2 and q6.a_2 through the single a(boolean) method, so one instance can
 * serve either interface.
 */
public final class BooleanCallbackDispatcher implements l8.a_2, q6.a_2 {
    public final n0 target;
    public final int mode;

    public BooleanCallbackDispatcher(n0 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void a(boolean z) {
        switch (this.mode) {
            case 0:
                n0.b(this.target, z);

                break;
            case 1:
                // Mode 1 calls an instance method, whereas the other modes use static helpers.
                this.target.d(z);

                break;
            default:
                n0.e(this.target, z);

                break;
        }
    }
}
