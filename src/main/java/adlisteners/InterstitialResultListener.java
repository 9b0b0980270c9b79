package adlisteners;

import com.my.target.ads.BaseInterstitialAd;
import com.my.target.o;
import com.my.target.q2;
import com.my.target.t2;

/**
 * Forwards load results to the ad, whatever the mode.
 */
public final class InterstitialResultListener implements o.c_2 {
    public final BaseInterstitialAd ad;
    public final int mode;

    public InterstitialResultListener(BaseInterstitialAd ad, int mode) {
        this.mode = mode;
        this.ad = ad;
    }

    @Override
    public final void a(q2 result, String message) {
        // This switch has only a default branch, so the mode has no effect.
        switch (mode) {
            default:
                ad.handleResult((t2) result, message);
                break;
        }
    }
}
