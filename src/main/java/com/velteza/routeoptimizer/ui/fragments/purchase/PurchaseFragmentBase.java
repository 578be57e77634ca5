/*
 * Drives a two-tab subscription purchase screen, with one tab for mobile plans and one for
 * business plans; subclasses supply the per-tab screens through the abstract hooks. Each onResume
 * builds a new PurchaseHelper with this fragment as its listener, and the status it reports in
 * doesUserHaveActiveSubscription fills the subscription flags, Purchase fields, SKU details and
 * the plan-id state array that the tour and plan lists read. A subscribe click first sets
 * currentSubscriptionTerm and then launches the store flow. A finished purchase is saved, sent to
 * the server and followed by a billing reload that checks for duplicate subscriptions. A
 * successful purchase notification triggers validation work, and its OK response updates the
 * account and refreshes every screen.
 */
package com.velteza.routeoptimizer.ui.fragments.purchase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.SubscriptionTourPagerAdapter;
import com.velteza.routeoptimizer.billing.PurchaseHelper;
import com.velteza.routeoptimizer.billing.SubscriptionsStatus;
import com.velteza.routeoptimizer.billing.util.IabResult;
import com.velteza.routeoptimizer.billing.util.Purchase;
import com.velteza.routeoptimizer.billing.util.SkuDetails;
import com.velteza.routeoptimizer.constants.SubscriptionPlanConstants;
import com.velteza.routeoptimizer.data.SubscriptionFeatureDetails;
import com.velteza.routeoptimizer.data.SubscriptionPlan;
import com.velteza.routeoptimizer.data.SubscriptionTourItem;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.ui.activities.PurchaseActivity;
import com.velteza.routeoptimizer.ui.dialogs.AlertDialogFragment;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.ui.listeners.PurchaseDetailsClickListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for four callback sources: purchase status and server-notification
 * results from PurchaseHelper, taps on plan detail views, and alert dialog buttons, whose two
 * handlers do nothing. Subclasses own the tab screen states and switch them in setScreenState,
 * while this class only reads those states for back navigation, the action bar title and the
 * post-validation return to the summary.
 */
