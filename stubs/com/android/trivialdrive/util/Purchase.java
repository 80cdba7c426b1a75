// Stand-in for the billing helper's Purchase: a purchase as the store reported it (JSON + signature).
package com.android.trivialdrive.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;

    /** Reads "productId" (required) and "developerPayload" from the JSON. */
    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        // A missing productId throws here; the sample's Purchase uses optString instead.
        this.sku = json.getString("productId");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
