/*
 * Builds display data for one subscription tier chosen by an integer id: whether it is active, its
 * period title, and two parallel lists of feature texts and enabled flags read from string-array
 * resources. The constructor stores the id first because each initializer switches on it, then
 * sets the active state, the title and the lists in turn. The remaining methods answer questions
 * about the tier by comparing the id with fixed values, with the app's Resources supplying any
 * text.
 */
package com.velteza.routeoptimizer.data;

import android.content.res.Resources;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubscriptionFeatureDetails {

    private boolean isSubscriptionActive;
    private int subscriptionId;
    private int titleStringResourceId;
    /**
     * Runs parallel to featureEnabledStateList: entry i is a feature's text, and the flag at i
     * says whether this tier includes it.
     */
    private List<String> featureDescriptionList;
    private List<Boolean> featureEnabledStateList;

    public SubscriptionFeatureDetails(int subscriptionId, boolean isStripeMonthlyActive,
                                      boolean isStripeYearlyActive, boolean isStripeProActive,
                                      boolean isStripeTeamActive) {
        this.subscriptionId = subscriptionId;
        initializeSubscriptionActiveState(isStripeMonthlyActive, isStripeYearlyActive,
                isStripeProActive, isStripeTeamActive);
        initializeSubscriptionTitle();
        initializeSubscriptionFeatureLists();
    }

    /**
     * Counts the descriptions, which always match the flags in number.
     */
    public int getNumberOfFeatures() {
        return featureDescriptionList.size();
    }

    public boolean isSubscriptionActive() {
        return isSubscriptionActive;
    }

    public boolean isFreeSubscription() {
        return subscriptionId == 0;
    }

    public List<String> getFeatureDescriptionList() {
        return featureDescriptionList;
    }

    public List<Boolean> getFeatureEnabledStateList() {
        return featureEnabledStateList;
    }

    /**
     * Id 2 reads the yearly string, and every other id, including the free one, reads the monthly
     * one.
     */
    public String getSubscriptionPeriodDescription() {

        Resources resources = RouteForMeApplication.getInstance().getResources();

        return subscriptionId == 2 ? resources.getString(R.string.subscription_yearly):
                resources.getString(R.string.subscription_monthly);
    }

    private void initializeSubscriptionFeatureLists() {

        featureDescriptionList = new ArrayList<>();
        featureEnabledStateList = new ArrayList<>();
        RouteForMeApplication appContext = RouteForMeApplication.getInstance();

        // Enabled features come first, disabled ones after them
        List<String> enabledFeaturesList = Arrays.asList(appContext.getResources().
                getStringArray(getEnabledFeaturesArrayId()));
        List<String> disabledFeaturesList = Arrays.asList(appContext.getResources().
                getStringArray(getDisabledFeaturesArrayId()));

        // Builds one flag per feature, true for the first enabledFeaturesList.size() indexes: 3
        // enabled and 2 disabled texts give [true, true, true, false, false], lined up with the
        // descriptions added below in the same order.
        featureEnabledStateList = new ArrayList<>();
        for(int featureEnabledStateIndex=0; featureEnabledStateIndex < enabledFeaturesList.size() +
                disabledFeaturesList.size(); featureEnabledStateIndex++ ) {

            if (featureEnabledStateIndex < enabledFeaturesList.size()) {
                featureEnabledStateList.add(true);
            } else {
                featureEnabledStateList.add(false);
            }
        }

        featureDescriptionList = new ArrayList<>();
        featureDescriptionList.addAll(enabledFeaturesList);
        featureDescriptionList.addAll(disabledFeaturesList);
    }

    /**
     * Makes the same yearly-versus-monthly choice as getSubscriptionPeriodDescription, but keeps
     * it as a resource id.
     */
    private void initializeSubscriptionTitle() {

        titleStringResourceId = subscriptionId == 2 ?
               R.string.subscription_yearly : R.string.subscription_monthly;
    }

    private void initializeSubscriptionActiveState(boolean isStripeMonthlyActive,
                                                   boolean isStripeYearlyActive,
                                                   boolean isStripeProActive,
                                                   boolean isStripeTeamActive) {

        // Only ids 1, 2, 4 and 5 take one of the caller's flags; 0, 3 and every other id,
        // including 6 and 7, are never active here.
        switch (subscriptionId) {
            case 0:
                isSubscriptionActive = false;
                break;
            case 1:
                isSubscriptionActive = isStripeMonthlyActive;
                break;
            case 2:
                isSubscriptionActive = isStripeYearlyActive;
                break;
            case 3:
                isSubscriptionActive = false;
                break;
            case 4:
                isSubscriptionActive = isStripeProActive;
                break;
            case 5:
                isSubscriptionActive = isStripeTeamActive;
                break;
            default:
                isSubscriptionActive = false;
        }
    }

    private int getEnabledFeaturesArrayId() {

        // Ids 1 and 2 share the unlimited arrays, while 3 and any unknown id fall back to the free
        // arrays through this initial value.
        int featureResourceId = R.array.mobile_free_enabled_features;

        switch (subscriptionId) {
            case 0:
                featureResourceId = R.array.mobile_free_enabled_features;
                break;
            case 1:
            case 2:
                featureResourceId = R.array.mobile_unlimited_enabled_features;
                break;
            case 4:
                featureResourceId = R.array.pro_enabled_features;
                break;
            case 5:
                featureResourceId = R.array.team_enabled_features;
                break;
            case 6:
                featureResourceId = R.array.business_enabled_features;
                break;
            case 7:
                featureResourceId = R.array.enterprise_enabled_features;
                break;
        }

        return featureResourceId;
    }

    private int getDisabledFeaturesArrayId() {

        // Mirrors getEnabledFeaturesArrayId, so each tier pairs its own enabled and disabled
        // arrays.
        int featureResourceId = R.array.mobile_free_disabled_features;

        switch (subscriptionId) {
            case 0:
                featureResourceId = R.array.mobile_free_disabled_features;
                break;
            case 1:
            case 2:
                featureResourceId = R.array.mobile_unlimited_disabled_features;
                break;
            case 4:
                featureResourceId = R.array.pro_disabled_features;
                break;
            case 5:
                featureResourceId = R.array.team_disabled_features;
                break;
            case 6:
                featureResourceId = R.array.business_disabled_features;
                break;
            case 7:
                featureResourceId = R.array.enterprise_disabled_features;
                break;
        }

        return featureResourceId;

    }

    /**
     * False only for ids 6 and 7; every other id, unknown ones included, counts as supported.
     */
    public boolean isGooglePlayPurchaseSupportedForSubscription() {
        return !(subscriptionId == 6 || subscriptionId == 7);
    }

    /**
     * Performs the same test as isFreeSubscription.
     */
    public boolean isMobileFreeSubscription() {
        return subscriptionId == 0;
    }

    public String getPriceInDollars() {
        // Holds fixed price strings for ids 1, 2, 4 and 5; any other id returns an empty string,
        // not null.
        String price = "";

        switch (subscriptionId) {
            case 0:
                break;
            case 1:
                price = "9.99";
                break;
            case 2:
                price = "79.99";
                break;
            case 3:
                break;
            case 4:
                price = "99.99";
                break;
            case 5:
                price = "249.99";
                break;
        }

        return price;
    }

    /**
     * Any id other than 2 counts as monthly, including the free tier 0.
     */
    public boolean isMonthlySubscription() {
        return subscriptionId != 2;
    }

    /**
     * Ids 0 to 2 form the mobile group, the same ids that use the free and unlimited feature
     * arrays.
     */
    public boolean isMobileSubscription() {
        return subscriptionId == 0 || subscriptionId == 1 || subscriptionId == 2;
    }

    public boolean isTeamSubscription() {
        return subscriptionId == 5;
    }

    public boolean isProSubscription() { return subscriptionId == 4; }

    public int getSubscriptionId() {
        return subscriptionId;
    }
}
