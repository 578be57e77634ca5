/*
 * Runs the tablet purchase screen, which lays out subscription plans on two tabs, mobile (0) and
 * business (1). Each tab has a scrollable summary and details area and a separate tour panel. When
 * subscription data loads, it fills the current tab's summary cards, every plan's details block,
 * and the restore and cancel-info blocks on both tabs. The other tab's summaries are built the
 * first time onTabSelected reaches it. Tapping a summary card or a quick-tour entry stores the
 * chosen plan index for the current tab, switches that tab to its tour and populates it. initViews
 * must run before data loading, because it caches the scroll views that later steps show and hide.
 */
package com.velteza.routeoptimizer.ui.fragments.purchase;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.SubscriptionPlanDetailsAdapter;
import com.velteza.routeoptimizer.adapters.SubscriptionPlanSummaryAdapter;
import com.velteza.routeoptimizer.constants.SubscriptionPlanConstants;
import com.velteza.routeoptimizer.data.SubscriptionFeatureDetails;
import com.velteza.routeoptimizer.data.SubscriptionPlan;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.ui.listeners.PurchaseSummaryClickListener;
import com.velteza.routeoptimizer.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragmentTablet extends PurchaseFragmentBase implements PurchaseSummaryClickListener {
    /**
     * Summary card ids for the mobile tab, in display order. Index i is bound to element i of the
     * mobile plan list, so that list must hold at least three plans or the get call throws.
     */
    private static final int[] MOBILE_SUBSCRIPTION_PLAN_SUMMARY_LAYOUT_RESOURCE_ID_ARRAY = new int[]{
            R.id.mobile_free_summary_layout,
            R.id.mobile_unlimited_monthly_layout,
            R.id.mobile_unlimited_yearly_layout};

    /**
     * Business summary card ids, paired by index with the business plan list, which must hold at
     * least four plans.
     */
    private static final int[] BUSINESS_SUBSCRIPTION_PLAN_SUMMARY_LAYOUT_RESOURCE_ID_ARRAY = new int[]{
            R.id.pro_summary_layout,
            R.id.team_summary_layout,
            R.id.business_summary_layout,
            R.id.enterprise_summary_layout
    };

    /**
     * Details block ids for the mobile tab. setupPurchaseDetailsViews pairs index i with
     * SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY[i], so this array must be at least as
     * long as that one.
     */
    private static final int[] MOBILE_SUBSCRIPTION_PLAN_DETAILS_LAYOUT_RESOURCE_ID_ARRAY = new int[]{
            R.id.mobile_free_details_layout,
            R.id.mobile_unlimited_monthly_details_layout,
            R.id.mobile_unlimited_yearly_details_layout};

    /**
     * Business details block ids, paired by index with
     * SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY.
     */
    private static final int[] BUSINESS_SUBSCRIPTION_PLAN_DETAILS_LAYOUT_RESOURCE_ID_ARRAY = new int[]{
            R.id.pro_plan_details_layout,
            R.id.team_plan_details_layout,
            R.id.business_plan_details_layout,
            R.id.enterprise_plan_details_layout
    };

    /**
     * Each tab's summary and details content. setScreenState shows it or the tour panel, never
     * both, and onSubscriptionDataLoaded makes both visible.
     */
    private ScrollView mobileTabScrollView;
    private ScrollView businessTabScrollView;

    /**
     * Set once a tab's summary cards are built so that later tab switches skip rebuilding them. A
     * forced refresh rebuilds the current tab even when its flag is set.
     */
    private boolean isSummaryViewSetForMobileTab;
    private boolean isSummaryViewSetForBusinessTab;

    /**
     * Whether each tab's what-is-included panel is open. Both start false (collapsed), and each
     * tap on the header flips the flag.
     */
    private boolean isMobileTabContentExpanded;
    private boolean isBusinessTabContentExpanded;

    /**
     * Returns 0, the summary state, for tab 0, tab 1 and any other id, so finishing a tour returns
     * to the summary on every tab.
     */
    @Override
    protected int getScreenStateAfterFinishingTour(){
        switch (currentTabId){
            case 0:
                return 0;
            case 1:
                return 0;
        }

        return 0;
    }

    @Override
    public void initViews(final View fragmentView) {
        // The lookups below read the tab container layouts, so they run after the base setup.
        super.initViews(fragmentView);
        setupLearnBusinessAccountButton();
        setupScrollViews();
        setupWhatIsIncludedButton();
    }

    private void setupScrollViews() {
        mobileTabScrollView = (ScrollView) mobileTabContentRelativeLayout.findViewById(R.id.mobile_tab_scroll_view);
        businessTabScrollView = (ScrollView) businessTabContentRelativeLayout.findViewById(R.id.business_tab_scroll_view);
    }


    /**
     * Stores the state in the base class's field for the current tab, toggles that tab's views,
     * then refreshes the action bar. A state other than 0 or 1 hides both views, and an unknown
     * tab id changes no views but still refreshes the action bar.
     */
    @Override
    protected void setScreenState(int screenState) {
        // tab 0 = mobile, 1 = business; state 0 = summary, 1 = tour
        switch (currentTabId){
            case 0:
                mobileTabScreenState = screenState;
                mobileTabScrollView.setVisibility(screenState==0 ? View.VISIBLE : View.GONE);
                mobileTourRelativeLayout.setVisibility(screenState==1 ? View.VISIBLE : View.GONE);
                break;
            case 1:
                businessTabScreenState = screenState;
                businessTabScrollView.setVisibility(screenState==0 ? View.VISIBLE : View.GONE);
                businessTourRelativeLayout.setVisibility(screenState==1 ? View.VISIBLE : View.GONE);
                break;
        }

        refreshActionBarState();
    }

    /**
     * Rebuilds the current tab's summaries with forceRefresh so new plan data replaces the old
     * cards. It then rebuilds the details, restore and cancel-info blocks on both tabs.
     */
    @Override
    protected void onSubscriptionDataLoaded() {
        super.onSubscriptionDataLoaded();

        mobileTabScrollView.setVisibility(View.VISIBLE);
        businessTabScrollView.setVisibility(View.VISIBLE);

        setupSummaryViewForTab(currentTabId, true);
        setupPurchaseDetailsViews();
        setupRestoreSubscriptionView();
        setupCancelSubscriptionInfoView();
    }

    @Override
    public void refreshAllScreens() {
        // A full refresh reuses the data-loaded path.
        onSubscriptionDataLoaded();
    }

    @Override
    protected void onTabSelected(int tabId) {
        // Passes no forced refresh, so a tab's summaries are built only on its first visit.
        setupSummaryViewForTab(tabId, false);
    }

    /**
     * Both plan lists are fetched again into the base fields on every call, even when the tab's
     * cards are already built and nothing is redrawn.
     */
    private void setupSummaryViewForTab(final int tabId, boolean forceRefresh) {
        mobileSubscriptionPlanList = getMobileSubscriptionList();
        businessSubscriptionPlanList = getBusinessSubscriptionList();

        // Tab ids other than 0 and 1 build nothing and leave both flags unchanged.
        switch (tabId) {
            case 0:
                if (!isSummaryViewSetForMobileTab || forceRefresh) {
                    setupSummaryViewsForSubscriptionPlanList(mobileSubscriptionPlanList, mobileTabContentRelativeLayout, PurchaseFragmentTablet.MOBILE_SUBSCRIPTION_PLAN_SUMMARY_LAYOUT_RESOURCE_ID_ARRAY);
                    isSummaryViewSetForMobileTab = true;
                }
                break;

            case 1:
                if (!isSummaryViewSetForBusinessTab || forceRefresh) {
                    setupSummaryViewsForSubscriptionPlanList(businessSubscriptionPlanList, businessTabContentRelativeLayout, PurchaseFragmentTablet.BUSINESS_SUBSCRIPTION_PLAN_SUMMARY_LAYOUT_RESOURCE_ID_ARRAY);
                    isSummaryViewSetForBusinessTab = true;
                }
                break;
        }
    }

    /**
     * Binds the layout at summaryLayoutResourceIdArray[i] to plan i, passing the fragment itself
     * for both listener parameters. It collects each card's description view so their line counts
     * can be equalised.
     */
    private void setupSummaryViewsForSubscriptionPlanList(List<SubscriptionPlan> subscriptionPlanList, RelativeLayout containerLayout, int[] summaryLayoutResourceIdArray) {

        List<TextView> descriptionTextViewList = new ArrayList<>();

        for (int i = 0; i < summaryLayoutResourceIdArray.length; i++) {
            SubscriptionPlanSummaryAdapter.SubscriptionPlanSummaryViewHolder subscriptionPlanSummaryViewHolder =
                    new SubscriptionPlanSummaryAdapter.SubscriptionPlanSummaryViewHolder(containerLayout, summaryLayoutResourceIdArray[i], true, this, this);
            subscriptionPlanSummaryViewHolder.fillViewHolder(i, subscriptionPlanList.get(i), null);

            TextView descriptionTextView = subscriptionPlanSummaryViewHolder.getDescriptionTextView();
            descriptionTextViewList.add(descriptionTextView);
        }

        // Runs only after every holder is filled, so each description already holds its final text
        // when line counts are compared.
        TextUtil.makeTextViewsWithUniformLineCount(descriptionTextViewList);
    }

    private void setupLearnBusinessAccountButton() {
        // This button sits in the mobile tab, and a tap switches the screen to the business tab
        // (id 1).
        TextView learnAboutBusinessAccountsButtonTextView = (TextView) mobileTabContentRelativeLayout.findViewById(R.id.learn_about_business_accounts_text_view);
        learnAboutBusinessAccountsButtonTextView.setOnTouchListener(new AlphaTouchListener());

        learnAboutBusinessAccountsButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, true);
            }
        });

        TextUtil.makeTextViewUpperCase(learnAboutBusinessAccountsButtonTextView);
    }

    private void setupWhatIsIncludedButton() {
        // Both tabs reuse the same view ids, so each lookup is scoped to its own tab container to
        // get distinct views.
        final ImageView mobileWhatIsIncludedArrowImageView =
                (ImageView) mobileTabContentRelativeLayout.findViewById(R.id.what_is_included_image_view);
        final ImageView businessWhatIsIncludedArrowImageView =
                (ImageView) businessTabContentRelativeLayout.findViewById(R.id.what_is_included_image_view);

        final LinearLayout mobileWhatIsIncludedLinearLayout =
                (LinearLayout) mobileTabContentRelativeLayout.findViewById(R.id.what_is_included_linear_layout);
        final LinearLayout businessWhatIsIncludedLinearLayout =
                (LinearLayout) businessTabContentRelativeLayout.findViewById(R.id.what_is_included_linear_layout);

        final LinearLayout mobileSubscriptonPlandExpandableLinearLayout =
                (LinearLayout) mobileTabContentRelativeLayout.findViewById(R.id.subscription_plan_details_expandable_linear_layout);
        final LinearLayout businessSubscriptonPlanExpandableLinearLayout =
                (LinearLayout) businessTabContentRelativeLayout.findViewById(R.id.subscription_plan_details_linear_layout);

        // Touch feedback and the expand toggle are attached to the whole header row, not just the
        // arrow.
        mobileWhatIsIncludedLinearLayout.setOnTouchListener(new AlphaTouchListener());
        businessWhatIsIncludedLinearLayout.setOnTouchListener(new AlphaTouchListener());

        mobileWhatIsIncludedLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read before it is flipped. When collapsed (false), the panel is
                // shown and the arrow turned to 180; when expanded, the panel is hidden and the
                // arrow set back to 0.
                mobileSubscriptonPlandExpandableLinearLayout.setVisibility(isMobileTabContentExpanded ? View.GONE : View.VISIBLE);
                rotateImageView(mobileWhatIsIncludedArrowImageView, isMobileTabContentExpanded ? 0 : 180);
                isMobileTabContentExpanded = !isMobileTabContentExpanded;
            }
        });

        businessWhatIsIncludedLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                businessSubscriptonPlanExpandableLinearLayout.setVisibility(isBusinessTabContentExpanded ? View.GONE : View.VISIBLE);
                rotateImageView(businessWhatIsIncludedArrowImageView, isBusinessTabContentExpanded ? 0 : 180);
                isBusinessTabContentExpanded = !isBusinessTabContentExpanded;
            }
        });
    }

    /**
     * Sets an absolute rotation rather than adding to the current one. A new Matrix is built on
     * each call, so 180 followed by 0 returns the arrow to upright.
     */
    private void rotateImageView(ImageView imageView, float degree) {

        Rect imageViewbounds = imageView.getDrawable().getBounds();
        Matrix matrix = new Matrix();

        // MATRIX scale type makes the view draw the drawable through this matrix instead of its
        // own fitting.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Pivots on the drawable's centre using integer halves. For example, bounds of 24x15 give
        // a pivot of (12, 7).
        matrix.postRotate(degree, imageViewbounds.width() / 2, imageViewbounds.height() / 2);

        imageView.setImageMatrix(matrix);
    }

    @Override
    public void onPurchaseSummaryItemCLicked(final int position){
        switch (currentTabId){
            case 0:
                selectedMobilePlanIndex = position;
                setScreenState(1);
                break;
            case 1:
                selectedBusinessPlanIndex = position;
                setScreenState(1);
                break;
        }

        populateTour(position);
    }


    private void setupPurchaseDetailsViews() {
        // Walks the plan-type constants for each tab. The i-th type is bound into the i-th details
        // layout, and i is passed to the holder as its item position.
        for (int i=0; i<SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY.length; i++){
            final int subscriptionType = SubscriptionPlanConstants.MOBILE_SUBSCRIPTION_ARRAY[i];
            final int subscriptionDetailsViewId = PurchaseFragmentTablet.MOBILE_SUBSCRIPTION_PLAN_DETAILS_LAYOUT_RESOURCE_ID_ARRAY[i];

            setupPurchaseDetailsViewForASingleSubscription(subscriptionType, mobileTabContentRelativeLayout, subscriptionDetailsViewId, i);
        }

        for (int i=0; i<SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY.length; i++){
            final int subscriptionType = SubscriptionPlanConstants.BUSINESS_SUBSCRIPTION_ARRAY[i];
            final int subscriptionDetailsViewId = PurchaseFragmentTablet.BUSINESS_SUBSCRIPTION_PLAN_DETAILS_LAYOUT_RESOURCE_ID_ARRAY[i];

            setupPurchaseDetailsViewForASingleSubscription(subscriptionType, businessTabContentRelativeLayout, subscriptionDetailsViewId, i);
        }
    }

    /**
     * Builds feature details for the plan type and binds them into the details layout found inside
     * the given tab's container.
     */
    private void setupPurchaseDetailsViewForASingleSubscription(int subscriptionId, RelativeLayout tabContentRelativeLayout, int subscriptionDetailsViewId, int detailsItemPosition){
        SubscriptionFeatureDetails subscriptionFeatureDetails = createSubscriptionFeatureDetails(subscriptionId);

        LinearLayout detailsViewLinearLayout = (LinearLayout) tabContentRelativeLayout.findViewById(subscriptionDetailsViewId);
        SubscriptionPlanDetailsAdapter.SubscriptionDetailsViewHolder subscriptionDetailsViewHolder =
                new SubscriptionPlanDetailsAdapter.SubscriptionDetailsViewHolder(detailsViewLinearLayout, subscriptionFeatureDetails, this, getContext(), detailsItemPosition);
        subscriptionDetailsViewHolder.fillViewHolder();
    }

    private void setupRestoreSubscriptionView(){
        // Each tab has its own restore block under the same view id, so both are filled.
        setupRestoreSubscriptionViewHolder(mobileTabContentRelativeLayout);
        setupRestoreSubscriptionViewHolder(businessTabContentRelativeLayout);
    }

    private void setupRestoreSubscriptionViewHolder(RelativeLayout tabContentRelativeLayout){
        LinearLayout restoreSubscriptionLinearLayout = (LinearLayout) tabContentRelativeLayout.findViewById(R.id.restore_subscription_layout);
        SubscriptionPlanDetailsAdapter.RestoreSubscriptionViewHolder restoreSubscriptionViewHolder =
                new SubscriptionPlanDetailsAdapter.RestoreSubscriptionViewHolder(restoreSubscriptionLinearLayout, this);
        restoreSubscriptionViewHolder.fillViewHolder();
    }

    /**
     * Shows the cancel notice on the mobile tab when a monthly or yearly mobile subscription is
     * active, and on the business tab when a pro or team subscription is active. Otherwise it is
     * hidden.
     */
    private void setupCancelSubscriptionInfoView(){
        setupCancelSubscriptionInfoViewHolder(mobileTabContentRelativeLayout,
                isMobileMonthlySubscriptionActive() || isMobileYearlySubscriptionActive());
        setupCancelSubscriptionInfoViewHolder(businessTabContentRelativeLayout,
                isProSubscriptionActive() || isTeamSubscriptionActive());
    }

    private void setupCancelSubscriptionInfoViewHolder(RelativeLayout tabContentRelativeLayout, boolean isVisible){
        LinearLayout cancelSubscriptionLinearLayout = (LinearLayout) tabContentRelativeLayout.findViewById(R.id.cancel_subscription_info_layout);
        // Visibility is set before the holder is filled, and the holder is filled even when the
        // layout is hidden.
        cancelSubscriptionLinearLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        SubscriptionPlanDetailsAdapter.CancelSubscriptionInfoViewHolder cancelSubscriptionInfoViewHolder =
                new SubscriptionPlanDetailsAdapter.CancelSubscriptionInfoViewHolder(cancelSubscriptionLinearLayout, this);
        cancelSubscriptionInfoViewHolder.fillViewHolder();
    }

    /**
     * Treats a quick-tour tap like a tap on the summary card at the same position, so both paths
     * select the plan for the current tab and open its tour.
     */
    @Override
    public void onQuickTourClicked(final int detailsItemPosition) {
        onPurchaseSummaryItemCLicked(detailsItemPosition);
    }
}