public abstract class PurchaseFragmentBase extends MainFragment implements PurchaseHelper.PurchaseStatusListener,
        PurchaseHelper.NotificationListener,
        PurchaseDetailsClickListener,
        AlertDialogFragment.AlertDialogClickListener {
    private static final String TAG = PurchaseFragmentBase.class.getSimpleName();

    /**
     * Argument key holding TAB_MOBILE or TAB_BUSINESS. When the key is absent,
     * initializeTabToBeSelected reads NO_TAB and picks the tab itself.
     */
    public static final String INTENT_KEY_TAB_TO_BE_OPENED = "INTENT_KEY_TAB_TO_BE_OPENED";

    /**
     * Static, so every instance of this class shares it. selectTab writes it on each selection,
     * initializeTabToBeSelected overwrites it from the arguments, and onDestroy resets it to
     * TAB_MOBILE's value.
     */
    public static int currentTabId = 0;

    /**
     * Used only as the "no tab requested" default when reading the arguments; it never reaches
     * selectTab.
     */
    public static final int NO_TAB = -1;
    public static final int TAB_MOBILE = 0;
    public static final int TAB_BUSINESS = 1;

    /**
     * The mobile and business state constants have the same values 0, 1 and 2, so a state value
     * means something only together with currentTabId.
     */
    protected static final int MOBILE_SCREEN_STATE_SUMMARY = 0;
    protected static final int MOBILE_SCREEN_STATE_TOUR = 1;
    protected static final int MOBILE_SCREEN_STATE_FEATURE_LIST = 2;

    protected static final int BUSINESS_SCREEN_STATE_SUMMARY = 0;
    protected static final int BUSINESS_SCREEN_STATE_TOUR = 1;
    protected static final int BUSINESS_SCREEN_STATE_FEATURE_LIST = 2;

    /**
     * Current screen of each tab. This class never assigns these after initialization; it only
     * compares them with the SUMMARY and FEATURE_LIST constants.
     */
    protected int mobileTabScreenState = MOBILE_SCREEN_STATE_SUMMARY;
    protected int businessTabScreenState = BUSINESS_SCREEN_STATE_SUMMARY;

    private View mobileTabActiveIndicator;
    private View businessTabActiveIndicator;
    private TextView mobileTabTextView;
    private TextView businessTabTextView;

    protected RelativeLayout mobileTabContentRelativeLayout;
    protected RelativeLayout businessTabContentRelativeLayout;

    protected RelativeLayout mobileTourRelativeLayout;
    protected RelativeLayout businessTourRelativeLayout;

    private ViewPager mobileTourViewPager;
    private ViewPager businessTourViewPager;

    private LinearLayout mobileTourStepIndicator;
    private LinearLayout businessTourStepIndicator;

    private TextView mobileTourSubscribeButtonTextView;
    private TextView businessTourSubscribeButtonTextView;

    private PurchaseHelper purchaseHelper;

    /**
     * Set from SubscriptionsStatus or, for the four plain plans, by onPurchaseFinished. A true
     * flag alone does not make a plan active: the is...SubscriptionActive checks also require the
     * matching Purchase to be auto-renewing.
     */
    protected boolean hasMonthlySubscription = false;
    protected boolean hasYearlySubscription = false;

    protected boolean hasTeamSubscription = false;
    protected boolean hasProSubscription = false;

    protected boolean hasNewMonthlySubscription = false;
    protected boolean hasNewYearlySubscription = false;

    protected boolean hasDoubledMonthlySubscription = false;
    protected boolean hasDoubledYearlySubscription = false;

    /**
     * Keeps the GET_ACCOUNTS request to the first status callback of this instance, even though
     * later billing reloads call doesUserHaveActiveSubscription again.
     */
    private boolean wasAccountPermissionRequested = false;
    /**
     * Makes the tab choice in onSubscriptionDataLoaded run once, so later status reloads do not
     * move the user to another tab.
     */
    private boolean wasSubscriptionDataLoaded = false;

    /**
     * Purchases reported by SubscriptionsStatus, paired one to one with the has...Subscription
     * flags above. They may be null, which isPurchaseActive treats as inactive.
     */
    protected Purchase mobileMonthlySubscriptionPurchase;
    protected Purchase mobileYearlySubscriptionPurchase;

    protected Purchase proSubscriptionPurchase;
    protected Purchase teamSubscriptionPurchase;

    protected Purchase newMonthlySubscriptionPurchase;
    protected Purchase newYearlySubscriptionPurchase;

    protected Purchase doubledMonthlySubscriptionPurchase;
    protected Purchase doubledYearlySubscriptionPurchase;

    /**
     * Index into the subclass-filled plan lists and into SubscriptionPlanConstants' mobile and
     * business arrays, which map a position to a plan id.
     */
    protected int selectedMobilePlanIndex;
    protected int selectedBusinessPlanIndex;

    protected List<SubscriptionPlan> mobileSubscriptionPlanList;
    protected List<SubscriptionPlan> businessSubscriptionPlanList;

    protected BaseActivity activity;

    /**
     * Maps plan id to active state, with keys 1, 2, 4 and 5 only. A missing key reads as false, so
     * the array is empty from initBilling until status arrives.
     */
    private SparseBooleanArray subscriptionStateSparseBooleanArray;

    /**
     * Plan term string of the purchase in progress. It is set by onSubscribeButtonClicked or
     * restoreSubscription before any store or server call, and it picks the flag and analytics
     * event in onPurchaseFinished and onPurchaseFailed.
     */
    private String currentSubscriptionTerm;

    /**
     * Store details for each purchasable plan, loaded on every status callback. They stay null
     * when the lookup returns nothing, and launchPurchaseFlow then fails the purchase at once.
     */
    private SkuDetails mobileMonthlySkuDetails;
    private SkuDetails mobileYearlySkuDetails;
    private SkuDetails proSkuDetails;
    private SkuDetails teamSkuDetails;

    /**
     * Set only after a successful purchase, so that the next status callback checks for more than
     * one active subscription and then clears it.
     */
    private boolean isCheckingDoubleSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a BaseActivity, because the action bar, progress, work and observer
        // calls below all go through it.
        activity = (BaseActivity) getActivity();
        activity.configureActionBar(getString(R.string.upgrade_my_account_now), false);
        View view = inflater.inflate(R.layout.purchase_fragment, container, false);
        // Views are wired here, before onResume starts billing, so the first tab is chosen without
        // any subscription data.
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Billing restarts on every resume. Progress stays visible until
        // doesUserHaveActiveSubscription dismisses it.
        initBilling();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes registerFragmentObserver from sendValidationRequest and sendServerNotification,
        // so server responses stop reaching this fragment while it is paused.
        activity.unRegisterFragmentObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static tab id, so a later instance without arguments does not start
        // from a stale value.
        currentTabId = 0;
        destroyPurchaseHelper();
    }

    /**
     * Runs from both onDestroyView and onDestroy, so it can be called twice on the same helper.
     * Any exception from the helper's teardown is logged and dropped so that destruction goes on.
     */
    private void destroyPurchaseHelper() {
        if (purchaseHelper != null) {
            try {
                purchaseHelper.onDestroyHandler();
            } catch (Exception e) {
                Log.w(TAG, "Purchase helper destroy exception");
            }
        }
    }

    @Override
    public void initViews(View view) {
        // setupTabs must run first, because setupTourView looks up the tour views inside the two
        // tab content layouts that setupTabs finds.
        setupTabs(view);
        setupTourView();
        initializeTabToBeSelected();
        selectTab(currentTabId, false);
    }

    /**
     * Chooses the starting tab: an explicit argument wins; otherwise the business tab opens when
     * AccountUtils' next plan id is 124 or 27, or when any mobile or business subscription is
     * active, and the mobile tab opens in every other case. On the first run from initViews all
     * flags are still false, which is why onSubscriptionDataLoaded runs it again once status has
     * loaded.
     */
    private void initializeTabToBeSelected() {
        Bundle arguments = getArguments();
        currentTabId = arguments != null ? arguments.getInt(INTENT_KEY_TAB_TO_BE_OPENED, NO_TAB) : NO_TAB;

        if (currentTabId == NO_TAB) {
            int nextPlanToUpgrade = AccountUtils.getNextPlanIdToUpgrade();

            boolean currentPlanShouldBeOpened = nextPlanToUpgrade == 124 || nextPlanToUpgrade == 27
                    || isMobileYearlySubscriptionActive() || isMobileMonthlySubscriptionActive()
                    || isProSubscriptionActive() || isTeamSubscriptionActive();

            currentTabId = currentPlanShouldBeOpened ? TAB_BUSINESS : TAB_MOBILE;
        }
    }

    private void initBilling() {
        // A fresh empty array means every plan reads as inactive in populateTour until
        // setupSubscriptionStateArray replaces it.
        subscriptionStateSparseBooleanArray = new SparseBooleanArray();
        mParentActivity.showProgress();
        // This fragment is passed as the helper's listener, so status and purchase results arrive
        // through the PurchaseStatusListener methods below.
        purchaseHelper = new PurchaseHelper(mParentActivity, this);
    }

    /**
     * Clicks on either tab are manual selections, so the subclass's onTabSelected runs for them.
     */
    private void setupTabs(View view) {
        mobileTabContentRelativeLayout = (RelativeLayout) view.findViewById(R.id.mobile_tab_content_relative_layout);
        businessTabContentRelativeLayout = (RelativeLayout) view.findViewById(R.id.business_tab_content_relative_layout);

        LinearLayout tabLinearLayout = (LinearLayout) view.findViewById(R.id.purchase_tab_layout);

        RelativeLayout mobileTabRelativeLayout = (RelativeLayout) tabLinearLayout.findViewById(R.id.mobile_tab_relative_layout);
        RelativeLayout businessTabRelativeLayout = (RelativeLayout) tabLinearLayout.findViewById(R.id.business_tab_relative_layout);

        mobileTabActiveIndicator = tabLinearLayout.findViewById(R.id.mobile_active_tab_indicator_view);
        businessTabActiveIndicator = tabLinearLayout.findViewById(R.id.business_active_tab_indicator_view);

        mobileTabTextView = (TextView) tabLinearLayout.findViewById(R.id.mobile_tab_text_view);
        businessTabTextView = (TextView) tabLinearLayout.findViewById(R.id.business_tab_text_view);

        mobileTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_MOBILE, true);
            }
        });

        businessTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_BUSINESS, true);
            }
        });
    }

    /**
     * Shows one tab's content with GONE on the other, while the inactive indicator only becomes
     * INVISIBLE and keeps its space in the tab bar. Only user taps and
     * onLearnAboutBusinessPlanClicked pass true, and only those calls reach the subclass's
     * onTabSelected.
     */
    protected void selectTab(int tabId, boolean isManualSelection) {
        currentTabId = tabId;

        mobileTabActiveIndicator.setVisibility(tabId == TAB_MOBILE ? View.VISIBLE : View.INVISIBLE);
        businessTabActiveIndicator.setVisibility(tabId == TAB_BUSINESS ? View.VISIBLE : View.INVISIBLE);

        mobileTabContentRelativeLayout.setVisibility(tabId == TAB_MOBILE ? View.VISIBLE : View.GONE);
        businessTabContentRelativeLayout.setVisibility(tabId == TAB_BUSINESS ? View.VISIBLE : View.GONE);

        int selectedTextColor = ContextCompat.getColor(getContext(), R.color.tab_selected_text_color);
        int unselectedTextColor = ContextCompat.getColor(getContext(), R.color.tab_normal_text_color);

        mobileTabTextView.setTextColor(tabId == TAB_MOBILE ? selectedTextColor : unselectedTextColor);
        businessTabTextView.setTextColor(tabId == TAB_BUSINESS ? selectedTextColor : unselectedTextColor);

        // Must follow the currentTabId write, because the title and back arrow are derived from
        // the newly selected tab.
        refreshActionBarState();

        if (isManualSelection) {
            onTabSelected(tabId);
        }
    }

    @Override
    public void onNotificationSuccess() {
        sendValidationRequest(true);
    }

    /**
     * Registering first is what lets onOkResponseResult receive the WORK_VALIDATION response.
     */
    private void sendValidationRequest(boolean showProgress) {
        activity.registerFragmentObserver(this);
        activity.doWork(Work.WORK_VALIDATION, showProgress);
    }

    @Override
    public void onNotificationError() {}

    /**
     * Copies all eight flags and purchases before anything reads them, then loads SKU details and
     * rebuilds the plan-id state array. The order matters: the duplicate check, the one-time tab
     * choice and the permission request below all depend on the freshly copied values.
     */
    @Override
    public void doesUserHaveActiveSubscription(SubscriptionsStatus subscriptionsStatus) {
        hasMonthlySubscription = subscriptionsStatus.hasMonthly();
        hasYearlySubscription = subscriptionsStatus.hasYearly();

        hasProSubscription = subscriptionsStatus.hasPro();
        hasTeamSubscription = subscriptionsStatus.hasTeam();

        hasNewMonthlySubscription = subscriptionsStatus.hasMonthlyNew();
        hasNewYearlySubscription = subscriptionsStatus.hasYearlyNew();

        hasDoubledMonthlySubscription = subscriptionsStatus.hasMonthlyDoubled();
        hasDoubledYearlySubscription = subscriptionsStatus.hasYearlyDoubled();

        mobileMonthlySubscriptionPurchase = subscriptionsStatus.getMonthlySubscriptionPurchase();
        mobileYearlySubscriptionPurchase = subscriptionsStatus.getYearlySubscriptionPurchase();

        proSubscriptionPurchase = subscriptionsStatus.getProSubscriptionPurchase();
        teamSubscriptionPurchase = subscriptionsStatus.getTeamSubscriptionPurchase();

        newMonthlySubscriptionPurchase = subscriptionsStatus.getNewMonthlySubscription();
        newYearlySubscriptionPurchase = subscriptionsStatus.getNewYearlySubscription();

        doubledMonthlySubscriptionPurchase = subscriptionsStatus.getDoubledMonthlySubscription();
        doubledYearlySubscriptionPurchase = subscriptionsStatus.getDoubledYearlySubscription();

        // SKU lookups go through purchaseHelper, so they are only attempted once the helper has
        // reported status.
        initializeSkuDetailsList();
        setupSubscriptionStateArray();
        if (mParentActivity != null) {
            mParentActivity.dismissProgress();
        }

        // Only after a purchase: the flag is cleared first, and the warning appears when two or
        // more subscriptions are active at once.
        if (isCheckingDoubleSubscription) {
            isCheckingDoubleSubscription = false;

            if (doesUserHaveMultipleActiveSubscriptions()) {
                showMultipleActiveSubscriptionsWarning();
            }
        }

        // Runs after the state array is built, so the tab choice sees the loaded subscriptions.
        onSubscriptionDataLoaded();

        if (!wasAccountPermissionRequested) {
            checkGetAccountPermission(true);
            wasAccountPermissionRequested = true;
        }
    }

    /**
     * Keys are the plan ids used by onSubscribeButtonClicked: 1 for monthly, 2 for yearly, 4 for
     * pro and 5 for team. Monthly and yearly each combine their original, new and doubled
     * variants.
     */
    private void setupSubscriptionStateArray() {
        subscriptionStateSparseBooleanArray = new SparseBooleanArray();
        subscriptionStateSparseBooleanArray.put(1, isMobileMonthlySubscriptionActive());
        subscriptionStateSparseBooleanArray.put(2, isMobileYearlySubscriptionActive());
        subscriptionStateSparseBooleanArray.put(4, isProSubscriptionActive());
        subscriptionStateSparseBooleanArray.put(5, isTeamSubscriptionActive());
    }

    protected boolean isTeamSubscriptionActive() {
        return hasTeamSubscription && isPurchaseActive(teamSubscriptionPurchase);
    }

    protected boolean isProSubscriptionActive() {
        return hasProSubscription && isPurchaseActive(proSubscriptionPurchase);
    }

    /**
     * Any one of the three yearly variants counts. For example, hasYearlySubscription false but
     * hasNewYearlySubscription true with an auto-renewing newYearlySubscriptionPurchase gives
     * true.
     */
    protected boolean isMobileYearlySubscriptionActive() {
        return (hasYearlySubscription && isPurchaseActive(mobileYearlySubscriptionPurchase))
                || (hasNewYearlySubscription && isPurchaseActive(newYearlySubscriptionPurchase))
                || (hasDoubledYearlySubscription && isPurchaseActive(doubledYearlySubscriptionPurchase));
    }

    /**
     * Same three-variant rule as the yearly check, applied to the monthly flags and purchases.
     */
    protected boolean isMobileMonthlySubscriptionActive() {
        return (hasMonthlySubscription && isPurchaseActive(mobileMonthlySubscriptionPurchase))
                || (hasNewMonthlySubscription && isPurchaseActive(newMonthlySubscriptionPurchase))
                || (hasDoubledMonthlySubscription && isPurchaseActive(doubledMonthlySubscriptionPurchase));
    }

    /**
     * Maps currentSubscriptionTerm to its flag and analytics label. An unknown or null term sets
     * no flag, but the purchase is still saved and sent to the server. The Purchase fields are not
     * updated here; they change only on the next status callback.
     */
    @Override
    public void onPurchaseFinished(Purchase purchase) {
        Log.d(TAG, "Purchase successful");

        String recordedSuccessEvent = null;

        if ("ANDROID_MONTHLY".equals(currentSubscriptionTerm)) {
            hasMonthlySubscription = true;
            recordedSuccessEvent = "Monthly Subscription";
        } else if ("ANDROID_YEARLY".equals(currentSubscriptionTerm)) {
            hasYearlySubscription = true;
            recordedSuccessEvent = "Yearly Subscription";
        } else if ("PROFESSIONAL_MONTHLY".equals(currentSubscriptionTerm)) {
            hasProSubscription = true;
            recordedSuccessEvent = "Pro Subscription";
        } else if ("TEAM_MONTHLY".equals(currentSubscriptionTerm)) {
            hasTeamSubscription = true;
            recordedSuccessEvent = "Team Subscription";
        }

        // Saved locally before the server notification, so the purchase is recorded even if the
        // notification fails.
        AccountUtils.saveLastPurchase(purchase);
        sendServerNotification(purchase);

        // The analytics event needs a known term, a purchase and an order id; when any is missing,
        // nothing is recorded.
        if (recordedSuccessEvent != null && purchase != null && purchase.hasOrderId()) {
            AppUsageStatisticsUtils.recordPurchaseEventWithUserDetails(recordedSuccessEvent, purchase.getOrderId());
        }

        // Must be set before billing reloads, so the status callback that follows this purchase
        // runs the duplicate-subscription check.
        isCheckingDoubleSubscription = true;

        // The helper is rebuilt when none exists; otherwise it only restarts billing, and either
        // path ends in doesUserHaveActiveSubscription.
        if (purchaseHelper == null) {
            purchaseHelper = new PurchaseHelper(mParentActivity, this);
        } else {
            purchaseHelper.initBilling();
        }
    }

    /**
     * Records a failure event only for the four known terms. A null result, as passed by
     * launchPurchaseFlow, is logged with response code 0.
     */
    @Override
    public void onPurchaseFailed(Purchase purchase, IabResult result) {
        Log.d(TAG, "Purchase failed");

        String recordedFailedEvent = null;

        if ("ANDROID_MONTHLY".equals(currentSubscriptionTerm)) {
            recordedFailedEvent = "Monthly Subscription Failed";
        } else if ("ANDROID_YEARLY".equals(currentSubscriptionTerm)) {
            recordedFailedEvent = "Yearly Subscription Failed";
        } else if ("PROFESSIONAL_MONTHLY".equals(currentSubscriptionTerm)) {
            recordedFailedEvent = "Pro Subscription Failed";
        } else if ("TEAM_MONTHLY".equals(currentSubscriptionTerm)) {
            recordedFailedEvent = "Team Subscription Failed";
        }

        if (recordedFailedEvent != null) {
            AppUsageStatisticsUtils.recordEvent(recordedFailedEvent, AccountUtils.getMemberEmail(), result != null ? result.getResponse() : 0L);
        }
    }

    @Override
    public void onPositiveButtonClick(String tag) {}

    @Override
    public void onNegativeButtonClick(String tag) {}

    /**
     * Requires a non-null purchaseHelper and reads currentSubscriptionTerm, so callers set the
     * term first. Registering makes the WORK_PURCHASE_NOTIFICATION response reach
     * onOkResponseResult.
     */
    private void sendServerNotification(Purchase purchase) {
        activity.registerFragmentObserver(this);
        purchaseHelper.sendServerNotification(this, purchase, currentSubscriptionTerm);
    }

    /**
     * Returns true only when it moved the current tab back to its summary; on a summary, or with
     * no matching tab id, it returns false and changes nothing.
     */
    public boolean onActionBarHomePressed() {
        boolean shouldNavigateBack = false;

        // each tab has a summary, tour and feature list state
        // on the summary we do not navigate back, in the other states we return to the summary
        switch (currentTabId) {
            case TAB_MOBILE: {
                shouldNavigateBack = mobileTabScreenState != MOBILE_SCREEN_STATE_SUMMARY;

                if (shouldNavigateBack) {
                    setScreenState(MOBILE_SCREEN_STATE_SUMMARY);
                }

                break;
            }

            case TAB_BUSINESS: {
                shouldNavigateBack = businessTabScreenState != BUSINESS_SCREEN_STATE_SUMMARY;

                if (shouldNavigateBack) {
                    setScreenState(BUSINESS_SCREEN_STATE_SUMMARY);
                }

                break;
            }
        }

        return shouldNavigateBack;
    }

    /**
     * Off the summary, with the plan list loaded, the title becomes the selected plan's name. For
     * example, on the mobile tab in the tour state with selectedMobilePlanIndex 2, the title is
     * the name of the third entry in mobileSubscriptionPlanList. This class never assigns the plan
     * lists, and while they are null the default title is kept.
     */
    protected void refreshActionBarState() {
        boolean isBackNavigationEnabled = false;

        String actionBarTitle = getString(R.string.upgrade_my_account_now);

        switch (currentTabId) {
            case TAB_MOBILE: {
                isBackNavigationEnabled = mobileTabScreenState != MOBILE_SCREEN_STATE_SUMMARY;

                if (mobileSubscriptionPlanList != null && mobileTabScreenState != MOBILE_SCREEN_STATE_SUMMARY) {
                    actionBarTitle = mobileSubscriptionPlanList.get(selectedMobilePlanIndex).getName();
                } else {
                    actionBarTitle = getString(R.string.upgrade_my_account_now);
                }

                break;
            }

            case TAB_BUSINESS: {
                isBackNavigationEnabled = businessTabScreenState != BUSINESS_SCREEN_STATE_SUMMARY;

                if (businessSubscriptionPlanList != null && businessTabScreenState != BUSINESS_SCREEN_STATE_SUMMARY) {
                    actionBarTitle = businessSubscriptionPlanList.get(selectedBusinessPlanIndex).getName();
                } else {
                    actionBarTitle = getString(R.string.upgrade_my_account_now);
                }

                break;
            }
        }

        activity.configureActionBar(actionBarTitle, isBackNavigationEnabled);
    }

    /**
     * Passes every result to the IAB helper. Results it does not handle are only logged and are
     * not forwarded to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.info(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (purchaseHelper.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            MyLog.info(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * A themed context is needed for the dialog's style. Manage opens the store's subscription
     * page, and the negative button and cancelling only close the dialog.
     */
    private void showMultipleActiveSubscriptionsWarning() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.MyTheme);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertBuilder.setTitle(R.string.warning);
        alertBuilder.setMessage(getString(R.string.two_active_subscriptions));
        alertBuilder.setPositiveButton(R.string.manage_subscriptions,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openManageSubscriptionsPage();
                    }
                });

        alertBuilder.setNegativeButton(R.string.ksBtnNo,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertBuilder.setCancelable(true);
        alertBuilder.show();
    }

    /**
     * Opens the store account page with an ACTION_VIEW intent.
     */
    private void openManageSubscriptionsPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account"));
        startActivity(browserIntent);
    }

    /**
     * Counts flag-plus-active-purchase pairs over eight slots. The two arrays are index-aligned
     * and must keep the same order. Example: monthly and pro flags set with both purchases
     * auto-renewing gives 2, so the result is true; a single active pair gives false.
     */
    private boolean doesUserHaveMultipleActiveSubscriptions() {
        boolean isMultiple = true;

        boolean[] subscriptionStatusArray = new boolean[] {
                hasMonthlySubscription, hasNewMonthlySubscription, hasDoubledMonthlySubscription,
                hasYearlySubscription, hasNewYearlySubscription, hasDoubledYearlySubscription,
                hasProSubscription, hasTeamSubscription };

        Purchase[] purchaseArray = new Purchase[] {
                mobileMonthlySubscriptionPurchase, newMonthlySubscriptionPurchase, doubledMonthlySubscriptionPurchase,
                mobileYearlySubscriptionPurchase, newYearlySubscriptionPurchase, doubledYearlySubscriptionPurchase,
                proSubscriptionPurchase, teamSubscriptionPurchase };

        int numberOfSubscriptions = 0;

        for (int i = 0; i < subscriptionStatusArray.length; i++) {
            if (subscriptionStatusArray[i] && isPurchaseActive(purchaseArray[i])) {
                numberOfSubscriptions++;
            }
        }

        isMultiple = !(numberOfSubscriptions <= 1);
        return isMultiple;
    }

    /**
     * A purchase counts as active only while it is auto-renewing.
     */
    protected boolean isPurchaseActive(Purchase purchase) {
        return purchase != null && purchase.isAutoRenewing();
    }

    /**
     * Restores at most one purchase, in this priority: team, pro, then yearly (original, new,
     * doubled), then monthly (original, new, doubled). It checks only the flag and a non-null
     * purchase, not auto-renewal. The term is set before sendServerNotification because that call
     * reads it. Nothing happens when the helper is null or no pair matches.
     */
    private void restoreSubscription() {
        if (purchaseHelper != null) {
            if (hasTeamSubscription && teamSubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(teamSubscriptionPurchase);
                currentSubscriptionTerm = "TEAM_MONTHLY";

                sendServerNotification(teamSubscriptionPurchase);
            } else if (hasProSubscription && proSubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(proSubscriptionPurchase);
                currentSubscriptionTerm = "PROFESSIONAL_MONTHLY";

                sendServerNotification(proSubscriptionPurchase);
            } else if (hasYearlySubscription && mobileYearlySubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(mobileYearlySubscriptionPurchase);
                currentSubscriptionTerm = "ANDROID_YEARLY";

                sendServerNotification(mobileYearlySubscriptionPurchase);
            } else if (hasNewYearlySubscription && newYearlySubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(newYearlySubscriptionPurchase);
                currentSubscriptionTerm = "ANDROID_YEARLY";

                sendServerNotification(newYearlySubscriptionPurchase);
            } else if (hasDoubledYearlySubscription && doubledYearlySubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(doubledYearlySubscriptionPurchase);
                currentSubscriptionTerm = "ANDROID_YEARLY";

                sendServerNotification(doubledYearlySubscriptionPurchase);
            } else if (hasMonthlySubscription && mobileMonthlySubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(mobileMonthlySubscriptionPurchase);
                currentSubscriptionTerm = "ANDROID_MONTHLY";

                sendServerNotification(mobileMonthlySubscriptionPurchase);
            } else if (hasNewMonthlySubscription && newMonthlySubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(newMonthlySubscriptionPurchase);
                currentSubscriptionTerm = "ANDROID_MONTHLY";

                sendServerNotification(newMonthlySubscriptionPurchase);
            } else if (hasDoubledMonthlySubscription && doubledMonthlySubscriptionPurchase != null) {
                AccountUtils.saveLastPurchase(doubledMonthlySubscriptionPurchase);
                currentSubscriptionTerm = "ANDROID_MONTHLY";

                sendServerNotification(doubledMonthlySubscriptionPurchase);
            }
        }
    }

    /**
     * Writes fixed status and route-count values to AccountUtils once the server has validated the
     * purchase.
     */
    private void updatePurchaseStatusAndRoutesCount() {
        AccountUtils.setPurchaseStatus(3);
        AccountUtils.setUsersRoutesCount(9999);
    }

    /**
     * The guard makes the tab choice run only on the first status load of this instance; later
     * billing reloads leave the user's tab alone.
     */
    protected void onSubscriptionDataLoaded() {
        if (!wasSubscriptionDataLoaded) {
            initializeTabToBeSelected();
            selectTab(currentTabId, false);
            wasSubscriptionDataLoaded = true;
        }
    }

    /**
     * Validation success updates the account, refreshes every screen and returns to the summary
     * unless a feature list is open. A purchase-notification success starts validation through
     * onNotificationSuccess. Any other work id is ignored.
     */
    @Override
    public void onOkResponseResult(ServerResponse response) {
        switch (response.getWorkID()) {
            case Work.WORK_VALIDATION: {
                Log.i(TAG, "Validation success");

                updatePurchaseStatusAndRoutesCount();
                refreshAllScreens();

                if (!isFeatureListSOpened()) {
                    openSummaryView();
                }

                break;
            }

            case Work.WORK_PURCHASE_NOTIFICATION: {
                onNotificationSuccess();
                break;
            }
        }
    }

    /**
     * Does nothing when currentTabId is neither tab id.
     */
    private void openSummaryView() {
        switch (currentTabId) {
            case TAB_MOBILE: {
                setScreenState(MOBILE_SCREEN_STATE_SUMMARY); break;
            }

            case TAB_BUSINESS: {
                setScreenState(BUSINESS_SCREEN_STATE_SUMMARY); break;
            }
        }
    }

    /**
     * False for any tab id other than the two known tabs.
     */
    private boolean isFeatureListSOpened() {
        boolean isFeatureListOpened = false;

        switch (currentTabId) {
            case TAB_MOBILE: {
                isFeatureListOpened = mobileTabScreenState == MOBILE_SCREEN_STATE_FEATURE_LIST;
                break;
            }

            case TAB_BUSINESS: {
                isFeatureListOpened = businessTabScreenState == BUSINESS_SCREEN_STATE_FEATURE_LIST;
                break;
            }
        }

        return isFeatureListOpened;
    }

    /**
     * Both tab contents contain views with the same ids, so each lookup is scoped to its own tab
     * container to get separate instances.
     */
    private void setupTourView() {
        mobileTourRelativeLayout = (RelativeLayout) mobileTabContentRelativeLayout.findViewById(R.id.purchase_tour_relatvie_layout);
        businessTourRelativeLayout = (RelativeLayout) businessTabContentRelativeLayout.findViewById(R.id.purchase_tour_relatvie_layout);

        mobileTourViewPager = (ViewPager) mobileTourRelativeLayout.findViewById(R.id.tour_view_pager);
        businessTourViewPager = (ViewPager) businessTourRelativeLayout.findViewById(R.id.tour_view_pager);

        mobileTourStepIndicator = (LinearLayout) mobileTourRelativeLayout.findViewById(R.id.tour_step_indicator);
        businessTourStepIndicator = (LinearLayout) businessTourRelativeLayout.findViewById(R.id.tour_step_indicator);

        setTourViewPagerListeners();
        setTourSkipButtonListeners();
        setTourSubscribeButtonListeners();
    }

    /**
     * Marks the dot at step as active and hides dots beyond the item count. Example: with four
     * dots, numberOfTourItems 3 and step 0, dot 0 is active, dots 0 to 2 are visible and dot 3 is
     * gone. The count passed in includes the empty trailing page.
     */
    private void setTourStepIndicatorState(int step, LinearLayout stepIndicatorLinearLayout, int numberOfTourItems) {
        for (int i = 0; i < stepIndicatorLinearLayout.getChildCount(); i++) {
            ImageView stepIndicatorDotImageView = (ImageView) stepIndicatorLinearLayout.getChildAt(i);

            stepIndicatorDotImageView.setImageResource(i == step ? R.drawable.splash_active_dot : R.drawable.splash_inactive_dot);
            stepIndicatorDotImageView.setVisibility(i < numberOfTourItems ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both skip buttons end the tour in whatever state the subclass returns from
     * getScreenStateAfterFinishingTour, with the label chosen by tablet or phone.
     */
    private void setTourSkipButtonListeners() {
        TextView mobileTourSkipButtonTextView = (TextView) mobileTourRelativeLayout.findViewById(R.id.tour_skip_button_text_view);
        TextView businessTourSkipButtonTextView = (TextView) businessTourRelativeLayout.findViewById(R.id.tour_skip_button_text_view);

        String skipButtonText = getString(AppUtils.isTablet(getContext()) ? R.string.close_tour : R.string.skip);

        mobileTourSkipButtonTextView.setText(skipButtonText);
        businessTourSkipButtonTextView.setText(skipButtonText);

        mobileTourSkipButtonTextView.setOnTouchListener(new AlphaTouchListener());
        businessTourSkipButtonTextView.setOnTouchListener(new AlphaTouchListener());

        mobileTourSkipButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenState(getScreenStateAfterFinishingTour());
            }
        });

        businessTourSkipButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenState(getScreenStateAfterFinishingTour());
            }
        });
    }

    /**
     * The tour's subscribe buttons turn the selected plan index into a plan id through
     * SubscriptionPlanConstants, then go through the same path as the plan list buttons.
     */
    private void setTourSubscribeButtonListeners() {
        mobileTourSubscribeButtonTextView = (TextView) mobileTourRelativeLayout.findViewById(R.id.tour_subscribe_button_text_view);
        businessTourSubscribeButtonTextView = (TextView) businessTourRelativeLayout.findViewById(R.id.tour_subscribe_button_text_view);

        mobileTourSubscribeButtonTextView.setOnTouchListener(new AlphaTouchListener());
        businessTourSubscribeButtonTextView.setOnTouchListener(new AlphaTouchListener());

        mobileTourSubscribeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubscribeButtonClicked(SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY[selectedMobilePlanIndex]);
            }
        });

        businessTourSubscribeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubscribeButtonClicked(SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[selectedBusinessPlanIndex]);
            }
        });
    }

    private void setTourViewPagerListeners() {
        // Both pagers use the same logic. The page count includes the empty trailing page appended
        // by getSubscriptionTourItemListFromResourceArrays.
        mobileTourViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // reaching the last page of the tour ends the tour
                if (position == mobileTourViewPager.getAdapter().getCount() - 1) {
                    setScreenState(getScreenStateAfterFinishingTour());
                }
            }

            @Override
            public void onPageSelected(int position) {
                setTourStepIndicatorState(position, mobileTourStepIndicator, mobileTourViewPager.getAdapter().getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        businessTourViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // reaching the last page of the tour ends the tour
                if (position == businessTourViewPager.getAdapter().getCount() - 1) {
                    setScreenState(getScreenStateAfterFinishingTour());
                }
            }

            @Override
            public void onPageSelected(int position) {
                setTourStepIndicatorState(position, businessTourStepIndicator, businessTourViewPager.getAdapter().getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Plan ids 1 and 2 share the same tour. Any id outside 0, 1, 2, 4, 5, 6 and 7 returns an empty
     * list without the trailing page.
     */
    private List<SubscriptionTourItem> getSubscriptionTourItemList(int subscriptionId) {
        List<SubscriptionTourItem> subscriptionTourItemList = new ArrayList<>();

        switch (subscriptionId) {
            case 0: {
                subscriptionTourItemList = getSubscriptionTourItemListFromResourceArrays(R.array.mobile_free_tour_titles,
                        R.array.mobile_free_tour_descriptions, R.array.mobile_free_tour_images);
                break;
            }

            case 1:
            case 2: {
                subscriptionTourItemList = getSubscriptionTourItemListFromResourceArrays(R.array.mobile_unlimited_tour_titles,
                        R.array.mobile_unlimited_tour_descriptions, R.array.mobile_unlimited_tour_images);
                break;
            }

            case 4: {
                subscriptionTourItemList = getSubscriptionTourItemListFromResourceArrays(R.array.pro_tour_titles,
                        R.array.pro_tour_descriptions, R.array.pro_tour_images);
                break;
            }

            case 5: {
                subscriptionTourItemList = getSubscriptionTourItemListFromResourceArrays(R.array.team_tour_titles,
                        R.array.team_tour_descriptions, R.array.team_tour_images);
                break;
            }

            case 6: {
                subscriptionTourItemList = getSubscriptionTourItemListFromResourceArrays(R.array.business_tour_titles,
                        R.array.business_tour_descriptions, R.array.business_tour_images);
                break;
            }

            case 7: {
                subscriptionTourItemList = getSubscriptionTourItemListFromResourceArrays(R.array.enterprise_tour_titles,
                        R.array.enterprise_tour_descriptions, R.array.enterprise_tour_images);
                break;
            }
        }

        return subscriptionTourItemList;
    }

    /**
     * The title array sets the item count, so the description and image arrays must be at least as
     * long. An image entry with no resource gives id 0. One empty item is always appended after
     * the real ones.
     */
    private List<SubscriptionTourItem> getSubscriptionTourItemListFromResourceArrays(int titleArrayResourceId,
                                                                                     int descriptionArrayResourceId,
                                                                                     int imageArrayResourceId) {
        List<SubscriptionTourItem> subscriptionTourItemList = new ArrayList<>();

        String[] titleArray = getResources().getStringArray(titleArrayResourceId);
        String[] descriptionArray = getResources().getStringArray(descriptionArrayResourceId);
        TypedArray imageDrawableArray = getResources().obtainTypedArray(imageArrayResourceId);

        for (int i = 0; i < titleArray.length; i++) {
            SubscriptionTourItem subscriptionTourItem = new SubscriptionTourItem(imageDrawableArray.getResourceId(i, 0), titleArray[i], descriptionArray[i]);
            subscriptionTourItemList.add(subscriptionTourItem);
        }

        // empty trailing page; scrolling onto it ends the tour
        SubscriptionTourItem emptySubscriptionTourItem = new SubscriptionTourItem(0, "", "");
        subscriptionTourItemList.add(emptySubscriptionTourItem);

        return subscriptionTourItemList;
    }

    /**
     * Loads the tour for the plan at subscriptionPosition, resets the dots to the first page and
     * sets the subscribe button. The button is hidden for the free plan id 0, for business ids 6
     * and 7 (the contact-us plans in getBusinessSubscriptionList), and for any plan already marked
     * active in the state array. The button reads the selected index rather than
     * subscriptionPosition, so callers set the index first.
     */
    protected void populateTour(int subscriptionPosition) {
        switch (currentTabId) {
            case TAB_MOBILE: {
                List<SubscriptionTourItem> mobileSubscriptionTourItemList = getSubscriptionTourItemList(SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY[subscriptionPosition]);

                SubscriptionTourPagerAdapter mobileSubscriptionTourPagerAdapter = new SubscriptionTourPagerAdapter(getContext(), mobileSubscriptionTourItemList);
                mobileTourViewPager.setAdapter(mobileSubscriptionTourPagerAdapter);
                setTourStepIndicatorState(0, mobileTourStepIndicator, mobileSubscriptionTourItemList.size());

                int selectedMobilePlanId = SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY[selectedMobilePlanIndex];
                mobileTourSubscribeButtonTextView.setVisibility((selectedMobilePlanId == 0
                        || subscriptionStateSparseBooleanArray.get(selectedMobilePlanId, false)) ? View.GONE : View.VISIBLE);

                break;
            }

            case TAB_BUSINESS: {
                List<SubscriptionTourItem> businessSubscriptionTourItemList = getSubscriptionTourItemList(SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[subscriptionPosition]);

                SubscriptionTourPagerAdapter businessSubscriptionTourPagerAdapter = new SubscriptionTourPagerAdapter(getContext(), businessSubscriptionTourItemList);
                businessTourViewPager.setAdapter(businessSubscriptionTourPagerAdapter);
                setTourStepIndicatorState(0, businessTourStepIndicator, businessSubscriptionTourItemList.size());

                int selectedBusinessPlanId = SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[selectedBusinessPlanIndex];
                businessTourSubscribeButtonTextView.setVisibility((selectedBusinessPlanId == 6
                        || selectedBusinessPlanId == 7
                        || subscriptionStateSparseBooleanArray.get(selectedBusinessPlanId, false)) ? View.GONE : View.VISIBLE);

                break;
            }
        }
    }

    /**
     * Receives the current tab's state constants; this class calls it for the summary, the tour
     * and the post-tour state.
     */
    protected abstract void setScreenState(int screenState);

    /**
     * Called only for manual selections, after selectTab has switched the views and the action
     * bar.
     */
    protected abstract void onTabSelected(int tabId);

    /**
     * Shared by the skip buttons and by reaching the last tour page.
     */
    protected abstract int getScreenStateAfterFinishingTour();

    /**
     * Called after each successful validation so the subclass can redraw its plans with the new
     * account state.
     */
    public abstract void refreshAllScreens();

    @Override
    public void onRestoreSubscriptionClicked() {
        restoreSubscription();
        AppUsageStatisticsUtils.recordEventWithUserDetails("Restore Mobile Subscription Button Clicked");
    }

    @Override
    public void onCancelSubscriptionInfoClicked() {
        openWebPage("http://support.company.example/route-planning-help.php?id=manual6:tutorial1:chapter6");
        AppUsageStatisticsUtils.recordEventWithUserDetails("Cancel Subscription Info Opened");
    }

    /**
     * Sets the term before launching, so the purchase callbacks can map the result. Plan ids other
     * than 1, 2, 4 and 5, such as the free and contact-us plans, do nothing.
     */
    @Override
    public void onSubscribeButtonClicked(int subscriptionPlanId) {
        switch (subscriptionPlanId) {
            case 1: {
                currentSubscriptionTerm = "ANDROID_MONTHLY";
                launchPurchaseFlow(mobileMonthlySkuDetails);
                AppUsageStatisticsUtils.recordEventWithUserDetails("Subscribe Now (Monthly) Button Clicked");
                break;
            }

            case 2: {
                currentSubscriptionTerm = "ANDROID_YEARLY";
                launchPurchaseFlow(mobileYearlySkuDetails);
                AppUsageStatisticsUtils.recordEventWithUserDetails("Subscribe Now (Yearly) Button Clicked");
                break;
            }

            case 4: {
                currentSubscriptionTerm = "PROFESSIONAL_MONTHLY";
                launchPurchaseFlow(proSkuDetails);
                AppUsageStatisticsUtils.recordEventWithUserDetails("Subscribe Now (Pro) Button Clicked");
                break;
            }

            case 5: {
                currentSubscriptionTerm = "TEAM_MONTHLY";
                launchPurchaseFlow(teamSkuDetails);
                AppUsageStatisticsUtils.recordEventWithUserDetails("Subscribe Now (Team) Button Clicked");
                break;
            }
        }
    }

    /**
     * Details are null when billing is unavailable or the store does not sell the plan; the
     * purchase then fails at once.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {
        // Calls the failure handler directly, which records the term's failure event with response
        // code 0.
        if (skuDetails == null) {
            onPurchaseFailed(null, null);
        } else {
            purchaseHelper.launchPurchaseFlow(skuDetails.getSku(), skuDetails.getType());
        }
    }

    /**
     * Manual selection, so the subclass's onTabSelected runs before the business tab is forced
     * back to its summary.
     */
    @Override
    public void onLearnAboutBusinessPlanClicked() {
        selectTab(TAB_BUSINESS, true);
        setScreenState(BUSINESS_SCREEN_STATE_SUMMARY);
        AppUsageStatisticsUtils.recordEventWithUserDetails("Learn About Business Accounts Clicked");
    }

    /**
     * The index is set before the tour is populated, because populateTour uses it for the
     * subscribe button.
     */
    @Override
    public void onLearnAboutTeamPlanClicked() {
        selectedBusinessPlanIndex = 1;
        setScreenState(BUSINESS_SCREEN_STATE_TOUR);
        populateTour(selectedBusinessPlanIndex);
        AppUsageStatisticsUtils.recordEventWithUserDetails("Learn About Team Account Button Clicked");
    }

    @Override
    public void onLearnAboutEnterprisePlanClicked() {
        selectedBusinessPlanIndex = 3;
        setScreenState(BUSINESS_SCREEN_STATE_TOUR);
        populateTour(selectedBusinessPlanIndex);
        AppUsageStatisticsUtils.recordEventWithUserDetails("Learn About Enterprise Button Clicked");
    }

    @Override
    public void onContactUsClicked() {
        openWebPage("http://company.example/contact.php");
        AppUsageStatisticsUtils.recordEventWithUserDetails("Contact Us Button Clicked");
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Each SKU is looked up on its own, and any lookup that returns nothing leaves that field
     * null.
     */
    private void initializeSkuDetailsList() {
        mobileMonthlySkuDetails = getSkuDetails("sub_monthly_10");
        mobileYearlySkuDetails = getSkuDetails("sub_yearly_80");
        proSkuDetails = getSkuDetails("sub_pro_99");
        teamSkuDetails = getSkuDetails("sub_team");
    }

    /**
     * Wraps the single id in a list for the helper and returns the first entry. A null or empty
     * result gives null.
     */
    private SkuDetails getSkuDetails(String subscriptionId) {
        ArrayList<String> idArray = new ArrayList<>();
        idArray.add(subscriptionId);
        List<SkuDetails> skuDetailsList = purchaseHelper.getSkuDetails(idArray);

        return skuDetailsList != null && !skuDetailsList.isEmpty() ? skuDetailsList.get(0) : null;
    }

    /**
     * Request code 16 matches checkGetAccountPermission. The permission is checked again instead
     * of reading grantResults, and if it is still missing the screen is left: PurchaseActivity is
     * finished, while any other host handles a back press.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 16
                && !checkGetAccountPermission(false) && activity != null) {
            if (activity instanceof PurchaseActivity) {
                activity.finish();
            } else {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Returns the current grant state. A request goes out only when asked for and while the
     * fragment is attached, and its answer comes back in onRequestPermissionsResult.
     */
    public boolean checkGetAccountPermission(boolean shouldRequestPermission) {
        boolean isGetAccountPermitted = true;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            isGetAccountPermitted = false;

            if (shouldRequestPermission && isAdded()) {
                requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS}, 16);
            }
        }

        return isGetAccountPermitted;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down billing with the view. onDestroy calls the same method again.
        destroyPurchaseHelper();
    }

    /**
     * Builds plan ids 0, 1 and 2 in that order. The current-subscription marks are evaluated at
     * call time, so the list is only accurate after status has loaded.
     */
    protected List<SubscriptionPlan> getMobileSubscriptionList() {
        List<SubscriptionPlan> subscriptionPlanList = new ArrayList<>();

        SubscriptionPlan mobileFreeSubscriptionPlan = new SubscriptionPlan(0);
        mobileFreeSubscriptionPlan.setFreePlan(true);
        mobileFreeSubscriptionPlan.setPlanIconDrawableId(R.drawable.mobile_free_icon);
        mobileFreeSubscriptionPlan.setName(getString(R.string.mobile_free));
        mobileFreeSubscriptionPlan.setDescription(getString(R.string.mobile_free_description));
        mobileFreeSubscriptionPlan.setMobileOnly(true);
        mobileFreeSubscriptionPlan.setCurrencyVisible(false);

        SubscriptionPlan mobileUnlimitedMonthlyPlan = new SubscriptionPlan(1);
        mobileUnlimitedMonthlyPlan.setMostPopular(true);
        mobileUnlimitedMonthlyPlan.setPlanIconDrawableId(R.drawable.mobile_unlimited_icon);
        mobileUnlimitedMonthlyPlan.setName(getString(R.string.mobile_unlimited));
        mobileUnlimitedMonthlyPlan.setDescription(getString(R.string.mobile_unlimited_monthly_plan_description));
        mobileUnlimitedMonthlyPlan.setPrice("9.99");
        mobileUnlimitedMonthlyPlan.setSubscriptionPriod(getString(R.string.short_month));
        mobileUnlimitedMonthlyPlan.setMobileOnly(true);
        mobileUnlimitedMonthlyPlan.setCurrentSubscription(isMobileMonthlySubscriptionActive());
        mobileUnlimitedMonthlyPlan.setCurrencyVisible(true);

        SubscriptionPlan mobileUnlimitedYearlyPlan = new SubscriptionPlan(2);
        mobileUnlimitedYearlyPlan.setPlanIconDrawableId(R.drawable.mobile_unlimited_icon);
        mobileUnlimitedYearlyPlan.setName(getString(R.string.mobile_unlimited));
        mobileUnlimitedYearlyPlan.setDescription(getString(R.string.mobile_unlimited_yearly_plan_description));
        mobileUnlimitedYearlyPlan.setPrice("79.99");
        mobileUnlimitedYearlyPlan.setSubscriptionPriod(getString(R.string.short_year));
        mobileUnlimitedYearlyPlan.setMobileOnly(true);
        mobileUnlimitedYearlyPlan.setCurrentSubscription(isMobileYearlySubscriptionActive());
        mobileUnlimitedYearlyPlan.setCurrencyVisible(true);

        subscriptionPlanList.add(mobileFreeSubscriptionPlan);
        subscriptionPlanList.add(mobileUnlimitedMonthlyPlan);
        subscriptionPlanList.add(mobileUnlimitedYearlyPlan);

        return subscriptionPlanList;
    }

    /**
     * Builds plan ids 4, 5, 6 and 7. Only pro and team get a current-subscription mark; business
     * and enterprise show contact-us instead.
     */
    protected List<SubscriptionPlan> getBusinessSubscriptionList() {
        List<SubscriptionPlan> subscriptionPlanList = new ArrayList<>();

        SubscriptionPlan proSubscriptionPlan = new SubscriptionPlan(4);
        proSubscriptionPlan.setPlanIconDrawableId(R.drawable.independent_professional_icon);
        proSubscriptionPlan.setName(getString(R.string.independent_professional));
        proSubscriptionPlan.setDescription(getString(R.string.independent_professional_plan_description));
        proSubscriptionPlan.setPrice("99.99");
        proSubscriptionPlan.setSubscriptionPriod(getString(R.string.short_month));
        proSubscriptionPlan.setMobileOnly(false);
        proSubscriptionPlan.setCurrentSubscription(isProSubscriptionActive());
        proSubscriptionPlan.setCurrencyVisible(true);

        SubscriptionPlan teamSubscriptionPlan = new SubscriptionPlan(5);
        teamSubscriptionPlan.setPlanIconDrawableId(R.drawable.team_icon);
        teamSubscriptionPlan.setMostPopular(true);
        teamSubscriptionPlan.setName(getString(R.string.team));
        teamSubscriptionPlan.setDescription(getString(R.string.team_plan_description));
        teamSubscriptionPlan.setPrice("249.99");
        teamSubscriptionPlan.setSubscriptionPriod(getString(R.string.short_month));
        teamSubscriptionPlan.setMobileOnly(false);
        teamSubscriptionPlan.setCurrentSubscription(isTeamSubscriptionActive());
        teamSubscriptionPlan.setCurrencyVisible(true);

        SubscriptionPlan businessSubscriptionPlan = new SubscriptionPlan(6);
        businessSubscriptionPlan.setPlanIconDrawableId(R.drawable.business_icon);
        businessSubscriptionPlan.setName(getString(R.string.business));
        businessSubscriptionPlan.setDescription(getString(R.string.business_plan_description));
        businessSubscriptionPlan.setPrice("999.99");
        businessSubscriptionPlan.setSubscriptionPriod(getString(R.string.short_month));
        businessSubscriptionPlan.setMobileOnly(false);
        businessSubscriptionPlan.setCurrencyVisible(true);
        businessSubscriptionPlan.setContactUsVisible(true);

        SubscriptionPlan enterpriseSubscriptionPlan = new SubscriptionPlan(7);
        enterpriseSubscriptionPlan.setPlanIconDrawableId(R.drawable.enterprise_icon);
        enterpriseSubscriptionPlan.setName(getString(R.string.enterprise));
        enterpriseSubscriptionPlan.setDescription(getString(R.string.enterprise_plan_description));
        enterpriseSubscriptionPlan.setPrice("25%");
        enterpriseSubscriptionPlan.setSubscriptionPriod(getString(R.string.savings));
        enterpriseSubscriptionPlan.setMobileOnly(false);
        enterpriseSubscriptionPlan.setCurrencyVisible(false);
        enterpriseSubscriptionPlan.setContactUsVisible(true);

        subscriptionPlanList.add(proSubscriptionPlan);
        subscriptionPlanList.add(teamSubscriptionPlan);
        subscriptionPlanList.add(businessSubscriptionPlan);
        subscriptionPlanList.add(enterpriseSubscriptionPlan);

        return subscriptionPlanList;
    }

    /**
     * Captures the four active states at call time; the result does not change if status reloads
     * later.
     */
    protected SubscriptionFeatureDetails createSubscriptionFeatureDetails(int subscriptionId) {
        return new SubscriptionFeatureDetails(subscriptionId, isMobileMonthlySubscriptionActive(),
                isMobileYearlySubscriptionActive(), isProSubscriptionActive(), isTeamSubscriptionActive());
    }

    /**
     * Returns true for every menu item, so all of them are consumed. Only home is acted on, and
     * the result of onActionBarHomePressed is ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomePressed();
        }

        return true;
    }
}
