package app.nativeads;

import com.my.target.nativeads.NativeAd;
import com.my.target.q2;
import com.my.target.s;
import com.my.target.v2;

/**
 * Forwards a loaded result to the given {@link NativeAd}.
 */
public final class NativeAdCallback implements s.b_2 {
    public final int kind;
    public final NativeAd nativeAd;

    public NativeAdCallback(NativeAd nativeAd, int kind) {
        this.kind = kind;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void a(q2 result, String message) {
        switch (kind) {
            default: {
                // Every kind takes this branch, so the value of kind never changes the outcome.
                // The result must be a v2, or the cast throws ClassCastException.
                NativeAd.a(nativeAd, (v2) result, message);
                return;
            }
        }
    }
}
