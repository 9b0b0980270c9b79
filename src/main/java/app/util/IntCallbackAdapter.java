package app.util;

import com.raltatia.jc;
import com.raltatia.kc;
import com.raltatia.lc;

/**
 * Forwards an int callback to a target chosen by {@code kind}.
 */
public final class IntCallbackAdapter implements lc.b_2 {
    public final int kind;
    public final Object target;

    public IntCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(int value) {
        switch (kind) {
            // Kind 0 sends the value to a jc target. Every other kind sends it to a kc target, and
            // a target of the wrong type throws ClassCastException.
            case 0: {
                ((jc) target).b(value);
                return;
            }
            default: {
                ((kc) target).b(value);
                return;
            }
        }
    }
}
