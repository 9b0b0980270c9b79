/*
 * Keeps the pro licence flag in step with the billing library and with the default shared
 * preferences under the key DorraToBilled. The constructor loads the stored flag into the VelriMex
 * licence, registers the single non-consumable pro id with a BillingConnector and installs itself
 * as its event listener. The library's callbacks then send every verdict through
 * savePurchaseState, which sets the licence, writes the preference and hides or shows the main
 * activity's controls. The constructor sets the static instance field itself, so getInstance only
 * builds a manager when none exists yet.
 */
package app.dorrato.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velrimex.dorrato.ActivityMain;
import com.velrimex.dorrato.VelriMex;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BillingManager implements BillingEventListener {

    Context context;
    SharedPreferences prefs;

    private BillingConnector billingConnector;
    private ArrayList<String> nonConsumableIds;
    /**
     * Shared by getInstance and any direct constructor call; the most recently built manager is
     * the one stored here.
     */
    public static BillingManager instance;
    ActivityMain activity;
    private static String publicKey;

    public BillingManager(Context context) {
        instance = this;
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        activity = ActivityMain.instance;
        // Read from a string resource and handed to the BillingConnector below.
        publicKey = this.context.getString(2131820743);

        // The stored flag is pushed into VelriMex first so isLicensed can read it back; without
        // preferences the licence is forced off.
        if (prefs != null) {
            setBilled(prefs.getBoolean("DorraToBilled", false));
            Log.v("iabv3","IsLicenseOK"+isLicensed());
            setBilled(isLicensed());
        }else{
            setBilled(false);
        }

        // Only this id is registered as non-consumable, and every callback below filters on the
        // same id, ignoring case.
        nonConsumableIds = new ArrayList<>();
        nonConsumableIds.add("com.velrimex.dorrato.pro");

        billingConnector = new BillingConnector(context, publicKey)
                .setNonConsumableIds(nonConsumableIds)
                .connect();
        billingConnector.autoAcknowledge();
        billingConnector.setBillingEventListener(this);
        if (billingConnector.isReady()){
                Log.v("BillingConnector", "Ready");
        }

    }
    /**
     * Lazily creates the manager on the first call; later calls ignore the context and return the
     * existing one.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }

        return instance;
    }

    /**
     * Does nothing when no VelriMex instance exists yet, so the licence keeps whatever value it
     * had.
     */
    public static void setBilled(boolean b) {
        if (VelriMex.getInstance() != null) {
            VelriMex.getInstance().setLicensed(b);
        }
    }

    /**
     * Reloads the stored flag into VelriMex and reports the resulting licence; without preferences
     * it just reports the current licence.
     */
    public boolean refreshLicense() {
        if (prefs != null) {
            setBilled(prefs.getBoolean("DorraToBilled", false));
        }
        return isLicensed();
    }

    /**
     * Single place where a purchase verdict takes effect: the licence is set at once, the
     * preference is written asynchronously with apply(), and the main activity's controls are
     * hidden for a purchase and shown otherwise.
     */
    public void savePurchaseState(boolean purchase) {

        prefs.getBoolean("DorraToBilled", false);
        setBilled(purchase);

        if (purchase){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("DorraToBilled", true);
            edit.apply();
            if (ActivityMain.instance != null) {
                ActivityMain.instance.setControlsHidden(true);
            }
            Log.v("UpdatePurchaseState", "Purchased");
        }else{
            SharedPreferences.Editor edit1 = prefs.edit();
            edit1.putBoolean("DorraToBilled", false);
            edit1.apply();
            if (ActivityMain.instance != null) {
                ActivityMain.instance.setControlsHidden(false);
            }
            Log.v("UpdatePurchaseState", "NOT Purchased");
        }

    }

    @Override
    public void onBillingError(@NonNull @NotNull BillingConnector billingConnector, @NonNull @NotNull BillingResponse billingResponse) {
        Log.v("BillingConnector", "onBillingError");
        switch (billingResponse.getErrorType()) {
            case CLIENT_NOT_READY:
                break;

            case CLIENT_DISCONNECTED:
                break;

            case SKU_NOT_EXIST:
                break;

            case CONSUME_ERROR:
                break;

            case ACKNOWLEDGE_ERROR:
                break;

            case ACKNOWLEDGE_WARNING:
                break;

            case FETCH_PURCHASED_PRODUCTS_ERROR:
                break;

            case BILLING_ERROR:
                break;

            case USER_CANCELED:
                break;

            case SERVICE_UNAVAILABLE:
                break;

            case BILLING_UNAVAILABLE:
                break;

            case ITEM_UNAVAILABLE:
                break;

            case DEVELOPER_ERROR:
                break;

            case ERROR:
                break;

            case ITEM_ALREADY_OWNED:
                break;

            case ITEM_NOT_OWNED:
                break;
        }
    }


    @Override
    public void onProductsFetched(@NonNull @NotNull List<SkuInfo> list) {

        Log.v("BillingConnector", "onProductsFetched");

        // Only the pro product decides the state: NO or PURCHASED_PRODUCTS_NOT_FETCHED_YET clears
        // it, YES sets it, and any other result leaves it untouched.
        for (SkuInfo skuInfo : list) {
            String sku = skuInfo.getSku();
            String price = skuInfo.getPrice();

            if(sku.equalsIgnoreCase("com.velrimex.dorrato.pro")){
                        PurchasedResult result = billingConnector.isPurchased(skuInfo);
                        Log.d("BillingConnector", "PurchaseResult: " + result.toString());

                        if(result.equals(PurchasedResult.NO)  || result.equals(PurchasedResult.PURCHASED_PRODUCTS_NOT_FETCHED_YET) ) {
                            Log.d("BillingConnector", "Product not purchased: " + sku);
                            savePurchaseState(false);
                        }else {
                            if(result.equals(PurchasedResult.YES)) {
                                savePurchaseState(true);
                            }
                        }

                        Log.d("BillingConnector", "Product price: " + price);
                    }
        }

    }

    @Override
    public void onProductsPurchased(@NonNull @NotNull List<PurchaseInfo> list) {
        // Each pro purchase is stored, acknowledged and confirmed with a toast, the toast only
        // when an activity was captured at construction.
        for (PurchaseInfo purchaseInfo : list) {
            String sku = purchaseInfo.getSku();
            String token = purchaseInfo.getPurchaseToken();

            if(sku.equalsIgnoreCase("com.velrimex.dorrato.pro")){
                        Log.d("BillingConnector", "Product purchased: " + sku);
                        Log.d("BillingConnector", "Purchase token: " + token);
                        savePurchaseState(true);
                        billingConnector.acknowledgePurchase(purchaseInfo);
                        if (activity != null) {
                            Toast.makeText(activity, "Thanks! Pro version is activated.", Toast.LENGTH_LONG).show();
                        }
                    }
        }
    }

    @Override
    public void onPurchaseConsumed(@NonNull @NotNull PurchaseInfo purchaseInfo) {
        Log.v("BillingConnector", "onPurchaseConsumed");
    }

    @Override
    public void onPurchaseAcknowledged(@NonNull @NotNull PurchaseInfo purchaseInfo) {

        Log.v("BillingConnector", "onPurchaseAcknowledged");

        String sku = purchaseInfo.getSku();
        String token = purchaseInfo.getPurchaseToken();

        // An acknowledged pro purchase is stored as bought again, matching what
        // onProductsPurchased already did.
        if(sku.equalsIgnoreCase("com.velrimex.dorrato.pro")){
                Log.d("BillingConnector", "Product purchased: " + sku);
                Log.d("BillingConnector", "Purchase token: " + token);
                savePurchaseState(true);
            }
    }

    @Override
    public void onPurchasedProductsFetched(@NonNull @NotNull List<PurchaseInfo> list) {

        // Reconciles with the owned-purchase list: any pro entry is acknowledged and stored as
        // bought, while an empty list or one without the pro id stores it as not bought.
        boolean isPro = false;

        for (PurchaseInfo purchaseInfo : list) {
            String sku = purchaseInfo.getSku();

            if(sku.equalsIgnoreCase("com.velrimex.dorrato.pro")){

                Log.d("BillingConnector", "Purchased product fetched: " + sku);
                billingConnector.acknowledgePurchase(purchaseInfo);
                savePurchaseState(true);
                isPro = true;

            }
        }

        if(!isPro) {
            savePurchaseState(false);
        }
    }


    /**
     * Reads VelriMex directly, so it reflects whatever setBilled last stored there.
     */
    public static boolean isLicensed() {
        return VelriMex.getInstance().isLicensed();
    }

    /**
     * Starts the purchase flow for the pro id on the activity captured when the manager was built;
     * the outcome arrives through the callbacks above.
     */
    public void purchasePro() {
        billingConnector.purchase(activity, "com.velrimex.dorrato.pro");
    }

}
