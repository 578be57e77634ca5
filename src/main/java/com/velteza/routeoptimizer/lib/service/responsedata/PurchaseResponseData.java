/*
 * Gson-mapped purchase record from the server. toPurchase turns it into a billing Purchase, and
 * wasPurchaseMadeOnAndroid checks which device type recorded it.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.billing.util.Purchase;

public class PurchaseResponseData implements AbstractResponseData {

    @SerializedName("token")
    private String token;

    @SerializedName("payload_data")
    private String payloadData;

    @SerializedName("is_auto_renewing")
    private boolean isAutoRenewing;

    @SerializedName("log_timestamp")
    private long logTimeStamp;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("device_email")
    private String deviceEmail;

    @SerializedName("member_id")
    private String memberId;

    @SerializedName("account_type_id")
    private String accountTypeId;

    @SerializedName("account_type_alias")
    private String accountTypeAlias;

    public PurchaseResponseData() {
    }

    /**
     * Copies five fields into a new Purchase: log_timestamp becomes the purchase time and
     * payload_data the developer payload, while token, auto-renew flag and order id carry over by
     * name.
     */
    public Purchase toPurchase() {
        Purchase purchase = new Purchase();

        purchase.setPurchaseTime(logTimeStamp);
        purchase.setToken(token);
        purchase.setDeveloperPayload(payloadData);
        purchase.setAutoRenewing(isAutoRenewing);
        purchase.setOrderId(orderId);

        return purchase;
    }

    /**
     * Compares device_type case-insensitively against the two Android values, so "ANDROID_PHONE"
     * matches. A null deviceType gives false because equalsIgnoreCase is called on the literal.
     */
    public boolean wasPurchaseMadeOnAndroid() {
        return "android_phone".equalsIgnoreCase(deviceType) ||
                "android_tablet".equalsIgnoreCase(deviceType);
    }
}
