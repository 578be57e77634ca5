/*
 * Holds one purchase read from the billing service's receipt JSON, together with its signature and
 * item type. The three-argument constructor parses the receipt once into fields and keeps the
 * original text and signature unchanged for forwarding. The setters and the empty constructor let
 * other code fill or adjust a purchase without a receipt. Instances travel inside request data, so
 * all fields are serializable types.
 */
package com.velteza.routeoptimizer.billing.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One purchase as the billing service reports it: its receipt (the purchase data JSON) and the
 * receipt's signature. Serializable, because it travels inside a work's request data.
 */
public class Purchase implements Serializable {

    /**
     * Fixed so a serialized instance still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String itemType;
    private String orderId;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private boolean isAutoRenewing;
    /**
     * Kept exactly as received, since checking the signature needs the unaltered text, not one
     * rebuilt from the fields.
     */
    private String originalJson;
    private String signature;

    public Purchase() {
    }

    /**
     * Reads the receipt; throws JSONException when it is not a JSON object (an empty one too).
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;

        // Each opt read gives a default for a missing key. For example, a receipt without orderId
        // yields an empty string, so hasOrderId is false, and a receipt without purchaseTime
        // yields 0.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        purchaseState = json.optInt("purchaseState");
        developerPayload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
        isAutoRenewing = json.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Null and empty both count as no order id: optString gives empty, and the empty constructor
     * or setOrderId can leave null.
     */
    public boolean hasOrderId() {
        return !TextUtils.isEmpty(orderId);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        isAutoRenewing = autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
