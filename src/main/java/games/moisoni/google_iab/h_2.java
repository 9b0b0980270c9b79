package games.moisoni.google_iab;

import games.moisoni.google_iab.models.PurchaseInfo;

/**
 * Deferred per-purchase work; mode 0 goes to s and every other mode goes to f.
 */
public final class h_2 implements Runnable {
    public final BillingConnector c;
    public final PurchaseInfo d;
    public final int b;

    public h_2(BillingConnector billingConnector, PurchaseInfo purchaseInfo, int mode) {
        this.b = mode;
        this.c = billingConnector;
        this.d = purchaseInfo;
    }

    @Override
    public final void run() {
        switch (this.b) {
            case 0:
                BillingConnector.s(this.c, this.d);
                break;
            default:
                BillingConnector.f(this.c, this.d);
                break;
        }
    }
}
