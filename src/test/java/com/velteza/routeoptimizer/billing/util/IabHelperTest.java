/*
 * Checks that IabHelper claims only the result meant for its own purchase request and that an
 * answer without purchase data ends the flow with no purchase. Setup finishes asynchronously on
 * the main looper. Launch then starts a subscription flow whose listener appends each result and
 * purchase to two shared lists. The tests feed handleActivityResult chosen request codes and
 * intents, then read those lists by index.
 */
package com.velteza.routeoptimizer.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velteza.routeoptimizer.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * What the purchase flow takes for a purchase: only its own answer, and only with a receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    private Activity activity;
    private IabHelper iabHelper;
    /**
     * The listener adds to both lists together, so index i in each belongs to the same answer.
     */
    private final List<IabResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    @Before
    public void connectToTheStore() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        iabHelper = new IabHelper(activity);
        iabHelper.startSetup(result -> results.add(result));
        // Setup reports through the main looper, so the queue is drained before its result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the setup result leaves the list empty, so each test's index 0 is the purchase
        // flow's own result.
        assertTrue(results.remove(0).isSuccess());
    }

    private void launch(String sku) {
        // The trailing "1005" is passed through as given; no test checks it.
        iabHelper.launchPurchaseFlow(activity, sku, IabHelper.ITEM_TYPE_SUBS, Constants.REQUEST_PURCHASE, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, "1005");
    }

    @Test
    public void anotherRequestsAnswerOrOneWithoutAReceiptIsNoPurchase() {
        launch("sub_team");
        // A flow with a sellable product starts a purchase screen through an IntentSender carrying
        // this request code.
        assertEquals(Constants.REQUEST_PURCHASE, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // Request code 7 is not the flow's, so the helper returns false and never calls the
        // listener.
        assertFalse(iabHelper.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
        assertTrue(results.isEmpty());

        // The response code says OK but the intent carries no purchase data, so the helper claims
        // it yet reports IABHELPER_BAD_RESPONSE with a null purchase.
        assertTrue(iabHelper.handleActivityResult(Constants.REQUEST_PURCHASE, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", IabHelper.BILLING_RESPONSE_RESULT_OK)));
        assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, results.get(0).getResponse());
        assertNull(purchases.get(0));

        // The flow has ended: a late answer is not its own.
        assertFalse(iabHelper.handleActivityResult(Constants.REQUEST_PURCHASE, Activity.RESULT_CANCELED, new Intent()));
    }

    @Test
    public void aProductTheStoreDoesNotSellFailsWithoutAPurchaseScreen() {
        launch("sub_unknown");

        // No IntentSender request is recorded, and the failure is already in the lists without
        // idling the looper.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(results.get(0).isSuccess());
        assertNull(purchases.get(0));
    }
}
