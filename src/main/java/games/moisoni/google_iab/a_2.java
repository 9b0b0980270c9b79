package games.moisoni.google_iab;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import games.moisoni.google_iab.models.PurchaseInfo;

/**
 * One object serves as both the acknowledge listener and the consume listener for the same
 * purchase, and passes that purchase back to the connector.
 */
public final class a_2 implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    public final BillingConnector a;
    public final PurchaseInfo b;

    public a_2(BillingConnector billingConnector, PurchaseInfo purchaseInfo) {
        this.a = billingConnector;
        this.b = purchaseInfo;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingConnector.q(this.a, this.b, billingResult);
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The consume callback also forwards the purchase token that the billing library reports.
        BillingConnector.a(this.a, this.b, billingResult, purchaseToken);
    }
}
