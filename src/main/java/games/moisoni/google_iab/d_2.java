package games.moisoni.google_iab;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Purchases-query listener; the mode chooses which connector handler receives the result and the
 * list.
 */
public final class d_2 implements PurchasesResponseListener {
    public final int a;
    public final BillingConnector b;

    public d_2(BillingConnector billingConnector, int mode) {
        this.a = mode;
        this.b = billingConnector;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        switch (this.a) {
            case 0:
                BillingConnector.p(this.b, billingResult, list);
                // Returning here keeps mode 0 from reaching the default handler.
                return;
            default:
                BillingConnector.d(this.b, billingResult, list);
        }
    }
}
