/*
 * Shows a subscription plan screen as a list of up to three cards: the plan's features and
 * actions, a restore card and a cancel card. The adapter sizes the list from a shared
 * SubscriptionFeatureDetails object and uses each row's position directly as its view type.
 * onCreateViewHolder and onBindViewHolder therefore pick the same holder class from the same
 * number. Each holder fills its views from that shared object only when bound, and sends every
 * button tap to the single PurchaseDetailsClickListener given to the adapter.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.SubscriptionFeatureDetails;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.ui.listeners.PurchaseDetailsClickListener;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.TextUtil;

import java.util.List;

public class SubscriptionPlanDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These three constants are both view types and fixed row positions, because getItemViewType
     * returns the position unchanged; feature list is row 0, restore is row 1, cancel is row 2.
     */
    private static final int VIEW_TYPE_FEATURE_LIST = 0;
    private static final int VIEW_TYPE_RESTORE_SUBSCRIPTION = 1;
    private static final int VIEW_TYPE_CANCEL_SUBSCRIPTION = 2;

    /**
     * This object is passed by reference to the feature holder and read again on every bind and
     * click, so its current state decides row count, visibility and texts.
     */
    private SubscriptionFeatureDetails mSubscriptionFeatureDetails;
    /**
     * Kept for the feature holder's own inflater and string lookups; row layouts themselves are
     * inflated with the parent's context in onCreateViewHolder.
     */
    private Context mContext;
    private PurchaseDetailsClickListener mPurchaseDetailsClickListener;

    public SubscriptionPlanDetailsAdapter(Context context, SubscriptionFeatureDetails subscriptionFeatureDetails,
                                          PurchaseDetailsClickListener purchaseDetailsClickListener) {
        mSubscriptionFeatureDetails = subscriptionFeatureDetails;
        mContext = context;
        mPurchaseDetailsClickListener = purchaseDetailsClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than 0 to 2; getItemCount never exceeds 3, so only
        // those types reach here.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_FEATURE_LIST:
                // Inflated with attachToRoot false because RecyclerView attaches the row itself;
                // the parent is still passed so the card's layout params resolve against it.
                view = layoutInflater.inflate(R.layout.purchase_details_card_view, parent, false);
                viewHolder = new SubscriptionDetailsViewHolder(view, mSubscriptionFeatureDetails,
                                                                     mPurchaseDetailsClickListener, mContext);
                break;

            case VIEW_TYPE_RESTORE_SUBSCRIPTION:
                view = layoutInflater.inflate(R.layout.purchase_restore_subscription_card_view, parent, false);
                viewHolder = new RestoreSubscriptionViewHolder(view, mPurchaseDetailsClickListener);
                break;

            case VIEW_TYPE_CANCEL_SUBSCRIPTION:
                view = layoutInflater.inflate(R.layout.purchase_cancel_subscription_card_view, parent, false);
                viewHolder = new CancelSubscriptionInfoViewHolder(view, mPurchaseDetailsClickListener);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on position rather than holder.getItemViewType(); this works only because
        // position and view type are equal, so each cast matches the holder created for that row.
        switch (position) {
            case VIEW_TYPE_FEATURE_LIST:
                SubscriptionDetailsViewHolder subscriptionDetailsViewHolder = (SubscriptionDetailsViewHolder)holder;
                subscriptionDetailsViewHolder.fillViewHolder();
                break;

            case VIEW_TYPE_RESTORE_SUBSCRIPTION:
                RestoreSubscriptionViewHolder restoreSubscriptionViewHolder = (RestoreSubscriptionViewHolder)holder;
                restoreSubscriptionViewHolder.fillViewHolder();
                break;

            case VIEW_TYPE_CANCEL_SUBSCRIPTION:
                CancelSubscriptionInfoViewHolder cancelSubscriptionInfoViewHolder = (CancelSubscriptionInfoViewHolder)holder;
                cancelSubscriptionInfoViewHolder.fillViewHolder();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Identity mapping: row 1 always gets view type 1, for example. Reordering or inserting
        // rows needs a real mapping here and in onBindViewHolder together.
        return position;
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the feature card that every plan shows. Free plan: 1 row. Paid but
        // inactive: 2 rows (features, restore). Paid and active: 3 rows (features, restore,
        // cancel). An active free plan still yields 1, since the active check sits inside the
        // non-free branch.
        int itemCount = 1;

        if (mSubscriptionFeatureDetails.isFreeSubscription() == false) {

            itemCount++;

            if (mSubscriptionFeatureDetails.isSubscriptionActive() == true) {
                itemCount++;
            }
        }

        return itemCount;
    }

    /**
     * View holders
     */

    public static class SubscriptionDetailsViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private LayoutInflater layoutInflater;
        private TextView titleTextView;
        private LinearLayout featureListLinearLayout;
        private TextView currentSubscriptionTextView;
        private TextView contactUsTextView;
        private TextView subscribeForTextView;
        private TextView learnAboutBusinessAccountsTextView;
        private TextView learnAboutTeamPlanTextView;
        private TextView learnAboutEnterprisePlanTextView;
        private TextView learnAboutEnterpriseOrTextView;
        private TextView learnAboutBusinessAccountsOrTextView;
        private TextView learnAboutTeamPlanOrTextView;
        private TextView quickTourTextView;
        /**
         * Only set by the five-argument constructor; the adapter uses the four-argument one, so
         * for holders it creates this stays 0 and the quick tour click reports 0.
         */
        private int subscriptionDetailsItemPosition;

        private PurchaseDetailsClickListener purchaseDetailsClickListener;
        private SubscriptionFeatureDetails subscriptionFeatureDetails;

        public SubscriptionDetailsViewHolder(View itemView, SubscriptionFeatureDetails subscriptionFeatureDetails,
                                             PurchaseDetailsClickListener purchaseDetailsClickListener, Context context) {
            super(itemView);

            this.subscriptionFeatureDetails = subscriptionFeatureDetails;
            this.purchaseDetailsClickListener = purchaseDetailsClickListener;
            this.context = context;

            // Built from the context passed in, not the item view's, and reused for each feature
            // row inflated on bind.
            layoutInflater = LayoutInflater.from(context);
            titleTextView = (TextView)itemView.findViewById(R.id.purchase_details_title);
            featureListLinearLayout = (LinearLayout)itemView.findViewById(R.id.subscription_feature_list_linear_layout);
            currentSubscriptionTextView = (TextView)itemView.findViewById(R.id.current_subscription_text_view);
            contactUsTextView = (TextView)itemView.findViewById(R.id.contact_us_text_view);
            subscribeForTextView = (TextView)itemView.findViewById(R.id.subscribe_for_text_view);
            learnAboutBusinessAccountsTextView = (TextView)itemView.findViewById(R.id.learn_about_business_accounts_text_view);
            learnAboutTeamPlanTextView = (TextView)itemView.findViewById(R.id.learn_about_team_text_view);
            learnAboutEnterprisePlanTextView = (TextView)itemView.findViewById(R.id.learn_about_enterprise_text_view);
            learnAboutEnterpriseOrTextView = (TextView)itemView.findViewById(R.id.learn__about_enterprise_or_text_view);
            learnAboutBusinessAccountsOrTextView = (TextView)itemView.findViewById(R.id.learn_about_business_accounts_or_text_view);
            learnAboutTeamPlanOrTextView = (TextView)itemView.findViewById(R.id.learn_about_team_or_text_view);
            quickTourTextView = (TextView)itemView.findViewById(R.id.quick_tour_button_text_view);
        }

        public SubscriptionDetailsViewHolder(View itemView, SubscriptionFeatureDetails subscriptionFeatureDetails,
                                             PurchaseDetailsClickListener purchaseDetailsClickListener, Context context,
                                             int itemPosition) {
            this(itemView, subscriptionFeatureDetails, purchaseDetailsClickListener, context);

            subscriptionDetailsItemPosition = itemPosition;
        }

        /**
         * Each step reads the shared details object at bind time, so a rebind after the details
         * change refreshes title, features and buttons together.
         */
        public void fillViewHolder() {
            setPlanDetailsTitle();
            populateFeatureListLinearLayout();
            setupSubscriptionPlanButtons();
        }

        private void setPlanDetailsTitle() {
            // The title only distinguishes monthly from yearly; any plan that is not monthly shows
            // the yearly title.
            titleTextView.setText(subscriptionFeatureDetails.isMonthlySubscription() ? R.string.purchase_monthly_title :
                                                                                       R.string.purchase_yearly_title);
            TextUtil.makeTextViewUpperCase(titleTextView);
        }

        private void populateFeatureListLinearLayout() {

            List<String> descriptionList = subscriptionFeatureDetails.getFeatureDescriptionList();
            List<Boolean> enabledStateList = subscriptionFeatureDetails.getFeatureEnabledStateList();
            // The loop trusts this count, so both lists must hold at least this many entries or
            // get() throws IndexOutOfBoundsException. A null entry in the Boolean list would throw
            // on unboxing.
            int numberOfFeatures = subscriptionFeatureDetails.getNumberOfFeatures();

            // One params object is reused for every row. It is needed because the rows are
            // inflated without a parent, so their root layout params from XML are dropped.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                   LinearLayout.LayoutParams.WRAP_CONTENT);

            // A recycled holder still holds the rows from its last bind, so clearing first stops
            // the list from growing on every rebind.
            featureListLinearLayout.removeAllViews();

            for (int index = 0; index < numberOfFeatures; index++) {

                String description = descriptionList.get(index);
                boolean isEnabled = enabledStateList.get(index);

                LinearLayout featureItemLinearLayout = createFeatureItemLinearLayout(description, isEnabled);
                // Inserting at index keeps rows in list order; since the layout was just emptied,
                // this equals appending.
                featureListLinearLayout.addView(featureItemLinearLayout, index, layoutParams);
            }
        }

        private LinearLayout createFeatureItemLinearLayout(String description, boolean isEnabled) {

            // A null root means the inflated row has no layout params of its own;
            // populateFeatureListLinearLayout supplies them when adding it.
            LinearLayout featureItemLinearLayout = (LinearLayout)layoutInflater.inflate(R.layout.purchase_feature_list_item,
                                                                                        null, false);
            ImageView enabledStateImageView = (ImageView)featureItemLinearLayout.findViewById(R.id.purchase_feature_enabled_state_image_view);
            TextView descriptionTextView = (TextView)featureItemLinearLayout.findViewById(R.id.purchase_feature_description_text_view);

            // Each feature shows either a check mark or a missing mark; the description text is
            // used as given.
            int resourceId = isEnabled ? R.drawable.checkmark_mini : R.drawable.missing_mini;
            enabledStateImageView.setImageResource(resourceId);
            descriptionTextView.setText(description);

            return featureItemLinearLayout;
        }

        private void setupSubscriptionPlanButtons() {

            // Listeners are set on every bind, but each setOnClickListener and setOnTouchListener
            // call replaces the previous one, so rebinding does not stack handlers.
            setSubscriptionDetailsButtonClickListener();

            currentSubscriptionTextView.setVisibility(subscriptionFeatureDetails.isSubscriptionActive() ? View.VISIBLE : View.GONE);
            // Contact us is the opposite of Play purchase support: shown only when the plan cannot
            // be bought through Google Play.
            contactUsTextView.setVisibility(subscriptionFeatureDetails.isGooglePlayPurchaseSupportedForSubscription() ? View.GONE : View.VISIBLE);

            // Subscribe is offered only when all three hold. For example, a Play-supported paid
            // plan already active hides it, because current subscription is shown instead.
            boolean isSubscribeForButtonVisible = (subscriptionFeatureDetails.isGooglePlayPurchaseSupportedForSubscription() == true &&
                                                   subscriptionFeatureDetails.isMobileFreeSubscription() == false &&
                                                   subscriptionFeatureDetails.isSubscriptionActive() == false);

            subscribeForTextView.setVisibility(isSubscribeForButtonVisible ? View.VISIBLE : View.GONE);

            if (isSubscribeForButtonVisible == true) {

                String subscriptionPeriod = context.getString(subscriptionFeatureDetails.isMonthlySubscription()?
                                                              R.string.short_month : R.string.short_year);
                // Builds the price shown inside the subscribe string. A price of 9.99 on a yearly
                // plan gives "$9.99/" followed by the short-year string, which subscribe_for then
                // formats in.
                String priceInDollars = "$" + subscriptionFeatureDetails.getPriceInDollars() + "/" + subscriptionPeriod;
                String subscribeForText = context.getString(R.string.subscribe_for, priceInDollars);
                subscribeForTextView.setText(subscribeForText);
            }

            // The learn-about links and their "or" separators are set only on phones. On tablets
            // their visibility is left as the layout defines it, and the quick tour button is
            // wired instead.
            if (AppUtils.isTablet(context) == false) {

                learnAboutBusinessAccountsTextView.setVisibility(subscriptionFeatureDetails.isMobileSubscription()? View.VISIBLE : View.GONE);
                learnAboutTeamPlanTextView.setVisibility(subscriptionFeatureDetails.isProSubscription() ? View.VISIBLE : View.GONE);
                learnAboutEnterprisePlanTextView.setVisibility(subscriptionFeatureDetails.isProSubscription() ||
                                                               subscriptionFeatureDetails.isTeamSubscription() ? View.VISIBLE : View.GONE);

                // The business "or" separator needs a mobile plan that is neither free on mobile
                // nor active. An active mobile plan still shows the business link, but without the
                // separator.
                learnAboutBusinessAccountsOrTextView.setVisibility((subscriptionFeatureDetails.isMobileSubscription() &&
                                                                    subscriptionFeatureDetails.isMobileFreeSubscription() == false &&
                                                                    subscriptionFeatureDetails.isSubscriptionActive() == false) ? View.VISIBLE : View.GONE);

                // Enterprise "or" appears for every pro plan, but for a team plan only while it is
                // inactive. This matches the enterprise link, which shows for both pro and team.
                learnAboutEnterpriseOrTextView.setVisibility((subscriptionFeatureDetails.isProSubscription() == true ||
                                                            (subscriptionFeatureDetails.isTeamSubscription() && subscriptionFeatureDetails.isSubscriptionActive() == false)) ?
                                                            View.VISIBLE : View.GONE);

                // Team "or" appears only for an inactive pro plan; an active pro plan keeps the
                // team link but hides its separator.
                learnAboutTeamPlanOrTextView.setVisibility((subscriptionFeatureDetails.isProSubscription() == true &&
                                                            subscriptionFeatureDetails.isSubscriptionActive() == false) ?
                                                           View.VISIBLE : View.GONE);

                TextUtil.makeTextViewUpperCase(learnAboutBusinessAccountsTextView);
                TextUtil.makeTextViewUpperCase(learnAboutEnterprisePlanTextView);
                TextUtil.makeTextViewUpperCase(learnAboutTeamPlanTextView);
            }

            // Runs after subscribeForTextView.setText above, so the case change applies to the
            // text built for this bind.
            TextUtil.makeTextViewUpperCase(subscribeForTextView);
            TextUtil.makeTextViewUpperCase(contactUsTextView);
        }

        private void setSubscriptionDetailsButtonClickListener() {

            // The alpha touch listeners are attached separately from the click listeners; both
            // must be set for a button to react visually and also act.
            subscribeForTextView.setOnTouchListener(new AlphaTouchListener());
            contactUsTextView.setOnTouchListener(new AlphaTouchListener());

            if (AppUtils.isTablet(context) == false) {
                learnAboutBusinessAccountsTextView.setOnTouchListener(new AlphaTouchListener());
                learnAboutTeamPlanTextView.setOnTouchListener(new AlphaTouchListener());
                learnAboutEnterprisePlanTextView.setOnTouchListener(new AlphaTouchListener());

                learnAboutBusinessAccountsTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        purchaseDetailsClickListener.onLearnAboutBusinessPlanClicked();
                    }
                });

                learnAboutTeamPlanTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        purchaseDetailsClickListener.onLearnAboutTeamPlanClicked();
                    }
                });

                learnAboutEnterprisePlanTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        purchaseDetailsClickListener.onLearnAboutEnterprisePlanClicked();
                    }
                });
            } else {
                quickTourTextView.setOnTouchListener(new AlphaTouchListener());
                quickTourTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the holder's stored position when tapped, not the adapter
                        // position, so the value is whatever the constructor set.
                        purchaseDetailsClickListener.onQuickTourClicked(subscriptionDetailsItemPosition);
                    }
                });
            }

            subscribeForTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The subscription id is read when tapped, so it reflects the shared details
                    // object at that moment rather than at bind time.
                    purchaseDetailsClickListener.onSubscribeButtonClicked(subscriptionFeatureDetails.getSubscriptionId());
                }
            });

            contactUsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchaseDetailsClickListener.onContactUsClicked();
                }
            });
        }
    }

    /**
     * The second row, shown for every non-free plan; its text comes from the layout, and the
     * holder only changes its case and wires the button.
     */
    public static class RestoreSubscriptionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView restoreSubscriptionButtonTextView;

        private PurchaseDetailsClickListener purchaseDetailsClickListener;

        public RestoreSubscriptionViewHolder(View itemView, PurchaseDetailsClickListener purchaseDetailsClickListener) {
            super(itemView);

            this.purchaseDetailsClickListener = purchaseDetailsClickListener;
            titleTextView = (TextView)itemView.findViewById(R.id.restore_subscription_title);
            restoreSubscriptionButtonTextView = (TextView)itemView.findViewById(R.id.restore_subscription_button_text_view);
        }

        /**
         * Binding reattaches the touch and click listeners each time, replacing the earlier ones,
         * so repeated binds leave a single handler.
         */
        public void fillViewHolder() {
            TextUtil.makeTextViewUpperCase(titleTextView);
            TextUtil.makeTextViewUpperCase(restoreSubscriptionButtonTextView);

            restoreSubscriptionButtonTextView.setOnTouchListener(new AlphaTouchListener());
            restoreSubscriptionButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchaseDetailsClickListener.onRestoreSubscriptionClicked();
                }
            });
        }
    }

    /**
     * The third row, present only for a non-free plan that is active; like the restore card, it
     * reads nothing from the details object.
     */
    public static class CancelSubscriptionInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView cancelSubscriptionButtonTextView;

        private PurchaseDetailsClickListener purchaseDetailsClickListener;

        public CancelSubscriptionInfoViewHolder(View itemView, PurchaseDetailsClickListener purchaseDetailsClickListener) {
            super(itemView);

            this.purchaseDetailsClickListener = purchaseDetailsClickListener;

            titleTextView = (TextView)itemView.findViewById(R.id.cancel_subscription_title);
            cancelSubscriptionButtonTextView = (TextView)itemView.findViewById(R.id.cancel_subscription_button_text_view);
        }

        /**
         * Same bind pattern as the restore card. The tap only reports the request through
         * onCancelSubscriptionInfoClicked; what happens next is up to the listener.
         */
        public void fillViewHolder() {
            TextUtil.makeTextViewUpperCase(titleTextView);
            TextUtil.makeTextViewUpperCase(cancelSubscriptionButtonTextView);

            cancelSubscriptionButtonTextView.setOnTouchListener(new AlphaTouchListener());
            cancelSubscriptionButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchaseDetailsClickListener.onCancelSubscriptionInfoClicked();
                }
            });
        }
    }
}
