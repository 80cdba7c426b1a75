// Stand-in for the billing helper's Inventory: owned purchases and product details at query time.
package com.android.trivialdrive.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;
    private final Map<String, SkuDetails> skuDetails;

    Inventory(Map<String, Purchase> purchases, Map<String, SkuDetails> skuDetails) {
        this.purchases = new LinkedHashMap<String, Purchase>(purchases);
        this.skuDetails = new LinkedHashMap<String, SkuDetails>(skuDetails);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
