package games.moisoni.google_iab;

import java.util.List;

/**
 * Deferred handling of a list; mode 0 goes to t, mode 1 goes to C, and every other mode goes to g.
 */
public final class i_2 implements Runnable {
    public final BillingConnector c;
    public final List d;
    public final int b;

    public i_2(BillingConnector billingConnector, List list, int mode) {
        this.b = mode;
        this.c = billingConnector;
        this.d = list;
    }

    @Override
    public final void run() {
        switch (this.b) {
            case 0:
                BillingConnector.t(this.c, this.d);
                break;
            case 1:
                BillingConnector.C(this.c, this.d);
                break;
            default:
                BillingConnector.g(this.c, this.d);
                break;
        }
    }
}
