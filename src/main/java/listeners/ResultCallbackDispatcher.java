package listeners;

import com.my.target.q2;
import com.my.target.r2;
import com.my.target.s2;
import com.my.target.t0;
import com.my.target.u0;
import com.my.target.u2;

/**
 * Result callback that carries a config and a float captured when the instance was created and
 * passes them along with each result.
 */
public final class ResultCallbackDispatcher implements com.my.target.f_2.c_2, com.my.target.i_2.c_2 {
    public final Object target;
    public final u2 config;
    public final float value;
    public final int mode;

    public ResultCallbackDispatcher(Object target, u2 config, float value, int mode) {
        this.mode = mode;
        this.target = target;
        this.config = config;
        this.value = value;
    }

    @Override
    public final void a(q2 result, String message) {
        switch (this.mode) {
            case 0:
                t0.b((t0) this.target, this.config, this.value, (r2) result, message);

                break;
            default:
                u0.b((u0) this.target, this.config, this.value, (s2) result, message);

                break;
        }
    }
}
