/*
 * Drives app startup: after a short delay it either opens the login screen or authenticates with
 * stored credentials, and every server reply then comes back through onOkHandler or onErrorHandler
 * keyed by work ID. After authentication, accounts not on the mobile free plan first fetch their
 * last subscription from the server, which fills wasLastPurchaseMadeOnAndroid and
 * lastPurchaseReceivedFromServer. doesUserHaveActiveSubscription reads that state to report a
 * store subscription, or a cancellation, to the server through purchaseHelper. The notification
 * callbacks then continue with the validation request. purchaseHelper exists only after the
 * permission result for request 16 is granted.
 */
package com.velteza.routeoptimizer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.newrelic.agent.android.NewRelic;
import com.velteza.routeoptimizer.billing.PurchaseHelper;
import com.velteza.routeoptimizer.billing.SubscriptionsStatus;
import com.velteza.routeoptimizer.billing.util.IabResult;
import com.velteza.routeoptimizer.billing.util.Purchase;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.lib.service.requestdata.AuthenticationRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.PurchaseResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.AbstractValidationActivity;
import com.velteza.routeoptimizer.ui.activities.LoginActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.MyLog;

public class SplashScreenActivity extends AbstractValidationActivity implements
        PurchaseHelper.PurchaseStatusListener, PurchaseHelper.NotificationListener {

    /**
     * Milliseconds that goToNextScreen waits before handing over to the superclass, on top of the
     * 500 ms wait in onCreate and the request round trips.
     */
    public static final int SPLASH_SCREEN_DELAY = 1200;

    /**
     * Stays null until onRequestPermissionsResult creates it; while it is null,
     * doesUserHaveActiveSubscription skips every store check and goes straight to validation.
     */
    private PurchaseHelper purchaseHelper;

    /**
     * Set only from a successful WORK_GET_LAST_SUBSCRIPTION reply; it keeps false when that
     * request fails or is skipped for free-plan accounts, so no "expired" cancellation is sent in
     * those cases.
     */
    private boolean wasLastPurchaseMadeOnAndroid;
    /**
     * Fallback purchase for cancellation notices, used only when AccountUtils has no saved last
     * purchase.
     */
    private Purchase lastPurchaseReceivedFromServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasLastPurchaseMadeOnAndroid = false;

        // Runs before the layout is set; startNewRelic swallows any exception, so a monitoring
        // failure never stops startup.
        startNewRelic();

        setContentView(R.layout.splashscreen);

        saveDeviceId();

        Handler handler = new Handler();
        // The choice between login and authentication is made only after 500 ms, so the splash
        // layout is visible first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AccountUtils.isLoggedIn()) {
                    // Finishing after starting login keeps the splash screen out of the back
                    // stack.
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    intent.putExtra("extraStartedFrom", 1);
                    startActivity(intent);
                    finish();
                } else {
                    AuthenticationRequestData authenticationRequestData = new AuthenticationRequestData();
                    // A missing email or password falls back to an empty string and the request is
                    // still sent; an authentication error then leads to the login screen through
                    // onErrorHandler.
                    authenticationRequestData.setEmail(settings.getString("device_email", ""));
                    authenticationRequestData.setPassword(settings.getString("keyUserAccountPassword", ""));
                    MyLog.info(TAG, "WORK_AUTHENTICATION started");
                    // The reply arrives in onOkHandler or onErrorHandler under
                    // WORK_AUTHENTICATION.
                    doWork(WORK_AUTHENTICATION, authenticationRequestData);
                }
            }
        }, 500L);
    }

    @Override
    protected void initGui() {
/* Empty */
    }

    @Override
    protected void initValues() {
/* Empty */
    }

    @Override
    protected void initListeners() {
/* Empty */
    }

    @Override
    public void doesUserHaveActiveSubscription(SubscriptionsStatus subscriptionStatus) {
        if (null != purchaseHelper) {
            boolean hasTeamSubscription = subscriptionStatus.hasTeam();
            boolean hasProfessionalSubscription = subscriptionStatus.hasPro();
            boolean hasYearlySubscription = subscriptionStatus.hasYearly();
            boolean hasMonthlySubscription = subscriptionStatus.hasMonthly();
            boolean hasYearlyNewSubscription = subscriptionStatus.hasYearlyNew();
            boolean hasMonthlyNewSubscription = subscriptionStatus.hasMonthlyNew();
            boolean hasDoubledMonthlySubscription = subscriptionStatus.hasMonthlyDoubled();
            boolean hasDoubledYearlySubscription = subscriptionStatus.hasYearlyDoubled();

            Purchase teamSubscriptionPurchase = subscriptionStatus.getTeamSubscriptionPurchase();
            Purchase professionalSubscriptionPurchase = subscriptionStatus.getProSubscriptionPurchase();
            Purchase yearlySubscriptionPurchase = subscriptionStatus.getYearlySubscriptionPurchase();
            Purchase monthlySubscriptionPurchase = subscriptionStatus.getMonthlySubscriptionPurchase();
            Purchase yearlyNewSubscriptionPurchase = subscriptionStatus.getNewYearlySubscription();
            Purchase monthlyNewSubscriptionPurchase = subscriptionStatus.getNewMonthlySubscription();
            Purchase doubledMonthlySubscriptionPurchase = subscriptionStatus.getDoubledMonthlySubscription();
            Purchase doubledYearlySubscriptionPurchase = subscriptionStatus.getDoubledYearlySubscription();

            // A sent notification continues with the validation request in its callbacks
            if (hasTeamSubscription && (null != teamSubscriptionPurchase)
                    && !AccountUtils.hasBusinessOrEnterprisePlan()) {
                // The status and routes count are written locally before the notification is sent,
                // so they are in place even if the notification fails.
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(teamSubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, teamSubscriptionPurchase,
                        "TEAM_MONTHLY");
                return;
            } else if (hasProfessionalSubscription && (null != professionalSubscriptionPurchase)
                        && !AccountUtils.hasMultiUserPlan()) {
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(professionalSubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, professionalSubscriptionPurchase,
                        "PROFESSIONAL_MONTHLY");
                return;
            } else if (hasYearlySubscription && (null != yearlySubscriptionPurchase)) {
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(yearlySubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, yearlySubscriptionPurchase,
                        "ANDROID_YEARLY");
                return;
            } else if (hasYearlyNewSubscription && (null != yearlyNewSubscriptionPurchase)) {
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(yearlyNewSubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, yearlyNewSubscriptionPurchase,
                        "ANDROID_YEARLY");
                return;
            } else if (hasDoubledYearlySubscription
                    && (null != doubledYearlySubscriptionPurchase)) {
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(doubledYearlySubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, doubledYearlySubscriptionPurchase,
                        "ANDROID_YEARLY");
                return;
            } else if (hasMonthlySubscription && (null != monthlySubscriptionPurchase)) {
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(monthlySubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, monthlySubscriptionPurchase,
                        "ANDROID_MONTHLY");
                return;
            } else if (hasMonthlyNewSubscription && (null != monthlyNewSubscriptionPurchase)) {
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(monthlyNewSubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, monthlyNewSubscriptionPurchase,
                        "ANDROID_MONTHLY");
                return;
            } else if (hasDoubledMonthlySubscription && (null != doubledMonthlySubscriptionPurchase)) {
                updatePurchaseStatusAndRoutesCount();
                AccountUtils.saveLastPurchase(doubledMonthlySubscriptionPurchase);
                purchaseHelper.sendServerNotification(this, doubledMonthlySubscriptionPurchase,
                        "ANDROID_MONTHLY");
                return;
            } else if (!hasTeamSubscription && !hasProfessionalSubscription
                    && !hasYearlySubscription && !hasMonthlySubscription
                    && !hasMonthlyNewSubscription && !hasYearlyNewSubscription
                    && !hasDoubledMonthlySubscription && !hasDoubledYearlySubscription
                    && wasLastPurchaseMadeOnAndroid) {
                Purchase lastPurchase = AccountUtils.getLastPurchase();

                if (null != lastPurchase) {
                    Log.d(TAG, "Send cancel subscription");
                    purchaseHelper.sendServerNotification(this, lastPurchase,
                            "CANCELLED");
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Expired Subscription Cancelled");
                    return;
                } else if (null != lastPurchaseReceivedFromServer) {
                    Log.d(TAG, "Send cancel subscription");
                    purchaseHelper.sendServerNotification(this, lastPurchaseReceivedFromServer,
                            "CANCELLED");
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Expired Subscription Cancelled");
                    return;
                }
            }

            // The account holds the yearly mobile unlimited plan but the store has none of the
            // three yearly subscriptions, so a cancellation is sent. Without any purchase to send,
            // only an event is recorded and control continues to the monthly check.
            if (AccountUtils.hasMobileUnlimitedYearlyPlan() && !hasYearlySubscription
                    && !hasYearlyNewSubscription && !hasDoubledYearlySubscription) {
                Purchase lastPurchase = AccountUtils.getLastPurchase();

                if (null != lastPurchase) {
                    Log.d(TAG, "Send cancel subscription");
                    purchaseHelper.sendServerNotification(this, lastPurchase,
                            "CANCELLED");
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Incorrect Mobile Yearly Subscription Cancelled");
                    return;
                } else if (null != lastPurchaseReceivedFromServer) {
                    Log.d(TAG, "Send cancel subscription");
                    purchaseHelper.sendServerNotification(this, lastPurchaseReceivedFromServer,
                            "CANCELLED");
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Incorrect Mobile Yearly Subscription Cancelled");
                    return;
                } else {
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Incorrect Unsaved Mobile Yearly Subscription");
                }
            }
            // This is the monthly counterpart of the yearly mismatch check; with no purchase to
            // cancel, it records an event and falls through to validation.
            if (AccountUtils.hasMobileUnlimitedMonthlyPlan() && !hasMonthlySubscription
                    && !hasMonthlyNewSubscription && !hasDoubledMonthlySubscription) {
                Purchase lastPurchase = AccountUtils.getLastPurchase();

                if (null != lastPurchase) {
                    Log.d(TAG, "Send cancel subscription");
                    purchaseHelper.sendServerNotification(this, lastPurchase,
                            "CANCELLED");
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Incorrect Mobile Monthly Subscription Cancelled");
                    return;
                } else if (null != lastPurchaseReceivedFromServer) {
                    Log.d(TAG, "Send cancel subscription");
                    purchaseHelper.sendServerNotification(this, lastPurchaseReceivedFromServer,
                            "CANCELLED");
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Incorrect Mobile Monthly Subscription Cancelled");
                    return;
                } else {
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Incorrect Unsaved Mobile Monthly Subscription");
                }
            }
        }

        // Reached when purchaseHelper is null or when no branch sent a notification; no callback
        // will arrive in those cases, so validation is started here.
        sendValidationRequest(false);
    }

    /**
     * Shared by all eight reporting branches; it always writes the same two values whichever
     * subscription matched.
     */
    private void updatePurchaseStatusAndRoutesCount() {
        AccountUtils.setPurchaseStatus(3);
        AccountUtils.setUsersRoutesCount(9999);
    }

    @Override
    public void onPurchaseFinished(Purchase purchase) {
/* Empty */
    }

    @Override
    public void onPurchaseFailed(Purchase purchase, IabResult result) {
/* Empty */
    }

    @Override
    public void onNotificationSuccess() {
        // A successful notification continues startup with validation.
        sendValidationRequest(false);
    }

    @Override
    public void onNotificationError() {
        // Validation is also sent after a failed notification, so a notification error never
        // blocks startup.
        sendValidationRequest(false);
    }

    /**
     * Scans the whole array and returns true if userType appears anywhere in it; an empty array
     * gives false, and duplicate entries change nothing.
     */
    private boolean isUserSubscriptionNeedToCheck(int userType) {
        boolean result = false;

        for (int i = 0; i < RMConstants.ACCOUNT_TYPES_FOR_CHECKING.length; i++) {
            if (RMConstants.ACCOUNT_TYPES_FOR_CHECKING[i] == userType) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onOkHandler(ServerResponse response) {
        // Free-plan accounts skip the last-subscription request and go straight to validation; all
        // other accounts fetch it first.
        if (response.getWorkID() == WORK_AUTHENTICATION) {
            Log.i(TAG, "WORK_AUTHENTICATION finished");

            if (AccountUtils.hasMobileFreePlan()) {
                handleValidationAndPurchaseCheck();
            } else {
                sendGetLastSubscriptionRequest();
            }
        } else if (response.getWorkID() == Work.WORK_PURCHASE_NOTIFICATION) {
            onNotificationSuccess();
        } else if (response.getWorkID() == Work.WORK_GET_LAST_SUBSCRIPTION) {
            // The cast relies on this work ID always carrying PurchaseResponseData.
            PurchaseResponseData purchaseResponseData = (PurchaseResponseData) response.getData();
            wasLastPurchaseMadeOnAndroid = purchaseResponseData.wasPurchaseMadeOnAndroid();
            // Both fields are set before handleValidationAndPurchaseCheck so that later purchase
            // callbacks can read them.
            lastPurchaseReceivedFromServer = purchaseResponseData.toPurchase();

            handleValidationAndPurchaseCheck();
        } else {
            super.onOkHandler(response);
        }
    }

    /**
     * Entered after authentication for free-plan accounts, and after the last-subscription request
     * whether it succeeded or failed; it always ends by sending the validation request.
     */
    private void handleValidationAndPurchaseCheck() {
        int userType = AccountUtils.getUserType();

        if (isUserSubscriptionNeedToCheck(userType) && AccountUtils.isPrimaryAccount()) {
        }

        Log.i(TAG, "WORK_VALIDATION started");
        sendValidationRequest(false);
    }

    @Override
    public void onNoInetHandler(AbstractServerResponse response) {
        super.onNoInetHandler(response);

        // Without a connection, a logged-in user still moves on to the next screen after the
        // delay; a logged-out user stays on whatever the superclass handling shows.
        if (AccountUtils.isLoggedIn()) {
            goToNextScreen();
        }
    }

    @Override
    public void onErrorHandler(AbstractServerResponse response) {
        // Failures of validation, device licence verification or authentication all end on the
        // login screen, and the splash is finished.
        if ((response.getWorkID() == Work.WORK_VALIDATION) || (response.getWorkID() == Work.WORK_VERIFY_DEVICE_LICENSE)
                || (response.getWorkID() == WORK_AUTHENTICATION)) {
            super.onErrorHandler(response);

            Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
            intent.putExtra("extraStartedFrom", 1);
            startActivity(intent);
            finish();
        } else if (response.getWorkID() == Work.WORK_PURCHASE_NOTIFICATION) {
            onNotificationError();
        } else if (response.getWorkID() == Work.WORK_GET_LAST_SUBSCRIPTION) {
            // On failure startup continues without server purchase data, so the two purchase
            // fields keep their defaults.
            handleValidationAndPurchaseCheck();
        } else {
            super.onErrorHandler(response);
        }
    }

    private void startNewRelic() {
        try {
            // The token comes from a string resource; any exception from reading it or starting
            // the agent is ignored.
            String token = getString(R.string.new_relic_token);
            NewRelic.withApplicationToken(
                    token
            ).start(this.getApplication());
        } catch (Exception e) {
            /* Empty */
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 16 is handled here. A refusal finishes the activity; a grant creates
        // purchaseHelper with this activity as both the status and the notification listener.
        if (requestCode == 16) {
            if (!checkGetAccountPermission(false)) {
                finish();
            } else {
                purchaseHelper = new PurchaseHelper(this, this);
            }
        }
    }

    @Override
    protected void goToNextScreen() {
        // Delays the superclass transition by SPLASH_SCREEN_DELAY so the splash stays visible for
        // a moment before the next screen opens.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity.super.goToNextScreen();
            }
        }, SPLASH_SCREEN_DELAY);
    }

    public void sendGetLastSubscriptionRequest() {
        // Sends no request data; the reply is handled under WORK_GET_LAST_SUBSCRIPTION in
        // onOkHandler or onErrorHandler, and both paths lead to validation.
        doWork(Work.WORK_GET_LAST_SUBSCRIPTION, null, false);
    }
}
