// Stand-in for the billing helper's IabHelper: a store kept in memory. Listeners are called
// synchronously; a purchase is made by delivering the store screen's result for its request code.
package com.android.trivialdrive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {

    /** Action of the Intent that opens the store's purchase screen (started for result). */
    public static final String ACTION_PURCHASE = "com.android.trivialdrive.util.ACTION_PURCHASE";
    /** Purchase Intent extra: the sku being bought (String). */
    public static final String EXTRA_SKU = "com.android.trivialdrive.util.EXTRA_SKU";
    /** Purchase Intent extra: the developer payload, i.e. launchPurchaseFlow's extraData (String). */
    public static final String EXTRA_DEVELOPER_PAYLOAD = "com.android.trivialdrive.util.EXTRA_DEVELOPER_PAYLOAD";
    /** Result extra: purchase JSON with "productId" and "developerPayload" (String). */
    public static final String EXTRA_PURCHASE_DATA = "com.android.trivialdrive.util.EXTRA_PURCHASE_DATA";
    /** Result extra: the purchase's signature (String). */
    public static final String EXTRA_SIGNATURE = "com.android.trivialdrive.util.EXTRA_SIGNATURE";
    /** Response of a purchase that was cancelled or returned no valid purchase. */
    public static final int RESPONSE_CANCELLED = 1;
    /** Response of consuming a purchase that is not owned. */
    public static final int RESPONSE_NOT_OWNED = 2;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    // The store's state, shared by every helper: owned (unconsumed) purchases and product details by sku.
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();
    private static final Map<String, SkuDetails> DETAILS = new LinkedHashMap<String, SkuDetails>();

    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Both arguments are ignored. The library keeps the public key and checks each purchase's
     * signature with it, but this stub accepts any signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Makes product details known to the store (the only way any exist). */
    public static synchronized void addSkuDetails(SkuDetails details) {
        DETAILS.put(details.getSku(), details);
    }

    /**
     * Reports success at once without binding to the billing service, as the library does.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /**
     * Calls the listener synchronously on the caller's thread. The library queries on a background
     * thread and throws IabAsyncInProgressException while another operation runs; this stub never
     * throws it.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(OWNED, DETAILS);
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String json = data == null ? null : data.getStringExtra(EXTRA_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(EXTRA_SIGNATURE);
        if (resultCode != Activity.RESULT_OK || json == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(json, signature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_CANCELLED, "Bad purchase data: " + e.getMessage()), null);
            return true;
        }
        synchronized (IabHelper.class) {
            OWNED.put(purchase.getSku(), purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean removed;
        synchronized (IabHelper.class) {
            removed = purchase != null && OWNED.remove(purchase.getSku()) != null;
        }
        if (removed) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(RESPONSE_NOT_OWNED, "Purchase is not owned."));
        }
    }

    /** Drops a pending purchase flow; its result is then no longer handled. */
    public void disposeWhenFinished() {
        purchaseListener = null;
    }
}
