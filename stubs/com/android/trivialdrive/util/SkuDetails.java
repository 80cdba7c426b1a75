// Stand-in for the billing helper's SkuDetails: product details, identified by "productId".
package com.android.trivialdrive.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;

    public SkuDetails(String json) throws JSONException {
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
