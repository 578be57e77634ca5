/*
 * Runs the main screen: a navigation drawer whose rows choose the fragment shown in content_frame,
 * and the sign-out flow. A drawer tap goes to selectItem, which checks the row, sets the title and
 * closes the drawer at once. After 250 ms it runs onSelected, which signs out, opens the blog, or
 * swaps in the fragment that NavigationMapper gives for that row. The fields navigationEnabled,
 * isHidden and isBackNavigationInsideFragmentEnabled decide whether the home button toggles the
 * drawer, acts as back, or is left to the fragment; changeFragment and configureActionBar turn the
 * drawer off for nested screens. Both the last drawer row and a local ACTION_LOGOUT broadcast end
 * in logout(); the receivers registered in onCreate are unregistered in onDestroy.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.navigation.NavigationMapper;
import com.velteza.routeoptimizer.services.pusher_notification.PusherNotificationService;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;
import com.velteza.routeoptimizer.ui.fragments.MyRoutesFragment;
import com.velteza.routeoptimizer.ui.fragments.SettingsFragment;
import com.velteza.routeoptimizer.ui.fragments.UsersMapFragment;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentBase;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.NetworkStateReceiver;

public class MainActivity extends AbstractValidationActivity {

    /**
     * Local broadcast action; sending it through LocalBroadcastManager while this activity is
     * registered signs out at once, with neither of the warning dialogs.
     */
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    /**
     * Tag of the fragment in content_frame; getFragment finds the current screen by it, so each
     * replace here passes it.
     */
    public static final String CONTENT_FRAGMENT = "CONTENT_FRAGMENT";
    private static final String BLOG_URL = "http://blog.example";
    /**
     * The drawer edge passed to openDrawer, closeDrawer and the lock mode in setNavigationEnabled.
     */
    private static final int GRAVITY = Gravity.LEFT;
    /**
     * The worker a route is opened for (OptimizationDatabaseController.createOptimization).
     */
    public static long worker_id;

    private String[] mTitles;
    private DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    protected FrameLayout contentFrameLayout;
    /**
     * When false, the drawer is locked closed and the home button acts as back (see
     * onOptionsItemSelected).
     */
    private boolean navigationEnabled = true;
    /**
     * Posts the delayed fragment switch from selectItem on the main thread.
     */
    private final Handler mDrawerHandler = new Handler();
    private NavigationMapper navigationMapper;
    /**
     * Written only by showNavigation and hideNavigation, so a drawer opened or closed by a swipe
     * or by setTitleWithoutRefresh leaves it as it was.
     */
    private boolean isHidden;
    /**
     * Row whose check mark and title come back when a sign-out dialog is cancelled; it changes
     * only after a fragment swap succeeds.
     */
    private int previouslySelectedMenuItemIndex = RMConstants.TAB_TYPE_MY_ROUTES;
    private final BroadcastReceiver networkStateReceiver = new NetworkStateReceiver();

    private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LOGOUT.equals(intent.getAction())) {
                Log.d(TAG, "Logout broadcast received");
                logout();
            }
        }
    };


    /**
     * Set by configureActionBar; while true, the home button is left to the shown fragment.
     */
    private boolean isBackNavigationInsideFragmentEnabled;

    /**
     * The toggle handles home first while its drawer indicator is on, so the home case below runs
     * only when it is off or did not take the item. With fragment back navigation on it returns
     * false. With the drawer on it opens the drawer if isHidden, otherwise closes it, and returns
     * false. Otherwise it runs onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isBackNavigationInsideFragmentEnabled) {
                    if (navigationEnabled) {
                        if (!showNavigation()) {
                            hideNavigation();
                        }
                        return false;
                    }
                    onBackPressed();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Opens the drawer only when isHidden is true and reports whether it did, so
     * onOptionsItemSelected closes it when this returns false.
     */
    public boolean showNavigation() {
        boolean displayed = false;
        if (isHidden) {
            mDrawerLayout.openDrawer(GRAVITY);
            isHidden = false;
            displayed = true;
        }
        return displayed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initGui() {

    }

    @Override
    protected void initValues() {
        // onSelected does nothing while this is null, so drawer taps have no effect until it is
        // set.
        navigationMapper = new NavigationMapper(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The logout receiver is registered before the layout is set, and initDrawer must run
        // after setContentView because it looks up the drawer views.
        super.onCreate(savedInstanceState);
        registerLogoutBroadcastReceiver();
        setContentView(R.layout.activity_main);
        contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        initDrawer(savedInstanceState);
        // The connectivity broadcast (sticky, so it comes at once) starts the Pusher service; an
        // app targeting N+ gets it only through a receiver registered at runtime.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startCurrentLocationSendingService();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        super.onDestroy();
        unregisterLogoutBroadcastReceiver();
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * Builds the adapter, the toggle and the listeners. The toggle is created before
     * setNavigationEnabled so that call also sets the lock mode and the indicator. On a fresh
     * start it selects the users map row; after a recreation the fragment manager brings back the
     * content, so no row is selected here.
     */
    protected void initDrawer(Bundle savedInstanceState) {

        mTitles = getResources().getStringArray(R.array.index_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        final ArrayAdapter<String> adapter = new MenuAdapter(this, mTitles);

        // Set the adapter for the list view
        // Set the list's click listener
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.action_bar_drawer_menu_with_margin,  /* nav drawer image to replace 'Up' caret */
                0,   /* "open drawer" description for accessibility */
                0 ) {  /* "close drawer" description for accessibility */

            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        setNavigationEnabled(navigationEnabled);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerLayout.setVerticalScrollBarEnabled(true);

        if (savedInstanceState == null) {
            selectItem(RMConstants.TAB_TYPE_GPS4ME_USERS_MAP);
        }
    }

    /**
     * Locks or unlocks both drawer edges and leaves the indicator alone, unlike
     * setNavigationEnabled, which locks only GRAVITY and also switches the indicator.
     */
    public void enableNavDrawerSwipeGesture(boolean isEnabled) {
        mDrawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * A tap on the settings row always opens the general tab; openSettingsScreen picks another tab
     * and calls selectItem directly, so it bypasses this reset.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (RMConstants.TAB_TYPE_SETTINGS == position) {
                SettingsFragment.setSettingsTabId(SettingsFragment.TAB_GENERAL_SETTINGS);
            }
            selectItem(position);
        }

    }

    /**
     * The row check, the title and the drawer close happen now and the content switch 250 ms
     * later. For example, tapping Settings closes the drawer at once and swaps the fragment
     * afterwards. Each call posts its own runnable, so two quick taps run both switches in order.
     */
    public void selectItem(final int position) {
        mDrawerHandler.postDelayed(new Runnable() {
            public void run() {
                onSelected(position);
            }
        }, 250);
        setTitleWithoutRefresh(position);
    }

    /**
     * position indexes mTitles, so it must lie within R.array.index_array.
     */
    private void setTitleWithoutRefresh(int position) {
        mDrawerList.setItemChecked(position, true);
        // A tapped row is already checked, so the list would not restyle its rows by itself.
        ((ArrayAdapter<?>) mDrawerList.getAdapter()).notifyDataSetChanged();
        getActionBar().setTitle(mTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Mirror of showNavigation: closes only when isHidden is false and reports whether it did.
     */
    public boolean hideNavigation() {
        boolean hide = false;
        if (!isHidden) {
            mDrawerLayout.closeDrawer(GRAVITY);
            isHidden = true;
            hide = true;
        }
        return hide;
    }


    /**
     * The last row the mapper counts signs out; for example, with a count of 12, position 11
     * starts handleLogout. The news row opens the browser, leaving the current fragment in place
     * even though selectItem already moved the check mark and title.
     */
    private void onSelected(int position) {
        if (navigationMapper != null) {
            if (position == navigationMapper.getCount() - 1) {
                handleLogout();
            } else if (position == RMConstants.TAB_TYPE_NEWS) {
                openVelteZaBlogInBrowser();
            } else {
                handleDrawerMenuItemClick(position);
            }
        }
    }

    /**
     * newInstance needs a public no-argument constructor on the mapped class. The change is not
     * put on the back stack, so drawer switches do not build history. commitAllowingStateLoss lets
     * the commit go through when the delayed runnable runs after the state has been saved.
     */
    private void handleDrawerMenuItemClick(int position) {
        try {
            Class<? extends MainFragment> fragmentToBeOpened = navigationMapper.getIndexFragment(position);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MainFragment fragment = fragmentToBeOpened.newInstance();
            ft.replace(R.id.content_frame, fragment, CONTENT_FRAGMENT);
            ft.commitAllowingStateLoss();
            mDrawerList.setItemChecked(position, true);
            previouslySelectedMenuItemIndex = position;
        } catch (Exception e) {

        }
    }

    /**
     * Sets the tab first because the selected fragment is created 250 ms later and reads it then.
     */
    protected void openSettingsScreen(int settingsTabId) {
        SettingsFragment.setSettingsTabId(settingsTabId);
        selectItem(RMConstants.TAB_TYPE_SETTINGS);
    }

    public void openPurchaseScreen() {
        selectItem(RMConstants.TAB_TYPE_PURCHASES);
    }

    /**
     * Pushes the fragment on the back stack and locks the drawer so the home button acts as back.
     * Plain commit requires the call to happen before the activity state is saved.
     */
    public void changeFragment(MainFragment fragment) {
        setNavigationEnabled(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, CONTENT_FRAGMENT);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle reload its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Before initDrawer creates the toggle, only the flag is stored; initDrawer applies it later.
     * syncState redraws the indicator after the change.
     */
    @TargetApi(11)
    public void setNavigationEnabled(boolean isEnable) {
        navigationEnabled = isEnable;
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(isEnable);
            int lockMode = isEnable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
            mDrawerLayout.setDrawerLockMode(lockMode, GRAVITY);
            mDrawerToggle.syncState();
        }
    }

    /**
     * Dialogs chain: local routes bring the first warning, its confirm leads to the pending-data
     * check, and that may show a second warning. For example, with one local route and pending
     * data the user confirms twice; with neither, logout runs at once.
     */
    public void handleLogout() {
        int numberOfLocalRoutes = DBAdapter.getInstance(this).getNumberOfLocalRoutes();
        if (numberOfLocalRoutes > 0) {
            showDraftRouteLogoutWarning();
        } else {
            showPendingDataLogoutWarningIfNecessary();
        }
    }

    /**
     * Not cancelable, so only its two buttons close it. Cancel puts the check mark and title back,
     * since selectItem already moved them to the sign-out row.
     */
    private void showDraftRouteLogoutWarning(){
        new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.log_out_warning))
                .setCancelable(false).setPositiveButton(getString(R.string.login_activity_SignOutUser), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPendingDataLogoutWarningIfNecessary();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecks the last row, which the sign-out tap checked.
                        mDrawerList.setItemChecked(mTitles.length - 1, false);
                        mDrawerList.setItemChecked(previouslySelectedMenuItemIndex, true);
                        getActionBar().setTitle(mTitles[previouslySelectedMenuItemIndex]);
                    }
                })
                .create().show();
    }

    /**
     * Same shape as the draft warning, asked when unsent data is stored; without such data it
     * signs out directly.
     */
    private void showPendingDataLogoutWarningIfNecessary(){
        boolean isThereAnyPendingData = DBAdapter.getInstance(this).
                isThereAnyPendingData();
        if (isThereAnyPendingData){
            new AlertDialog.Builder(this).setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.log_out_pending_data_warning))
                    .setCancelable(false).setPositiveButton(
                    getString(R.string.login_activity_SignOutUser),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }).setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDrawerList.setItemChecked(mTitles.length - 1, false);
                            mDrawerList.setItemChecked(
                                    previouslySelectedMenuItemIndex, true);
                            getActionBar().setTitle(mTitles[previouslySelectedMenuItemIndex]);
                        }
                    }).create().show();
        } else {
            logout();
        }
    }

    /**
     * The usage event is recorded before AccountUtils.logOut, while the account is still signed
     * in. LoginActivity is started with extraStartedFrom set to 2, then the service is stopped if
     * it runs and this activity finishes.
     */
    private void logout(){
        AppUsageStatisticsUtils.recordEventWithUserDetails("Sign Out");
        Intent intent = new Intent(MainActivity.this,
                LoginActivity.class);
        intent.putExtra("extraStartedFrom", 2);
        startActivity(intent);
        AccountUtils.logOut(MainActivity.this);
        if (isNotificationServiceRunning()) {
            stopService(new Intent(MainActivity.this,
                    PusherNotificationService.class));
        }
        finish();
    }

    /**
     * Scans every running service for the notification service's class name; true on the first
     * match.
     */
    protected boolean isNotificationServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PusherNotificationService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when no fragment has the content tag.
     */
    public MainFragment getFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT);
    }

    public MainFragment main() {
        // Gives a new, unattached instance on each call.
        return new MyRoutesFragment();
    }

    /**
     * Colors each drawer row by its checked state and collapses the rows that the rules in getView
     * hide.
     */
    private class MenuAdapter extends ArrayAdapter<String> {

        /**
         * Icons in the same order as the titles, so one position picks both.
         */
        private TypedArray drawables = getResources().obtainTypedArray(R.array.icons);

        public MenuAdapter(Context context, String[] objects) {
            super(context, 11, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this, R.layout.drawer_list_item, null);
            }
            TextView itemTextView = (TextView) convertView.findViewById(android.R.id.text1);
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            // -1 marks a position with no icon entry, and the image view then keeps its previous
            // drawable.
            int drawableID = drawables.getResourceId(position, -1);
            if (drawableID > -1) {
                iconImageView.setImageDrawable(getResources().getDrawable(drawableID));
            }
            itemTextView.setCompoundDrawables(getResources().getDrawable(drawableID), null, null, null);
            itemTextView.setText(mTitles[position]);
            // The checked row, set by setItemChecked in selectItem or handleDrawerMenuItemClick,
            // gets the active colors and the light blue background.
            if (mDrawerList.isItemChecked(position)) {
                itemTextView.setTextColor(ContextCompat.getColor(MainActivity.this,
                        R.color.active_text_or_icon));
                iconImageView.setColorFilter(ContextCompat.getColor(MainActivity.this,
                        R.color.active_text_or_icon));
                convertView.setBackgroundResource(R.color.light_blue);
            } else {
                itemTextView.setTextColor(ContextCompat.getColor(MainActivity.this,
                        R.color.normal_text_or_icon));
                iconImageView.setColorFilter(ContextCompat.getColor(MainActivity.this,
                        R.color.normal_text_or_icon));
                convertView.setBackgroundResource(android.R.color.white);
            }
            // A recycled row may have been hidden; each call below only hides.
            iconImageView.setVisibility(View.VISIBLE);
            itemTextView.setVisibility(View.VISIBLE);
            convertView.setVisibility(View.VISIBLE);
            // Always hidden: my routes, map, help, news, directions, agenda, activity feed,
            // address book and the three telematics rows. Hidden by account or device: recents for
            // read-only users, purchases unless a primary account that can upgrade, destinations
            // on tablets, team unless allowed, and the users map unless a primary account.
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_MY_ROUTES);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_MAP);
            hideMenu(iconImageView, itemTextView, convertView,
                    position == RMConstants.TAB_TYPE_RECENTS && AccountUtils.isReadOnlyUser());
            hideMenu(iconImageView, itemTextView, convertView,
                    position == RMConstants.TAB_TYPE_PURCHASES
                            && !(AccountUtils.isPrimaryAccount() && AccountUtils
                            .canUserUpgrade()));
            hideMenu(iconImageView, itemTextView, convertView,
                    position == RMConstants.TAB_TYPE_DESTINATIONS && AppUtils.isTablet(MainActivity.this)
            );
            hideMenu(iconImageView, itemTextView, convertView,
                    position == RMConstants.TAB_TYPE_TEAM && !AccountUtils.isUserAllowedToSeeTeamTab()
            );
            hideMenu(iconImageView, itemTextView, convertView, false);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_HELP);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_NEWS);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_DIRECTIONS);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_AGENDA);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_ACTIVITY_FEED);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_ADDRESS_BOOK);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_TELEMATICS_CONNECTIONS);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_TELEMATICS_VEHICLES);
            hideMenu(iconImageView, itemTextView, convertView, position == RMConstants.TAB_TYPE_TELEMATICS_MAP);
            hideMenu(iconImageView, itemTextView, convertView,
                    position == RMConstants.TAB_TYPE_GPS4ME_USERS_MAP && !AccountUtils.isPrimaryAccount());
            return convertView;
        }

        /**
         * Only hides and never shows; the zero minimum height together with GONE lets the row
         * collapse.
         */
        private void hideMenu(ImageView iconImageView, TextView itemTextView,
                              View convertView, boolean hideIf) {

            if (hideIf) {
                iconImageView.setVisibility(View.GONE);
                itemTextView.setVisibility(View.GONE);
                convertView.setMinimumHeight(0);
                convertView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A purchase screen may consume back itself. On the users map screen, the default back
     * handling runs and the drawer turns back on only when the back stack is empty. On any other
     * screen, or with no fragment, back returns to the users map row instead of leaving.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment();
        if (fragment instanceof PurchaseFragmentBase) {
            PurchaseFragmentBase purchaseFragmentBase = (PurchaseFragmentBase) fragment;
            if (purchaseFragmentBase.onActionBarHomePressed()) {
                return;
            }
        } else if (fragment instanceof UsersMapFragment) {
            super.onBackPressed();
            setNavigationEnabled(isBackStackEmpty());
            return;
        }
        selectItem(RMConstants.TAB_TYPE_GPS4ME_USERS_MAP);
    }

    /**
     * The purchase flow is started by this activity, so its result is handed to the purchase
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragment();
        if (fragment instanceof PurchaseFragmentBase) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Used after a pop to decide whether the drawer may come back.
     */
    private boolean isBackStackEmpty() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Local broadcasts reach only receivers in this app process.
     */
    private void registerLogoutBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION_LOGOUT);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver, intentFilter);
    }

    private void unregisterLogoutBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
    }

    private void openVelteZaBlogInBrowser() {
        // Opens the blog in whatever activity handles a view intent for its URL; the usage event
        // is recorded after the start.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(BLOG_URL));
        startActivity(browserIntent);
        AppUsageStatisticsUtils.recordEvent("News Menu Clicked");
    }


    /**
     * Lets a fragment switch between the drawer icon and a back arrow. With back on, the drawer is
     * locked, and the flag set last makes the home press return false in onOptionsItemSelected.
     * syncState inside setNavigationEnabled applies the indicator chosen above.
     */
    @Override
    public void configureActionBar(String actionBarText,
                                   boolean isBackNavigationEnabled) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(actionBarText);
        mDrawerToggle.setDrawerIndicatorEnabled(!isBackNavigationEnabled);
        mDrawerToggle.setHomeAsUpIndicator(isBackNavigationEnabled ? R.drawable.action_bar_back_menu_with_margin
                : R.drawable.action_bar_drawer_menu_with_margin);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setNavigationEnabled(!isBackNavigationEnabled);
        this.isBackNavigationInsideFragmentEnabled = isBackNavigationEnabled;
    }

}
