package app.nativeads;

import com.my.target.nativeads.NativeBannerAd;
import com.my.target.q2;
import com.my.target.s;
import com.my.target.v2;

/**
 * Forwards a loaded result to the given {@link NativeBannerAd}.
 */
public final class NativeBannerAdCallback implements s.b_2 {
    public final int kind;
    public final NativeBannerAd nativeBannerAd;

    public NativeBannerAdCallback(NativeBannerAd nativeBannerAd, int kind) {
        this.kind = kind;
        this.nativeBannerAd = nativeBannerAd;
    }

    @Override
    public final void a(q2 result, String message) {
        switch (kind) {
            default: {
                // Every kind ends here, so kind has no effect on routing. A result that is not a
                // v2 makes this cast throw ClassCastException.
                NativeBannerAd.a(nativeBannerAd, (v2) result, message);
                return;
            }
        }
    }
}
