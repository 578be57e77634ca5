/*
 * Shows subscription plans as cards in a RecyclerView: the adapter passes each SubscriptionPlan
 * and its card-click listener to a view holder, which looks up the card's views once and fills
 * them on each bind. Binding runs in a fixed order: price block, name and badges, price prefix,
 * card click, then tablet-only buttons. Later steps may override a visibility set by an earlier
 * one. A tablet flag given to the holder decides two things: whether hidden parts keep their space
 * (INVISIBLE) or collapse (GONE), and whether the subscribe, contact-us and quick-tour buttons are
 * looked up and wired. The adapter itself builds holders with the flag false.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.SubscriptionPlan;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.ui.listeners.PurchaseDetailsClickListener;
import com.velteza.routeoptimizer.ui.listeners.PurchaseSummaryClickListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.TextUtil;

import java.util.List;

public class SubscriptionPlanSummaryAdapter extends RecyclerView.Adapter<SubscriptionPlanSummaryAdapter.SubscriptionPlanSummaryViewHolder> {

    /**
     * Keeps the caller's list by reference, so changes to it must be reported to the adapter. The
     * listener is handed to every bind and may be null, in which case cards get no click handler.
     */
    public SubscriptionPlanSummaryAdapter(List<SubscriptionPlan> subscriptionPlanList, PurchaseSummaryClickListener purchaseSummaryClickListener) {
        this.subscriptionPlanList = subscriptionPlanList;
        this.purchaseSummaryClickListener = purchaseSummaryClickListener;
    }

    private List<SubscriptionPlan> subscriptionPlanList;
    private PurchaseSummaryClickListener purchaseSummaryClickListener;

    @Override
    public SubscriptionPlanSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder made here is phone-style: isTablet is false, so the tablet buttons are
        // never looked up, hidden parts collapse with GONE, and no details listener is attached.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_summary_card_view, null, false);
        return new SubscriptionPlanSummaryViewHolder(view, R.id.purchase_plan_summary_linear_layout, false);
    }

    @Override
    public void onBindViewHolder(SubscriptionPlanSummaryViewHolder subscriptionPlanSummaryViewHolder, int position) {
        SubscriptionPlan subscriptionPlan = subscriptionPlanList.get(position);
        subscriptionPlanSummaryViewHolder.fillViewHolder(position, subscriptionPlan, purchaseSummaryClickListener);
    }

    @Override
    public int getItemCount() {
        return subscriptionPlanList.size();
    }

    /**
     * Resolves the card's views once in its constructor and sets their visibility and text again
     * on each fillViewHolder call, so a recycled card is reset for its new plan.
     */
    public static class SubscriptionPlanSummaryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Every lookup goes through the layout found by purchasePlanSummaryLayoutId, so all the
         * other ids must live inside it. The three tablet buttons stay null unless isTablet is
         * true, which is why only the tablet path touches them.
         */
        public SubscriptionPlanSummaryViewHolder(View itemView,
                                                 int purchasePlanSummaryLayoutId,
                                                 boolean isTablet) {
            super(itemView);
            this.isTablet = isTablet;
            planSummaryLayout = (LinearLayout) itemView.findViewById(purchasePlanSummaryLayoutId);
            mostPopularRelativeLayout = (RelativeLayout) planSummaryLayout.findViewById(R.id.most_popular_relative_layout);

            subscriptionIconImageView = (ImageView) planSummaryLayout.findViewById(R.id.subscription_plan_icon_image_view);
            nameTextView = (TextView) planSummaryLayout.findViewById(R.id.subscription_plan_name_text_view);
            descriptionTextView = (TextView) planSummaryLayout.findViewById(R.id.subscription_plan_description_text_view);
            currentPlanTextView = (TextView) planSummaryLayout.findViewById(R.id.current_subscription_text_view);
            priceTextView = (TextView) planSummaryLayout.findViewById(R.id.plan_summary_price_text_view);
            subscriptionPeriodTextView = (TextView) planSummaryLayout.findViewById(R.id.plan_summary_subscription_period_text_view);
            pricePrefixTextView = (TextView) planSummaryLayout.findViewById(R.id.purchase_plan_price_prefix_text_view);
            priceRelativeLayout = (RelativeLayout) planSummaryLayout.findViewById(R.id.purchase_summary_price_relative_layout);
            mobileDesktopIndicatorImageView = (ImageView) planSummaryLayout.findViewById(R.id.mobile_desktop_indicator_image_view);
            currencyTextView = (TextView) planSummaryLayout.findViewById(R.id.plan_summary_currency_text_view);
            if (isTablet) {
                subscribeButtonTextView = (TextView) planSummaryLayout.findViewById(R.id.subscribe_for_text_view);
                contactUsButtonTextView = (TextView) planSummaryLayout.findViewById(R.id.contact_us_text_view);
                quickTourButtonTextView = (TextView) planSummaryLayout.findViewById(R.id.quick_tour_button_text_view);
            }
            // Tablets keep the space of hidden components so cards stay aligned
            invisibleComponentVisibilityId = isTablet ? View.INVISIBLE : View.GONE;
        }

        /**
         * Adds the listeners for the tablet buttons. The summary listener stored here drives the
         * quick-tour button, and the details listener receives subscribe and contact-us clicks.
         * Either may be null, because each click checks before calling.
         */
        public SubscriptionPlanSummaryViewHolder(View itemView,
                                                 int purchasePlanSummaryLayoutId,
                                                 boolean isTablet,
                                                 PurchaseSummaryClickListener purchaseSummaryClickListener,
                                                 PurchaseDetailsClickListener purchaseDetailsClickListener) {
            this(itemView, purchasePlanSummaryLayoutId, isTablet);
            this.purchaseSummaryClickListener = purchaseSummaryClickListener;
            this.purchaseDetailsClickListener = purchaseDetailsClickListener;
        }

        /**
         * Set only by the five-argument constructor. The card-level click uses the listener passed
         * to fillViewHolder instead.
         */
        private PurchaseSummaryClickListener purchaseSummaryClickListener;

        private PurchaseDetailsClickListener purchaseDetailsClickListener;

        private boolean isTablet;
        private LinearLayout planSummaryLayout;
        private RelativeLayout mostPopularRelativeLayout;
        private ImageView subscriptionIconImageView;
        private TextView nameTextView;
        private TextView descriptionTextView;
        private TextView currentPlanTextView;
        private TextView priceTextView;
        private TextView subscriptionPeriodTextView;
        private TextView pricePrefixTextView;
        private RelativeLayout priceRelativeLayout;
        private ImageView mobileDesktopIndicatorImageView;
        private TextView currencyTextView;

        private TextView subscribeButtonTextView;
        private TextView contactUsButtonTextView;
        private TextView quickTourButtonTextView;

        /**
         * Either View.INVISIBLE or View.GONE. It is applied to the most-popular banner and to a
         * free plan's price block when they are hidden.
         */
        private int invisibleComponentVisibilityId;

        /**
         * Order matters: setupBasicViews sets the current-plan label from isCurrentSubscription,
         * and on tablets the later button step overrides it for free plans. Example: a free plan
         * that is not the current subscription first gets GONE, then on a tablet becomes VISIBLE
         * if AccountUtils.hasMobileFreePlan() is true, else INVISIBLE.
         */
        public void fillViewHolder(int position,
                                   SubscriptionPlan subscriptionPlan,
                                   PurchaseSummaryClickListener purchaseSummaryClickListener) {
            setupPriceLayout(subscriptionPlan);
            setupBasicViews(subscriptionPlan);
            setupPricePrefix(subscriptionPlan);
            setupSummaryClickListenerForPhone(position, purchaseSummaryClickListener);
            if (isTablet) {
                fillViewForTablet(position, subscriptionPlan);
            }
        }

        /**
         * The quick-tour click reports the same position as a card click, captured at bind time.
         * It goes through the listener field set by the constructor, not the one given to
         * fillViewHolder.
         */
        private void fillViewForTablet(final int position,
                                       final SubscriptionPlan subscriptionPlan) {
            setupSubscribeAndContactUsButtons(subscriptionPlan);
            quickTourButtonTextView.setOnTouchListener(new AlphaTouchListener());
            quickTourButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (purchaseSummaryClickListener != null) {
                        purchaseSummaryClickListener.onPurchaseSummaryItemCLicked(position);
                    }
                }
            });
        }

        /**
         * Contact-us follows isContactUsVisible. A free plan never shows subscribe. A paid plan
         * shows subscribe only when it is not the current subscription and contact-us is hidden.
         * Example: for a paid, non-current plan with contact-us visible, subscribe is GONE and its
         * text is left unchanged. Click handlers are attached whether or not the buttons show.
         */
        private void setupSubscribeAndContactUsButtons(final SubscriptionPlan subscriptionPlan) {
            boolean isContactUsButtonVisible = subscriptionPlan.isContactUsVisible();
            contactUsButtonTextView.setVisibility(isContactUsButtonVisible ? View.VISIBLE : View.GONE);
            boolean isSubscriptionButtonVisible;
            if (subscriptionPlan.isFreePlan()) {
                subscribeButtonTextView.setVisibility(View.GONE);
                boolean isCurrentPlan = AccountUtils.hasMobileFreePlan();
                // For free plans the current-plan label follows the account rather than the plan.
                // INVISIBLE keeps the label's space.
                currentPlanTextView.setVisibility(isCurrentPlan ? View.VISIBLE : View.INVISIBLE);
                isSubscriptionButtonVisible = false;
            } else {
                isSubscriptionButtonVisible = !subscriptionPlan.isCurrentSubscription() && !isContactUsButtonVisible;
                subscribeButtonTextView.setVisibility(isSubscriptionButtonVisible ? View.VISIBLE : View.GONE);
            }
            if (isSubscriptionButtonVisible) {
                setupSubscribeForButtonForTablet(subscriptionPlan);
            }
            TextUtil.makeTextViewUpperCase(contactUsButtonTextView);
            subscribeButtonTextView.setOnTouchListener(new AlphaTouchListener());
            subscribeButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (purchaseDetailsClickListener != null) {
                        // The id comes from the plan captured when this handler was attached, and
                        // each rebind replaces the handler with one for the new plan.
                        purchaseDetailsClickListener.onSubscribeButtonClicked(subscriptionPlan.getSubscriptionId());
                    }
                }
            });
            contactUsButtonTextView.setOnTouchListener(new AlphaTouchListener());
            contactUsButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (purchaseDetailsClickListener != null) {
                        purchaseDetailsClickListener.onContactUsClicked();
                    }
                }
            });
        }

        private void setupBasicViews(SubscriptionPlan subscriptionPlan) {
            // A plan that is not most popular gets a collapsed banner on phones and a blank gap on
            // tablets.
            mostPopularRelativeLayout.setVisibility(subscriptionPlan.isMostPopular() ? View.VISIBLE : invisibleComponentVisibilityId);
            currentPlanTextView.setVisibility(subscriptionPlan.isCurrentSubscription() ? View.VISIBLE : View.GONE);
            subscriptionIconImageView.setImageResource(subscriptionPlan.getPlanIconDrawableId());
            nameTextView.setText(subscriptionPlan.getName().toUpperCase());
            descriptionTextView.setText(subscriptionPlan.getDescription());
            mobileDesktopIndicatorImageView.setBackgroundResource(subscriptionPlan.isMobileOnly() ? R.drawable.mobile_access_icon : R.drawable.mobile_desktop_access_icon);
        }

        /**
         * With a null listener, no click or touch handler is set on the card here.
         */
        private void setupSummaryClickListenerForPhone(final int position,
                                                       final PurchaseSummaryClickListener purchaseSummaryClickListener) {
            if (purchaseSummaryClickListener != null) {
                planSummaryLayout.setOnTouchListener(new AlphaTouchListener());
                planSummaryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (purchaseSummaryClickListener != null) {
                            purchaseSummaryClickListener.onPurchaseSummaryItemCLicked(position);
                        }
                    }
                });
            }
        }

        /**
         * Builds the label from the application context: a dollar sign, the plan price, a slash
         * and the short month or year string, formatted into subscribe_for. Example: a monthly
         * plan priced 9.99, with a short-month string of mo, gives $9.99/mo before formatting.
         */
        private void setupSubscribeForButtonForTablet(SubscriptionPlan subscriptionPlan) {
            Context context = RouteForMeApplication.getInstance();
            String subscriptionPeroidInitials = context.getString(subscriptionPlan.isMonthlySubscription() ? R.string.short_month : R.string.short_year);
            String price = "$" + subscriptionPlan.getPrice() + "/" + subscriptionPeroidInitials;
            String buttonText = context.getString(R.string.subscribe_for, price);
            subscribeButtonTextView.setText(buttonText);
            TextUtil.makeTextViewUpperCase(subscribeButtonTextView);
        }

        /**
         * Free plans hide the whole price block with the tablet-aware visibility and leave the
         * price and period texts unchanged. Paid plans show the block with the price and a
         * slash-prefixed period. Currency visibility is set for every plan.
         */
        private void setupPriceLayout(SubscriptionPlan subscriptionPlan) {
            if (subscriptionPlan.isFreePlan()) {
                priceRelativeLayout.setVisibility(invisibleComponentVisibilityId);
            } else {
                priceRelativeLayout.setVisibility(View.VISIBLE);
                priceTextView.setText(subscriptionPlan.getPrice());
                subscriptionPeriodTextView.setText("/" + subscriptionPlan.getSubscriptionPriod());
            }
            currencyTextView.setVisibility(subscriptionPlan.isCurrencyVisible() ? View.VISIBLE : View.GONE);
        }

        private void setupPricePrefix(SubscriptionPlan subscriptionPlan) {
            String pricePrefix = subscriptionPlan.getPricePrefix();
            // TextUtils.isEmpty treats null and an empty string alike, so a plan without a prefix
            // collapses the view instead of showing blank text.
            if (TextUtils.isEmpty(pricePrefix)) {
                pricePrefixTextView.setVisibility(View.GONE);
            } else {
                pricePrefixTextView.setVisibility(View.VISIBLE);
                pricePrefixTextView.setText(pricePrefix);
            }
        }

        /**
         * Exposes the description view filled by setupBasicViews.
         */
        public TextView getDescriptionTextView() {
            return descriptionTextView;
        }
    }
}
