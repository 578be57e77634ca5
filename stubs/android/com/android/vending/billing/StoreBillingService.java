/* Stand-in for the store app's in-app billing service (Google Play billing API v3) and its
 * purchase screen: the store can't be had here. It sells the subscriptions listed in skus.json at
 * their prices and answers unpaid: the user holds no purchases and a purchase flow ends cancelled.
 * Only a test's own call, payNextPurchase(), makes the next flow end paid; that purchase is then
 * held like a real one. The store signs each purchase it reports with its own private key
 * (store-private-key.pem; the backend stand-in holds the public key), SHA1withRSA in Base64 as
 * Play does. Holdings belong to the running application (one device per test). */
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public final class StoreBillingService implements IInAppBillingService {

    static final StoreBillingService INSTANCE = new StoreBillingService();

    static final String CATALOG = "stubs/android/com/android/vending/billing/skus.json";
    /** The store's private key (PKCS#8 PEM), a class path resource beside this class. */
    static final String SIGNING_KEY = "store-private-key.pem";

    private static final int BILLING_OK = 0, BILLING_USER_CANCELED = 1, BILLING_UNAVAILABLE = 3,
            BILLING_ITEM_UNAVAILABLE = 4, BILLING_DEVELOPER_ERROR = 5, BILLING_ITEM_ALREADY_OWNED = 7;

    private JSONArray catalog;
    private Application device;
    private final List<JSONObject> purchases = new ArrayList<>();
    private boolean isNextPurchasePaid;
    private int orders;

    /** Test only: the next purchase flow ends paid. */
    public static synchronized void payNextPurchase() {
        INSTANCE.holdings();
        INSTANCE.isNextPurchasePaid = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("subs".equals(type) || "inapp".equals(type)) ? BILLING_OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (int i = 0; i < catalog().length(); i++) {
            JSONObject product = catalog().optJSONObject(i);
            if (type.equals(product.optString("type")) && wanted != null && wanted.contains(product.optString("productId"))) {
                details.add(product.toString());
            }
        }
        Bundle answer = answer(BILLING_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        JSONObject product = product(sku);
        if (product == null || !type.equals(product.optString("type"))) {
            return answer(BILLING_ITEM_UNAVAILABLE);
        }
        for (JSONObject purchase : holdings()) {
            if (sku.equals(purchase.optString("productId")) && packageName.equals(purchase.optString("packageName"))) {
                return answer(BILLING_ITEM_ALREADY_OWNED);
            }
        }
        Intent flow = new Intent(device, PurchaseScreen.class)
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = answer(BILLING_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(device, 0, flow,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (JSONObject purchase : holdings()) {
            JSONObject product = product(purchase.optString("productId"));
            if (packageName.equals(purchase.optString("packageName")) && product != null && type.equals(product.optString("type"))) {
                skus.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add(sign(purchase.toString()));
            }
        }
        Bundle answer = answer(BILLING_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Ends a flow: paid only after payNextPurchase(), else cancelled. */
    private synchronized Intent finishFlow(Intent flow) throws JSONException {
        Intent result = new Intent();
        List<JSONObject> holdings = holdings();
        if (!isNextPurchasePaid) {
            result.putExtra("RESPONSE_CODE", BILLING_USER_CANCELED);
            return result;
        }
        isNextPurchasePaid = false;
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA.STANDIN-" + (++orders))
                .put("packageName", flow.getStringExtra("packageName"))
                .put("productId", flow.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", flow.getStringExtra("developerPayload"))
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("autoRenewing", true);
        holdings.add(purchase);
        result.putExtra("RESPONSE_CODE", BILLING_OK);
        result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        result.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
        return result;
    }

    /** What this device's user holds; a new application is a new device, holding nothing. */
    private List<JSONObject> holdings() {
        Application application = ActivityThread.currentApplication();
        if (application != device) {
            device = application;
            purchases.clear();
            isNextPurchasePaid = false;
        }
        return purchases;
    }

    /** The store's signature of a purchase's data. */
    private static String sign(String purchaseData) {
        try {
            String pem = new String(StoreBillingService.class.getResourceAsStream(SIGNING_KEY).readAllBytes(), StandardCharsets.UTF_8);
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")))));
            rsa.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(rsa.sign());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot sign with " + SIGNING_KEY, e);
        }
    }

    private JSONObject product(String sku) {
        for (int i = 0; i < catalog().length(); i++) {
            if (catalog().optJSONObject(i).optString("productId").equals(sku)) {
                return catalog().optJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray catalog() {
        if (catalog == null) {
            try {
                catalog = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOG)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + CATALOG, e);
            }
        }
        return catalog;
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    /** The store's purchase screen: answers at once, then closes. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                Intent result = INSTANCE.finishFlow(getIntent());
                setResult(result.getIntExtra("RESPONSE_CODE", BILLING_USER_CANCELED) == BILLING_OK ? RESULT_OK : RESULT_CANCELED, result);
            } catch (JSONException e) {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_DEVELOPER_ERROR));
            }
            finish();
        }
    }
}
