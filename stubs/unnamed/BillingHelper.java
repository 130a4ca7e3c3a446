// Stand-in for the store's in-app billing helper: no store takes payment here, so it answers unpaid.
// Setup succeeds, an inventory query finds no purchases and a purchase ends as a failure; nothing gets
// unlocked. Only test code may set `paid` or fill `owned`; main code never does.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;

    /** Test switch: when true a purchase goes through and its sku joins `owned`. False by default; only tests set it. */
    public static boolean paid = false;
    /** The skus the store holds as bought. Empty by default; only tests (or a purchase while `paid`) add to it. */
    public static final Set<String> owned = new HashSet<>();

    Context context;
    String publicKey;
    boolean logging;
    boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onSetupDone(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onInventoryReady(BillingResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseDone(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void setLogging(boolean enable) {
        logging = enable;
    }

    public void begin(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        log("Setup of in-app billing");
        listener.onSetupDone(new BillingResult(RESULT_OK, "Setup successful."));
    }

    public void queryInventory(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        Inventory inventory = new Inventory();
        try {
            for (String sku : owned) {
                inventory.addPurchase(new Purchase("inapp", new JSONObject().put("productId", sku).toString()));
            }
            if (querySkuDetails && moreSkus != null) {
                // Listings are known only for the owned items; the store holds no prices for the rest.
                for (String sku : moreSkus) {
                    if (owned.contains(sku)) {
                        inventory.addSkuDetails(new SkuDetails("inapp", new JSONObject().put("productId", sku).put("type", "inapp").put("title", sku).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            listener.onInventoryReady(new BillingResult(RESULT_ERROR, "Error parsing JSON: " + e.getMessage()), null);
            return;
        }
        log("Inventory: " + inventory.purchaseMap.keySet());
        listener.onInventoryReady(new BillingResult(RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void purchase(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        checkNotDisposed();
        log("Purchase of " + sku + " (request " + requestCode + ")");
        if (!paid) {
            listener.onPurchaseDone(new BillingResult(RESULT_BILLING_UNAVAILABLE, "No store to pay through; " + sku + " was not bought"), null);
            return;
        }
        Purchase purchase;
        try {
            purchase = new Purchase("inapp", new JSONObject().put("productId", sku).put("developerPayload", payload).toString());
        } catch (JSONException e) {
            listener.onPurchaseDone(new BillingResult(RESULT_ERROR, "Error parsing JSON: " + e.getMessage()), null);
            return;
        }
        owned.add(sku);
        listener.onPurchaseDone(new BillingResult(RESULT_OK, "Success"), purchase);
    }

    /** No purchase flow waits for an activity result (purchase answers at once), so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("Activity result " + requestCode + "/" + resultCode + " is no purchase flow's");
        return false;
    }

    public void dispose() {
        log("Disposing");
        disposed = true;
    }

    void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
    }

    void log(String msg) {
        if (logging) Log.d("BillingHelper", msg);
    }
}
