package games.moisoni.google_iab;

import com.android.billingclient.api.BillingResult;

/**
 * Carries a BillingResult to one of eleven connector handlers chosen by mode, for running on
 * another thread or executor.
 */
public final class g_2 implements Runnable {
    public final BillingConnector c;
    public final BillingResult d;
    public final int b;

    public g_2(BillingConnector billingConnector, BillingResult billingResult, int mode) {
        this.b = mode;
        this.c = billingConnector;
        this.d = billingResult;
    }

    @Override
    public final void run() {
        switch (this.b) {
            case 0:
                BillingConnector.r(this.c, this.d);
                break;
            case 1:
                BillingConnector.D(this.c, this.d);
                break;
            case 2:
                BillingConnector.n(this.c, this.d);
                break;
            case 3:
                BillingConnector.l(this.c, this.d);
                break;
            case 4:
                BillingConnector.m(this.c, this.d);
                break;
            case 5:
                BillingConnector.i(this.c, this.d);
                break;
            case 6:
                BillingConnector.j(this.c, this.d);
                break;
            case 7:
                BillingConnector.w(this.c, this.d);
                break;
            case 8:
                BillingConnector.G(this.c, this.d);
                break;
            case 9:
                BillingConnector.e(this.c, this.d);
                break;
            // Modes 10 and above, as well as negative modes, go to BillingConnector.F.
            default:
                BillingConnector.F(this.c, this.d);
                break;
        }
    }
}
