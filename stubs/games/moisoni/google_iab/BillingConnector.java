/*
 * Stand-in for the google-inapp-billing library (games.moisoni.google_iab, not served by Maven
 * Central): a plain billing service with no store behind it. It answers unpaid: the account owns
 * nothing until a test's own call says so (setOwnedPurchases, or answerPurchase for a purchase
 * that was started). Events reach the listener on the main thread, as from the library.
 */
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import games.moisoni.google_iab.enums.ErrorType;
import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingConnector {
    /** What the store account owns; empty unless a test sets it. */
    private static final List<PurchaseInfo> owned = new ArrayList<>();
    private static BillingConnector purchasing;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingEventListener listener;
    private boolean ready;
    private boolean purchasesFetched;
    private String pendingSku;

    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector setNonConsumableIds(List<String> ids) {
        return this;
    }

    /** Connects, then reports what the account owns. */
    public BillingConnector connect() {
        ready = true;
        handler.post(() -> {
            purchasesFetched = true;
            if (listener != null) {
                listener.onPurchasedProductsFetched(ownedPurchases());
            }
        });
        return this;
    }

    public void autoAcknowledge() {
    }

    public void setBillingEventListener(BillingEventListener billingEventListener) {
        listener = billingEventListener;
    }

    public boolean isReady() {
        return ready;
    }

    public PurchasedResult isPurchased(SkuInfo skuInfo) {
        if (!purchasesFetched) {
            return PurchasedResult.PURCHASED_PRODUCTS_NOT_FETCHED_YET;
        }
        for (PurchaseInfo purchase : ownedPurchases()) {
            if (purchase.getSku().equals(skuInfo.getSku())) {
                return PurchasedResult.YES;
            }
        }
        return PurchasedResult.NO;
    }

    /** Acknowledges a purchase the account owns; any other is reported as not owned. */
    public void acknowledgePurchase(PurchaseInfo purchaseInfo) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (ownedPurchases().contains(purchaseInfo)) {
                listener.onPurchaseAcknowledged(purchaseInfo);
            } else {
                listener.onBillingError(this, new BillingResponse(ErrorType.ITEM_NOT_OWNED, "Not owned: " + purchaseInfo.getSku()));
            }
        });
    }

    /** Starts a purchase; no store sheet is shown and nothing is reported until a test answers it. */
    public void purchase(Activity activity, String sku) {
        if (!ready) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onBillingError(this, new BillingResponse(ErrorType.CLIENT_NOT_READY, "Not connected"));
                }
            });
            return;
        }
        pendingSku = sku;
        purchasing = this;
    }

    /** Test hook: the purchases the store account owns from now on (an empty list takes them back); no purchase stays waiting. */
    public static void setOwnedPurchases(List<PurchaseInfo> purchases) {
        purchasing = null;
        synchronized (owned) {
            owned.clear();
            owned.addAll(purchases);
        }
    }

    /**
     * Test hook: completes the purchase started last, which the account then owns, and reports it.
     * Returns false when no purchase is waiting.
     */
    public static boolean answerPurchase(String purchaseToken) {
        BillingConnector connector = purchasing;
        if (connector == null || connector.pendingSku == null) {
            return false;
        }
        PurchaseInfo purchase = new PurchaseInfo(connector.pendingSku, purchaseToken);
        connector.pendingSku = null;
        purchasing = null;
        synchronized (owned) {
            owned.add(purchase);
        }
        connector.handler.post(() -> {
            if (connector.listener != null) {
                connector.listener.onProductsPurchased(Collections.singletonList(purchase));
            }
        });
        return true;
    }

    private static List<PurchaseInfo> ownedPurchases() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }
}
