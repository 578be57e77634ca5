/*
 * Parses one product's details JSON into its type and product id.
 */
package com.velteza.routeoptimizer.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product the store sells, as its details JSON describes it.
 */
public class SkuDetails {

    private final String itemType;
    private final String sku;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        // The JSON's own type wins; the queried item type is used only when that key is absent.
        this.itemType = json.optString("type", itemType);
        sku = json.optString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return itemType;
    }
}
