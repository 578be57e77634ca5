/*
 * Phone layout of the purchase screen, with a mobile tab and a business tab that each hold a plan
 * summary list, a tour layout and a plan details list. initViews finds the four lists inside the
 * tab layouts and gives each its own vertical layout manager; onSubscriptionDataLoaded and
 * refreshAllScreens then fill them with adapters. Tapping a summary row stores that plan's index,
 * moves the tab to the tour state and loads the plan's features into the details list.
 * setScreenState and the details fill act on currentTabId, and only one of the three views in a
 * tab is shown at a time.
 */
package com.velteza.routeoptimizer.ui.fragments.purchase;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.SubscriptionPlanDetailsAdapter;
import com.velteza.routeoptimizer.adapters.SubscriptionPlanSummaryAdapter;
import com.velteza.routeoptimizer.constants.SubscriptionPlanConstants;
import com.velteza.routeoptimizer.data.SubscriptionFeatureDetails;
import com.velteza.routeoptimizer.ui.listeners.PurchaseSummaryClickListener;

public class PurchaseFragmentPhone extends PurchaseFragmentBase {

    private RecyclerView mobilePlansSummaryRecyclerView;
    private RecyclerView businessPlansSummaryRecyclerView;
    private RecyclerView selectedMobilePlanDetailsRecyclerView;
    private RecyclerView selectedBusinessPlanDetailsRecyclerView;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // The lookups below search inside mobileTabContentRelativeLayout and
        // businessTabContentRelativeLayout, so both must be set by the time super.initViews
        // returns.
        setupSummmaryListRecycleViews();
        setupPlanDetailsRecycleViews();

    }

    private void setupSummmaryListRecycleViews() {

        mobilePlansSummaryRecyclerView = (RecyclerView) mobileTabContentRelativeLayout.findViewById(R.id.mobile_plans_summary_recycle_view);
        businessPlansSummaryRecyclerView = (RecyclerView) businessTabContentRelativeLayout.findViewById(R.id.business_plans_summary_recycler_view);

        // Fixed size tells RecyclerView that adapter changes won't resize it, so it can skip full
        // layout passes.
        mobilePlansSummaryRecyclerView.setHasFixedSize(true);
        businessPlansSummaryRecyclerView.setHasFixedSize(true);

        mobilePlansSummaryRecyclerView.setLayoutManager(createRecylceViewLayoutManager());
        businessPlansSummaryRecyclerView.setLayoutManager(createRecylceViewLayoutManager());
    }

    private void setupPlanDetailsRecycleViews() {
        selectedMobilePlanDetailsRecyclerView = (RecyclerView) mobileTabContentRelativeLayout.findViewById(R.id.selected_mobile_plan_details_recycler_view);
        selectedBusinessPlanDetailsRecyclerView = (RecyclerView) businessTabContentRelativeLayout.findViewById(R.id.selected_business_plan_details_recycler_view);

        selectedMobilePlanDetailsRecyclerView.setHasFixedSize(true);
        selectedBusinessPlanDetailsRecyclerView.setHasFixedSize(true);

        selectedMobilePlanDetailsRecyclerView.setLayoutManager(createRecylceViewLayoutManager());
        selectedBusinessPlanDetailsRecyclerView.setLayoutManager(createRecylceViewLayoutManager());
    }

    /**
     * A new manager per call is needed because a LayoutManager can be attached to only one
     * RecyclerView at a time.
     */
    private LinearLayoutManager createRecylceViewLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    /**
     * Both plan lists are reloaded and both adapters replaced on each call. Each listener maps the
     * tapped position to a plan id through its constants array, so position n must be the same
     * plan in the list and in the array. Example: tapping mobile row 2 stores 2 in
     * selectedMobilePlanIndex, shows the tour, calls populateTour(2) and fills details for
     * MOBILE_SUBSCRIPTION_ARRAY[2].
     */
    private void populateSummaryRecycleViews() {

        mobileSubscriptionPlanList = getMobileSubscriptionList();
        businessSubscriptionPlanList = getBusinessSubscriptionList();

        SubscriptionPlanSummaryAdapter mobileSubscriptionPlanSummaryAdapter = new SubscriptionPlanSummaryAdapter(mobileSubscriptionPlanList,
                new PurchaseSummaryClickListener() {
                    @Override
                    public void onPurchaseSummaryItemCLicked(int position) {
                        selectedMobilePlanIndex = position;
                        // setScreenState and the details fill use currentTabId, not the tab whose
                        // adapter was tapped.
                        setScreenState(1);
                        populateTour(position);
                        populateSelectedSubscriptionPlanRecyclerView(SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY[position]);
                    }
                });

        SubscriptionPlanSummaryAdapter businessSubscriptionPlanSummaryAdapter = new SubscriptionPlanSummaryAdapter(businessSubscriptionPlanList,
                new PurchaseSummaryClickListener() {
                    @Override
                    public void onPurchaseSummaryItemCLicked(int position) {
                        selectedBusinessPlanIndex = position;
                        setScreenState(1);
                        populateTour(position);
                        populateSelectedSubscriptionPlanRecyclerView(SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[position]);
                    }
                });

        mobilePlansSummaryRecyclerView.setAdapter(mobileSubscriptionPlanSummaryAdapter);
        businessPlansSummaryRecyclerView.setAdapter(businessSubscriptionPlanSummaryAdapter);
    }

    /**
     * Builds the feature details for the id and puts a new adapter, with this fragment passed in,
     * on the current tab's details list; a currentTabId other than 0 or 1 changes nothing.
     */
    private void populateSelectedSubscriptionPlanRecyclerView(int subscriptionId) {

        SubscriptionFeatureDetails subscriptionFeatureDetails = createSubscriptionFeatureDetails(subscriptionId);

        switch (currentTabId) {
            case 0: {

                SubscriptionPlanDetailsAdapter mobileSubscriptionPlanDetailsAdapter = new SubscriptionPlanDetailsAdapter(getContext(),
                        subscriptionFeatureDetails, this);

                selectedMobilePlanDetailsRecyclerView.setAdapter(mobileSubscriptionPlanDetailsAdapter);
            }
            break;
            case 1: {

                SubscriptionPlanDetailsAdapter businessSubscriptionPlanDetailsAdapter = new SubscriptionPlanDetailsAdapter(getContext(),
                        subscriptionFeatureDetails, this);
                selectedBusinessPlanDetailsRecyclerView.setAdapter(businessSubscriptionPlanDetailsAdapter);
            }
            break;
        }
    }

    // screen states: 0 = plan summary, 1 = tour, 2 = plan details
    @Override
    public void setScreenState(int screenState) {
        // The state is stored per tab, so switching tabs keeps each tab's position. Exactly one of
        // the three views is shown for states 0 to 2; any other value, such as 3, hides all three.
        switch (currentTabId) {
            case 0: {
                mobileTabScreenState = screenState;
                mobilePlansSummaryRecyclerView.setVisibility(screenState == 0 ? View.VISIBLE : View.GONE);
                mobileTourRelativeLayout.setVisibility(screenState == 1 ? View.VISIBLE : View.GONE);
                selectedMobilePlanDetailsRecyclerView.setVisibility(screenState == 2 ? View.VISIBLE : View.GONE);
            }
            break;
            case 1: {
                businessTabScreenState = screenState;
                businessPlansSummaryRecyclerView.setVisibility(screenState == 0 ? View.VISIBLE : View.GONE);
                businessTourRelativeLayout.setVisibility(screenState == 1 ? View.VISIBLE : View.GONE);
                selectedBusinessPlanDetailsRecyclerView.setVisibility(screenState == 2 ? View.VISIBLE : View.GONE);
            }
            break;
        }

        // Runs after the visibility change, whichever tab was updated.
        refreshActionBarState();
    }

    @Override
    protected void onSubscriptionDataLoaded() {
        // When the fragment is not attached, getContext returns null and its views are not on
        // screen, so the whole update, including super's handling, is skipped.
        if (isAdded()) {
            super.onSubscriptionDataLoaded();
            populateSummaryRecycleViews();
            populateFeatureListViews();
        }
    }

    @Override
    public void onLearnAboutTeamPlanClicked() {
        super.onLearnAboutTeamPlanClicked();

        // After the base handling, the details list on the current tab is refilled for the stored
        // business plan index.
        populateSelectedSubscriptionPlanRecyclerView(SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[selectedBusinessPlanIndex]);
    }

    @Override
    public void onLearnAboutEnterprisePlanClicked() {
        super.onLearnAboutEnterprisePlanClicked();

        populateSelectedSubscriptionPlanRecyclerView(SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[selectedBusinessPlanIndex]);
    }

    @Override
    public void onQuickTourClicked(int detailsItemPosition) {
        // not used
    }

    /**
     * Both summary lists are rebuilt, but only the current tab's details list is refilled.
     */
    @Override
    public void refreshAllScreens() {
        populateSummaryRecycleViews();
        populateFeatureListViews();
    }

    /**
     * Refills from the stored index rather than from a new tap, so the details follow the last
     * plan chosen in that tab.
     */
    private void populateFeatureListViews() {
        switch (currentTabId) {
            case 0: {
                populateSelectedSubscriptionPlanRecyclerView(SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY[selectedMobilePlanIndex]);
            }
            break;
            case 1: {
                populateSelectedSubscriptionPlanRecyclerView(SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[selectedBusinessPlanIndex]);
            }
            break;
        }
    }

    @Override
    protected int getScreenStateAfterFinishingTour() {
        // On the handset, finishing the tour leads to state 2, the plan details list.
        return 2;
    }

    /**
     * Tab changes need no handling here because setScreenState and the details fill read
     * currentTabId directly.
     */
    @Override
    protected void onTabSelected(int tabId) {
        // not used for handset
    }
}
