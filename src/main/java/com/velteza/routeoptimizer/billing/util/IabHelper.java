/*
 * Wraps the store's in-app billing service for subscriptions. startSetup binds to the service and
 * tells its listener whether subscriptions are supported; after that, isSetupDone is true and the
 * query methods and launchPurchaseFlow call the bound service directly. A purchase flow stores its
 * request code, item type and listener, then starts the store's screen. handleActivityResult later
 * matches the returned request code against that stored state, clears the listener and turns the
 * result into an IabResult and a Purchase. dispose unbinds and clears the service and any pending
 * listener, and the connection and result callbacks check for that.
 */
package com.velteza.routeoptimizer.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds to it, asks which products
 * are sold and which subscriptions the user holds, and runs a purchase flow, whose result comes
 * back through the host activity's onActivityResult into handleActivityResult.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getSimpleName();

    public static final int BILLING_API_VERSION = 3;

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes mark failures found by this class rather than answers from the service;
     * IabResult.isSuccess treats them like any other non-zero code.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_SUBS = "subs";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    /**
     * Set only while bound and connected; isSetupDone reads it, and a disconnect or dispose clears
     * it.
     */
    private IInAppBillingService service;
    /**
     * Also serves as the still-wanted flag: dispose and a failed bind set it to null, and
     * onServiceConnected checks it before using the binder.
     */
    private ServiceConnection serviceConnection;

    // the purchase flow under way: its request code, item type and listener
    private int purchaseRequestCode;
    private String purchasingItemType;
    /**
     * Null when no flow is pending, so handleActivityResult ignores a matching request code that
     * arrives after the flow ended or the helper was disposed.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // The application context is kept so the helper does not hold the activity that created
        // it; bindService and unbindService both use this same context.
        this.context = context.getApplicationContext();
    }

    /**
     * Binds to the billing service; the listener hears (on the main thread, after this call)
     * whether subscriptions can be bought.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Returning here keeps the listener silent for a helper that was already disposed.
                if (serviceConnection == null) {
                    return; // disposed meanwhile
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Asks about the subs type specifically, so success means subscriptions can be
                    // bought under API version 3.
                    response = service.isBillingSupported(BILLING_API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
                } catch (RemoteException e) {
                    // A binder failure becomes a failed result rather than an exception, but
                    // service stays set, so isSetupDone can be true while the listener hears
                    // failure.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Subscriptions not available."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Recent Android releases reject implicit service intents in bindService, so the store's
        // package is named.
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not try to unbind a connection that was never bound.
            serviceConnection = null;
            // Heard later, as a connection would be, not from within this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Code 3 gives callers an ordinary failed result; isSetupDone stays false here
                    // because service was never set.
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    public boolean isSetupDone() {
        // True only after onServiceConnected has set the service; a failed bind, a disconnect or
        // dispose makes it false.
        return service != null;
    }

    public void dispose() {
        if (serviceConnection != null) {
            // Unbinds only what was bound; a failed bind or an earlier dispose leaves
            // serviceConnection null, so a second dispose skips this.
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        // Dropping the listener makes handleActivityResult return false for the result of a flow
        // started before dispose.
        purchaseListener = null;
    }

    /**
     * The items of this type the user holds, read page by page.
     */
    public List<Purchase> queryPurchases(String itemType) throws RemoteException, JSONException {
        List<Purchase> purchases = new ArrayList<>();
        // Null asks for the first page; each answer may carry a token for the next one.
        String continuationToken = null;

        do {
            // Dereferences service without a check, so callers must check isSetupDone first.
            Bundle ownedItems = service.getPurchases(BILLING_API_VERSION, context.getPackageName(), itemType, continuationToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A non-OK answer is thrown as RemoteException so callers can handle it in the
                // same catch as binder failures; purchases from earlier pages are dropped.
                throw new RemoteException("getPurchases answered " + response);
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // A missing data list means no items on this page. The signature list is read at the
            // same index, so it must be at least as long.
            for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                purchases.add(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
            }
            // For example, a first page answering a token and a second answering none takes two
            // round trips; an empty token ends the loop just as null does.
            continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuationToken != null && !continuationToken.isEmpty());

        return purchases;
    }

    /**
     * The store's details of those of the given products that it sells.
     */
    public List<SkuDetails> querySkuDetails(String itemType, List<String> skus) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // Copied into an ArrayList because a Bundle stores only ArrayList<String>.
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        Bundle skuDetails = service.getSkuDetails(BILLING_API_VERSION, context.getPackageName(), itemType, querySkus);

        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new RemoteException("getSkuDetails answered " + response);
        }

        List<SkuDetails> detailsList = new ArrayList<>();
        // Holds only the products the store sells, so the result can be shorter than skus.
        ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        for (int i = 0; responseList != null && i < responseList.size(); i++) {
            detailsList.add(new SkuDetails(itemType, responseList.get(i)));
        }
        return detailsList;
    }

    /**
     * Opens the store's purchase screen for the product. Its answer arrives in the activity's
     * onActivityResult with the request code, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        IabResult result;
        try {
            // The developer payload travels with the purchase and comes back in its receipt, where
            // Purchase reads it; PurchaseHelper passes the member id.
            Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION, context.getPackageName(), sku, itemType, developerPayload);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item.");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // The flow state is stored only once the buy intent is in hand, so a failed start
                // leaves no flow for handleActivityResult to match.
                purchaseRequestCode = requestCode;
                purchasingItemType = itemType;
                purchaseListener = listener;
                // The store's answer arrives in the activity's onActivityResult with requestCode;
                // the return skips the failure reporting below.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        // Cleared on every failure path so that a listener left from an earlier flow cannot take
        // an activity result. The caller's listener hears this failure at once, with no purchase.
        purchaseListener = null;
        Log.w(TAG, result.getMessage());
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Returns whether the result belonged to the purchase flow under way; if so its listener
     * hears the purchase, or why there is none.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no flow is pending, are left to the
        // activity's own handling.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before calling out, so a repeated result for the same request is ignored.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }

        // A missing RESPONSE_CODE counts as OK, so the outcome then rests on resultCode and the
        // purchase data.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // The cases are as follows. RESULT_OK with an OK response gives a Purchase, or a
        // bad-response result when the data is missing or not JSON. RESULT_OK with a non-zero
        // response reports that response. A cancel reports -1005, and any other result code
        // reports -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = null;
            try {
                // The item type comes from the flow that was launched, not from the returned
                // intent.
                purchase = purchaseData == null ? null : new Purchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                Log.w(TAG, "Failed to read purchase data: " + purchaseData);
            }
            listener.onIabPurchaseFinished(purchase != null
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.")
                    : new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in purchase result."), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** A missing response code means OK, as the billing service leaves it out then. */
    private int getResponseCode(Bundle bundle) {
        // Read as a generic object because the code may be stored as any Number type; an absent or
        // non-numeric value is taken as OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }
}
