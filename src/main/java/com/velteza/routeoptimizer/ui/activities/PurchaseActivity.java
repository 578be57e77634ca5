/*
 * Hosts the purchase screen. It inflates a layout with its own title bar and a content frame, then
 * puts either a tablet or a phone subclass of PurchaseFragmentBase into that frame under a fixed
 * tag. Later steps find the fragment again by that tag and pass work to it. Activity results are
 * forwarded to it, and both the custom home button and the back key first ask it whether it
 * handled the press before the activity closes.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentBase;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentPhone;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentTablet;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.utils.AppUtils;

public class PurchaseActivity extends BaseActivity {

    /**
     * Tag under which the content fragment is added, so getFragment can find that instance,
     * including the one the fragment manager restores after recreation.
     */
    private static final String CONTENT_FRAGMENT = "CONTENT_FRAGMENT";

    /*
     * Activity Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        addPurchaseFragment(savedInstanceState);

        setupHomeButtonLinearLayout();

    }

    private void addPurchaseFragment(Bundle savedInstanceState) {
        // On recreation the fragment manager already restores the tagged fragment, and replacing
        // it here would discard its state. So a fragment is only created when there is no saved
        // state.
        if (savedInstanceState == null) {
            PurchaseFragmentBase purchaseFragmentBase;
            // The device class picks the layout variant. Both subclasses expose the
            // PurchaseFragmentBase calls used in this activity.
            if (AppUtils.isTablet(this)) {
                purchaseFragmentBase = new PurchaseFragmentTablet();
            } else {
                purchaseFragmentBase = new PurchaseFragmentPhone();
            }
            purchaseFragmentBase.setArguments(getIntent().getExtras()); // Make sure the fragment has access to the extras passed from the activity
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.purchase_activity_content_frame_layout, purchaseFragmentBase, CONTENT_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void configureActionBar(String title, boolean homeButtonVisibility) {
        super.configureActionBar(title, homeButtonVisibility);

        // The title also goes into the layout's own title view, because this screen draws its
        // header itself.
        TextView titleTextView = (TextView) findViewById(R.id.purchase_activity_title_text_view);
        titleTextView.setText(title);
    }

    public PurchaseFragmentBase getFragment() {
        // The fragment is looked up by tag on every call instead of being cached, so callers get
        // whichever instance the fragment manager currently holds.
        PurchaseFragmentBase purchaseFragmentBase =
                (PurchaseFragmentBase) getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT);
        return purchaseFragmentBase;
    }

    /*
     * Activity communication
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to the activity are passed on to the content fragment so it can act on
        // them.
        PurchaseFragmentBase purchaseFragmentBase = getFragment();
        purchaseFragmentBase.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Listeners
     */

    private void setupHomeButtonLinearLayout() {
        RelativeLayout homeButtonRelativeLayout = (RelativeLayout) findViewById(R.id.purchase_activity_home_button_relative_layout);
        homeButtonRelativeLayout.setOnTouchListener(new AlphaTouchListener());
        homeButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseFragmentBase purchaseFragmentBase = getFragment();
                // When onActionBarHomePressed returns true, the fragment has handled the press
                // itself. Only a false return closes the activity.
                if (!purchaseFragmentBase.onActionBarHomePressed()) {
                    finish();
                }
            }
        });
    }

    /*
     * Click actions
     */

    @Override
    public void onBackPressed() {
        PurchaseFragmentBase purchaseFragmentBase = getFragment();
        // Same contract as the home button, but it falls back to the default back behaviour
        // instead of calling finish directly.
        if (!purchaseFragmentBase.onActionBarHomePressed()) {
            super.onBackPressed();
        }
    }
}
