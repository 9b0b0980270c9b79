package listeners;

import com.my.target.l8;
import com.my.target.o0;
import com.my.target.q6;

/**
 * Same shape as BooleanCallbackDispatcher, but for o0; one a(boolean) satisfies both interfaces.
 */
public final class BooleanCallbackDispatcherB implements q6.a_2, l8.a_2 {
    public final o0 target;
    public final int mode;

    public BooleanCallbackDispatcherB(o0 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void a(boolean z) {
        switch (this.mode) {
            // Mode 0 calls the instance method, while all other modes call the static o0.b.
            case 0:
                this.target.b(z);
                break;
            default:
                o0.b(this.target, z);
                break;
        }
    }
}
