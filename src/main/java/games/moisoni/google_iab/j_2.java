package games.moisoni.google_iab;

/**
 * Runnable with no arguments; target is an Object because mode 5 and above expect a
 * BillingConnector$1 rather than a BillingConnector.
 */
public final class j_2 implements Runnable {
    public final Object c;
    public final int b;

    public j_2(Object target, int mode) {
        this.b = mode;
        this.c = target;
    }

    @Override
    public final void run() {
        switch (this.b) {
            case 0:
                BillingConnector.b((BillingConnector) this.c);
                break;
            case 1:
                BillingConnector.z((BillingConnector) this.c);
                break;
            case 2:
                BillingConnector.E((BillingConnector) this.c);
                break;
            case 3:
                BillingConnector.v((BillingConnector) this.c);
                break;
            // Mode 4 calls the public connect() method rather than a static helper.
            case 4:
                ((BillingConnector) this.c).connect();
                break;
            default:
                BillingConnector$1.a((BillingConnector$1) this.c);
                break;
        }
    }
}
