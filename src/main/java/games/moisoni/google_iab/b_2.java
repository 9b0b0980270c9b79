package games.moisoni.google_iab;

import com.android.billingclient.api.Purchase;

import j$.util.function.Predicate;

/**
 * Purchase or SKU predicate; mode 0 tests a Purchase and every other mode tests a String.
 */
public final class b_2 implements Predicate {
    public final int a;
    public final BillingConnector b;

    public b_2(BillingConnector billingConnector, int mode) {
        this.a = mode;
        this.b = billingConnector;
    }

    /**
     * Both branches delegate to the same default method, so the combinators do not vary by mode.
     */
    @Override
    public final Predicate and(Predicate predicate) {
        switch (this.a) {
            default:
                return Predicate.super.and(predicate);
            case 1:
                return Predicate.super.and(predicate);
        }
    }

    @Override
    public final Predicate negate() {
        switch (this.a) {
            default:
                return Predicate.super.negate();
            case 1:
                return Predicate.super.negate();
        }
    }

    @Override
    public final Predicate or(Predicate predicate) {
        switch (this.a) {
            default:
                return Predicate.super.or(predicate);
            case 1:
                return Predicate.super.or(predicate);
        }
    }

    @Override
    public final boolean test(Object obj) {
        // The object passed in must match the mode's type, or the cast throws ClassCastException.
        switch (this.a) {
            case 0:
                return BillingConnector.h(this.b, (Purchase) obj);
            default:
                return BillingConnector.A(this.b, (String) obj);
        }
    }
}
