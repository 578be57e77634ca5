/*
 * Checks the upgrade screen for a member signed in on the free plan, reading each plan card's
 * name, price and current marker through plans(). A purchase goes through StoreBillingService,
 * which leaves it unpaid unless payNextPurchase is called first; the backend's store then shows
 * whether a purchase notice was sent and which account type the member got. Another session posts
 * a receipt the store never issued, and one test makes the billing service unbindable to check
 * that the plans still show but nothing is bought.
 */
package com.velteza.routeoptimizer.ui.fragments.purchase;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_PURCHASES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.host.AndroidHost;

/**
 * The upgrade screen (drawer 0) of a member on the free plan, with the store's billing stand-in:
 * its plans and prices, a purchase the store leaves unpaid, and one a test has the store report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class UpgradeScreenTest {

    private MainTabActivity main;

    @Before
    public void signInAFreeMember() {
        // The member signed in here is backend id 1005, whose account type the tests read from the
        // store.
        main = AppFlow.signIn("free@example.com", "free-pass");
    }

    @Test
    public void upgradeListsThePlansAtTheStorePricesWithNoneCurrent() {
        // At this screen configuration the drawer opens the phone variant of the purchase
        // fragment.
        assertTrue(AppFlow.openDrawerPosition(main, TAB_TYPE_PURCHASES) instanceof PurchaseFragmentPhone);

        // The store sells the monthly plan at $9.99 and the yearly one at $79.99.
        assertEquals(Arrays.asList("MOBILE FREE", "MOBILE UNLIMITED $9.99/mo", "MOBILE UNLIMITED $79.99/yr"),
                plans(R.id.mobile_plans_summary_recycle_view));

        // The business plans sit on a second tab; settle lets the tab switch lay out its cards
        // before they are read.
        main.findViewById(R.id.business_tab_relative_layout).performClick();
        AndroidHost.settle();
        assertEquals(Arrays.asList("INDEPENDENT PROFESSIONAL $99.99/mo", "TEAM $249.99/mo",
                "BUSINESS $999.99/mo", "ENTERPRISE 25%/savings"), plans(R.id.business_plans_summary_recycler_view));
    }

    @Test
    public void subscribingEndsUnpaidAndTheAccountStaysFree() {
        AppFlow.openDrawerPosition(main, TAB_TYPE_PURCHASES);

        subscribeToMonthlyPlan();

        // Without payNextPurchase the purchase ends unpaid: no notice reaches the backend, user
        // type stays 30 and purchase status 0.
        assertTrue(AppFlow.backend().store().purchaseNotices.isEmpty());
        assertEquals(30, AccountUtils.getUserType());
        assertEquals(0, AccountUtils.getPurchaseStatus());
        // Going back returns to the plan list, which must still mark no plan as current.
        main.onBackPressed();
        assertEquals(Arrays.asList("MOBILE FREE", "MOBILE UNLIMITED $9.99/mo", "MOBILE UNLIMITED $79.99/yr"),
                plans(R.id.mobile_plans_summary_recycle_view));
    }

    @Test
    public void aPurchaseTheStoreReportsIsSentAndTheBackendUpgradesTheAccount() {
        AppFlow.openDrawerPosition(main, TAB_TYPE_PURCHASES);
        // Called before subscribing, so the purchase this test starts is the one reported as paid.
        StoreBillingService.payNextPurchase();

        subscribeToMonthlyPlan();

        List<Map<String, String>> notices = AppFlow.backend().store().purchaseNotices;
        assertEquals(1, notices.size());
        assertEquals("ANDROID_MONTHLY", notices.get(0).get("subscription_term"));
        assertEquals("true", notices.get(0).get("accepted"));
        // The backend raises member 1005 to account type 117, and the app's user type then matches
        // it with purchase status 3 while the monthly card gets the CURRENT marker.
        assertEquals(117, AppFlow.backend().store().members.get(1005L).accountTypeId);
        // Work 1 that follows brings the new plan to the app.
        assertEquals(117, AccountUtils.getUserType());
        assertEquals(3, AccountUtils.getPurchaseStatus());
        assertEquals(Arrays.asList("MOBILE FREE", "MOBILE UNLIMITED $9.99/mo CURRENT", "MOBILE UNLIMITED $79.99/yr"),
                plans(R.id.mobile_plans_summary_recycle_view));
    }

    @Test
    public void aNoticeWithAReceiptTheStoreNeverIssuedIsRefusedAndThePlanStaysFree() throws Exception {
        // The member's other device signs in and posts a receipt that agrees with itself, unsigned.
        String receipt = "{\"orderId\":\"GPA.1\",\"productId\":\"sub_monthly_10\",\"purchaseState\":0,"
                + "\"developerPayload\":\"1005\",\"purchaseToken\":\"made-up\"}";
        // Posts from another session with an empty signature; the receipt is URL-encoded into the
        // form body.
        AppFlow.otherSession("free@example.com", "free-pass", "POST", "api/account/license", "subscription_term=ANDROID_MONTHLY"
                + "&order_id=GPA.1&sku=sub_monthly_10&token=made-up&signature=&receipt=" + URLEncoder.encode(receipt, StandardCharsets.UTF_8), null);

        // The backend records the notice but marks it not accepted and leaves the account type at
        // 30.
        assertEquals("false", AppFlow.backend().store().purchaseNotices.get(0).get("accepted"));
        assertEquals(30, AppFlow.backend().store().members.get(1005L).accountTypeId);
    }

    @Test
    public void withoutTheStoreThePlansStillShowAndSubscribingBuysNothing() {
        // Makes binding the billing service fail for this test, so the screen has no store
        // connection.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        AppFlow.openDrawerPosition(main, TAB_TYPE_PURCHASES);
        assertEquals(3, plans(R.id.mobile_plans_summary_recycle_view).size());

        tapMonthlyPlanAndSubscribe();

        // No purchase screen was requested through an IntentSender, so nothing was bought or
        // reported.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertTrue(AppFlow.backend().store().purchaseNotices.isEmpty());
        assertEquals(30, AccountUtils.getUserType());
    }

    private void tapMonthlyPlanAndSubscribe() {
        // Taps the card at position 1 of the mobile list, the monthly plan, and subscribes from
        // the mobile tab's content layout.
        AppFlow.tapSubscribe(main, R.id.mobile_plans_summary_recycle_view, R.id.mobile_tab_content_relative_layout, 1);
    }

    /** Subscribes on the monthly plan's tour; the store's purchase screen answers and closes. */
    private void subscribeToMonthlyPlan() {
        tapMonthlyPlanAndSubscribe();
        AppFlow.answerStore(main);
        // Answering the purchase screen must leave the main activity open.
        assertFalse(main.isFinishing());
    }

    /** Each summary card as "NAME [price] [CURRENT]". */
    private List<String> plans(int listId) {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        List<String> plans = new ArrayList<>();
        // Only attached child cards are read, in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            String plan = text(card, R.id.subscription_plan_name_text_view);
            // isShown also needs every parent visible; a card whose price block is hidden keeps
            // only its name, as MOBILE FREE does.
            if (card.findViewById(R.id.purchase_summary_price_relative_layout).isShown()) {
                // The "$" is added only when the currency view shows: "MOBILE UNLIMITED" + " " +
                // "$" + "9.99" + "/mo" gives "MOBILE UNLIMITED $9.99/mo", while the ENTERPRISE
                // card gets no "$".
                String currency = card.findViewById(R.id.plan_summary_currency_text_view).isShown() ? "$" : "";
                plan += " " + currency + text(card, R.id.plan_summary_price_text_view)
                        + text(card, R.id.plan_summary_subscription_period_text_view);
            }
            if (card.findViewById(R.id.current_subscription_text_view).isShown()) {
                plan += " CURRENT";
            }
            plans.add(plan);
        }
        return plans;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
