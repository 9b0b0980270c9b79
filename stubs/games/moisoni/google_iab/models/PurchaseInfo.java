/* Stand-in for the google-inapp-billing library (games.moisoni.google_iab, not served by Maven Central): a purchase the account owns. */
package games.moisoni.google_iab.models;

import java.util.Objects;

public class PurchaseInfo {
    private final String sku;
    private final String purchaseToken;

    public PurchaseInfo(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PurchaseInfo && sku.equals(((PurchaseInfo) o).sku)
                && Objects.equals(purchaseToken, ((PurchaseInfo) o).purchaseToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sku, purchaseToken);
    }
}
