package games.moisoni.google_iab;

import games.moisoni.google_iab.models.SkuInfo;

import j$.util.function.Predicate;

/**
 * Predicate on SkuInfo against a stored sku string; the mode selects which BillingConnector check
 * is applied.
 */
public final class c_2 implements Predicate {
    public final String b;
    public final int a;

    public c_2(String sku, int mode) {
        this.a = mode;
        this.b = sku;
    }

    /**
     * Every branch of and, negate and or delegates to the same interface default, so the mode only
     * affects test.
     */
    @Override
    public final Predicate and(Predicate predicate) {
        switch (this.a) {
            default:
                return Predicate.super.and(predicate);
            case 1:
                return Predicate.super.and(predicate);
            case 2:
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
            case 2:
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
            case 2:
                return Predicate.super.or(predicate);
        }
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.a) {
            case 0:
                return BillingConnector.B(this.b, (SkuInfo) obj);
            case 1:
                return BillingConnector.y(this.b, (SkuInfo) obj);
            // Modes 2 and above, as well as negative modes, use BillingConnector.k.
            default:
                return BillingConnector.k(this.b, (SkuInfo) obj);
        }
    }
}
