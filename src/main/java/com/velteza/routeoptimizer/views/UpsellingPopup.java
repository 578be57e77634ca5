/*
 * Shows a dialog that promotes one subscription plan and sends the user to the purchase flow. The
 * plan id given to the constructor drives several switch lookups, which pick the background,
 * title, button label and purchase-screen tab. onCreate runs them in a fixed order: window setup,
 * layout inflation, view lookup, text filling, then listeners. Both later steps depend on the
 * views that setupView stores in fields. The upgrade button opens the purchase screen, closes the
 * dialog and records a usage event, while the dismiss label only closes it.
 */
package com.velteza.routeoptimizer.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.activities.MainActivity;
import com.velteza.routeoptimizer.ui.activities.PurchaseActivity;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.TextUtil;

public class UpsellingPopup extends Dialog {
    private RelativeLayout parentRelativeLayout;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView upgradeButtonTextView;
    private TextView dismissTextView;

    /**
     * Plan id that every switch below reads; ids that a switch does not list leave that switch's
     * result at its default of 0 or null.
     */
    private int subscriptionPlanId;
    /**
     * String resource shown as the description as given; unlike the title, it is not derived from
     * the plan id.
     */
    private int descriptionStringResourceId;

    public UpsellingPopup( @NonNull Context context, @StyleRes int themeResId, int subscriptionPlanId, int descriptionStringResourceId ) {
        super(context, themeResId);
        this.subscriptionPlanId = subscriptionPlanId;
        this.descriptionStringResourceId = descriptionStringResourceId;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.upselling_popup);

        // Runs after setContentView so that the window's layout attributes are adjusted once the
        // dialog's content is in place.
        keepStatusBar();

        // setupView must come first because fillViewWithText and setClickListeners dereference the
        // view fields it assigns.
        setupView();
        fillViewWithText();
        setClickListeners();
    }

    /**
     * By default in full-screen the dialog hides the status bar.
     * This method keeps the status bar shown
     */
    private void keepStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and leaves every other window flag as it was.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Changes to the attributes object take effect only once they are passed back to the
        // window.
        getWindow().setAttributes(attrs);
    }

    private void setupView() {
        parentRelativeLayout = (RelativeLayout)findViewById(R.id.upselling_popup_parent_relative_layout);

        titleTextView = (TextView)findViewById(R.id.upselling_popup_title_text_view);
        descriptionTextView = (TextView)findViewById(R.id.upselling_popup_description_text_view);
        upgradeButtonTextView = (TextView)findViewById(R.id.upselling_popup_upgrade_button_text_view);
        dismissTextView = (TextView)findViewById(R.id.upselling_popup_dismiss_text_view);
    }

    private void fillViewWithText() {
        int titleTextStringResourceId = getTitleTextStringResourceId();
        String upgradeButtonText = getUpgradeButtonText();
        int backgroundResourceId = getBackgroundForSubscriptionPlan();

        parentRelativeLayout.setBackgroundResource(backgroundResourceId);

        titleTextView.setText(titleTextStringResourceId);
        descriptionTextView.setText(descriptionStringResourceId);
        upgradeButtonTextView.setText(upgradeButtonText);
        dismissTextView.setText(R.string.dismiss);

        // The upper-casing helpers run after the texts are set, so they act on the final strings.
        TextUtil.makeTextViewUpperCase(titleTextView);
        TextUtil.makeTextViewUpperCase(upgradeButtonTextView);
        TextUtil.makeTextViewUpperCase(dismissTextView);
    }

    private int getBackgroundForSubscriptionPlan() {
        int backgroundResourceId = 0;

        // Ids 1 and 2 share the mobile-unlimited artwork, and so does 6. For example, plan 5
        // yields the team drawable.
        switch (subscriptionPlanId) {
            case 1:
            case 2:
                backgroundResourceId = R.drawable.upselling_popup_mobile_unlimited;
                break;
            case 4:
                backgroundResourceId = R.drawable.upselling_popup_independent_professional;
                break;
            case 5:
                backgroundResourceId = R.drawable.upselling_popup_team;
                break;
            case 6:
                backgroundResourceId = R.drawable.upselling_popup_mobile_unlimited;
                break;
        }

        return backgroundResourceId;
    }

    private int getTitleTextStringResourceId() {
        int titleTextResourceId = 0;

        // Same mapping as the background except that 6 is not listed here, so for plan 6 the title
        // id stays 0.
        switch (subscriptionPlanId) {
            case 1:
            case 2:
                titleTextResourceId = R.string.upselling_popup_mobile_unlimited_title;
                break;
            case 4:
                titleTextResourceId = R.string.upselling_popup_pro_title;
                break;
            case 5:
                titleTextResourceId = R.string.upselling_popup_team_title;
                break;
        }

        return titleTextResourceId;
    }

    private String getUpgradeButtonText() {
        String subscriptionPlanText = null;

        switch (subscriptionPlanId) {
            case 1:
            case 2:
                subscriptionPlanText = getContext().getString(R.string.mobile_unlimited);
                break;
            case 4:
                subscriptionPlanText = getContext().getString(R.string.independent_professional);
                break;
            case 5:
                subscriptionPlanText = getContext().getString(R.string.team);
                break;
        }

        // The plan name fills the argument of the upgrade_to format string. For plan 4, the
        // independent-professional name goes into that string; an unlisted id passes null.
        return getContext().getString(R.string.upgrade_to, subscriptionPlanText);
    }

    private void setClickListeners() {
        // Touch listeners are attached in addition to the click listeners set below.
        upgradeButtonTextView.setOnTouchListener(new AlphaTouchListener());
        dismissTextView.setOnTouchListener(new AlphaTouchListener());

        upgradeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Opens the purchase screen before the dialog is dismissed, then logs the tap. It
                // uses the button's displayed label as the event label and 0 as the value.
                openPurchaseScreen();
                dismiss();
                AppUsageStatisticsUtils.recordEvent("Upselling Popup Upgrade Button Click", upgradeButtonTextView.getText().toString(), 0L);
            }
        });

        dismissTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dismiss();
            }
        });
    }

    private void openPurchaseScreen() {
        Context context = getContext();
        int tabIdToBeOpenedOnPurchaseScreen = getTabIdToBeOpenedOnPurchaseScreen();

        // When the dialog belongs to MainActivity, that activity opens the purchase screen itself
        // and the computed tab id is not used; only the Intent path carries it.
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)context;
            mainActivity.openPurchaseScreen();
        } else {
            Intent intent = new Intent(context, PurchaseActivity.class);

            // The receiving screen reads the tab index under this extra key.
            intent.putExtra("INTENT_KEY_TAB_TO_BE_OPENED", tabIdToBeOpenedOnPurchaseScreen);
            context.startActivity(intent);
        }
    }

    private int getTabIdToBeOpenedOnPurchaseScreen() {
        int tabId = 0;

        // Plans 4 through 7 map to tab 1, and all other ids, such as 1 and 2, map to tab 0.
        switch (subscriptionPlanId) {
            case 4:
            case 5:
            case 6:
            case 7:
                tabId = 1;
                break;
        }

        return tabId;
    }
}
