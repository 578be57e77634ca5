package com.velteza.routeoptimizer.billing;

import android.os.RemoteException;
import android.util.Log;

import com.velteza.routeoptimizer.billing.util.IabHelper;
import com.velteza.routeoptimizer.billing.util.IabResult;
import com.velteza.routeoptimizer.billing.util.Purchase;
import com.velteza.routeoptimizer.billing.util.SkuDetails;
import com.velteza.routeoptimizer.lib.service.requestdata.PurchaseNotificationRequestData;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Constants;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's side of the store's subscriptions. Built, it connects to the billing service, reads
 * the subscriptions the user holds and the products' details, and reports the holdings to its
 * listener (also when billing can't be had, then with none). It runs purchase flows and tells
 * the server of a purchase (work 5).
 */
public class PurchaseHelper {

    private static final String TAG = PurchaseHelper.class.getSimpleName();

    public static final String SKU_MOBILE_MONTHLY = "sub_monthly_10";
    public static final String SKU_MOBILE_YEARLY = "sub_yearly_80";
    public static final String SKU_PRO = "sub_pro_99";
    public static final String SKU_TEAM = "sub_team";

    public interface PurchaseStatusListener {
        void doesUserHaveActiveSubscription(SubscriptionsStatus subscriptionsStatus);

        void onPurchaseFinished(Purchase purchase);

        void onPurchaseFailed(Purchase purchase, IabResult result);
    }

    /**
     * Hears how the server took a purchase notification. The reply to work 5 reaches the activity
     * or its registered fragment observer, which call these.
     */
    public interface NotificationListener {
        void onNotificationSuccess();

        void onNotificationError();
    }

    private final BaseActivity activity;
    private final PurchaseStatusListener purchaseStatusListener;

    private IabHelper iabHelper;
    private boolean isSetupFinished;
    private List<SkuDetails> skuDetailsList = new ArrayList<>();

    public PurchaseHelper(BaseActivity activity, PurchaseStatusListener purchaseStatusListener) {
        this.activity = activity;
        this.purchaseStatusListener = purchaseStatusListener;
        initBilling();
    }

    /**
     * Connects on the first call; later calls read the holdings again (once connected).
     */
    public void initBilling() {
        if (iabHelper == null) {
            iabHelper = new IabHelper(activity);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (iabHelper == null) {
                        return; // destroyed meanwhile
                    }
                    isSetupFinished = true;
                    if (!result.isSuccess()) {
                        Log.w(TAG, "Billing setup failed: " + result);
                    }
                    querySubscriptions(result.isSuccess());
                }
            });
        } else if (isSetupFinished) {
            querySubscriptions(iabHelper.isSetupDone());
        }
    }

    private void querySubscriptions(boolean isBillingAvailable) {
        SubscriptionsStatus subscriptionsStatus = new SubscriptionsStatus();

        if (isBillingAvailable) {
            try {
                skuDetailsList = iabHelper.querySkuDetails(IabHelper.ITEM_TYPE_SUBS,
                        Arrays.asList(SKU_MOBILE_MONTHLY, SKU_MOBILE_YEARLY, SKU_PRO, SKU_TEAM));

                for (Purchase purchase : iabHelper.queryPurchases(IabHelper.ITEM_TYPE_SUBS)) {
                    addToStatus(subscriptionsStatus, purchase);
                }
            } catch (RemoteException | JSONException e) {
                Log.w(TAG, "Failed to read subscriptions", e);
            }
        }

        purchaseStatusListener.doesUserHaveActiveSubscription(subscriptionsStatus);
    }

    private void addToStatus(SubscriptionsStatus subscriptionsStatus, Purchase purchase) {
        switch (purchase.getSku()) {
            case SKU_MOBILE_MONTHLY:
                subscriptionsStatus.setHasMonthly(true);
                subscriptionsStatus.setMonthlySubscriptionPurchase(purchase);
                break;
            case SKU_MOBILE_YEARLY:
                subscriptionsStatus.setHasYearly(true);
                subscriptionsStatus.setYearlySubscriptionPurchase(purchase);
                break;
            case SKU_PRO:
                subscriptionsStatus.setHasPro(true);
                subscriptionsStatus.setProSubscriptionPurchase(purchase);
                break;
            case SKU_TEAM:
                subscriptionsStatus.setHasTeam(true);
                subscriptionsStatus.setTeamSubscriptionPurchase(purchase);
                break;
            default:
                Log.w(TAG, "Unknown subscription " + purchase.getSku());
        }
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * The details of those of the products that the store sells (read when connecting).
     */
    public List<SkuDetails> getSkuDetails(ArrayList<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skus.contains(skuDetails.getSku())) {
                result.add(skuDetails);
            }
        }
        return result;
    }

    /**
     * Opens the store's purchase screen in the activity (request code REQUEST_PURCHASE); the
     * listener hears the purchase or the failure.
     */
    public void launchPurchaseFlow(String sku, String type) {
        IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    purchaseStatusListener.onPurchaseFinished(purchase);
                } else {
                    Log.w(TAG, "Purchase failed: " + result);
                    purchaseStatusListener.onPurchaseFailed(purchase, result);
                }
            }
        };

        if (iabHelper == null || !iabHelper.isSetupDone()) {
            purchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not connected."), null);
            return;
        }
        iabHelper.launchPurchaseFlow(activity, sku, type, Constants.REQUEST_PURCHASE, purchaseFinishedListener,
                String.valueOf(AccountUtils.getMemberID()));
    }

    /**
     * Tells the server of the purchase under the subscription term (work 5); the reply goes to
     * the activity, or to the fragment observer registered with it.
     */
    public void sendServerNotification(NotificationListener notificationListener, Purchase purchase, String subscriptionTerm) {
        PurchaseNotificationRequestData purchaseNotificationRequestData = new PurchaseNotificationRequestData();
        purchaseNotificationRequestData.setPurchase(purchase);
        purchaseNotificationRequestData.setSubscriptionTerm(subscriptionTerm);
        activity.doWork(Work.WORK_PURCHASE_NOTIFICATION, purchaseNotificationRequestData, true);
    }

    public void onDestroyHandler() {
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }
}
