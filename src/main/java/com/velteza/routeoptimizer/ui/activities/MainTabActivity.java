/*
 * Hosts the main drawer screen inherited from MainActivity and answers its fragments. An intent
 * carrying the activity-stream flag switches to the activity feed, whether it arrives at first
 * launch or later through onNewIntent. A broadcast receiver registered for the activity's lifetime
 * opens NoteAddActivity for a stop. The dialog helpers change the current route in DataProvider,
 * in the database and, when the route has a server id, on the server, then call updateUI.
 * onOkHandler handles the shared-route reply itself and passes every other work to MainActivity.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.dialogs.AlertDialogFragment;
import com.velteza.routeoptimizer.ui.dialogs.storage.AlertParamsStorage;
import com.velteza.routeoptimizer.ui.fragments.DestinationsFragment;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;

/**
 * The main screen: MainActivity's drawer and content, plus what the route and help fragments ask
 * of their host (redraw after a route change, the remaining-routes counter, the upgrade, rename
 * and invitation dialogs, a shared route), the notification extra that opens the activity feed,
 * and the notes screen a geofence entry asks for while the app is open.
 */
public class MainTabActivity extends MainActivity implements UpdateUIListener,
        AlertDialogFragment.AlertDialogClickListener {

    /**
     * Boolean extra; when true, the activity feed tab is selected on creation or on a new intent.
     */
    public static final String INTENT_KEY_OPEN_ACTIVITY_STREAM = "INTENT_KEY_OPEN_ACTIVITY_STREAM";
    /**
     * Tag given to the upgrade alert, so onPositiveButtonClick can tell its clicks from those of
     * other alerts this activity hosts.
     */
    private static final String UPGRADE_DIALOG_TAG = "UpgradeDialog";

    private final BroadcastReceiver showNotesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Long addressId;
            // Long.valueOf throws NumberFormatException for a missing extra as well as for
            // non-numeric text, so in both cases nothing is opened.
            try {
                addressId = Long.valueOf(intent.getStringExtra("INTENT_KEY_ADDRESS_ID"));
            } catch (NumberFormatException e) {
                return;
            }
            Intent notesIntent = new Intent(MainTabActivity.this, NoteAddActivity.class);
            // Passed as a boxed Long under "addressId" for NoteAddActivity to read.
            notesIntent.putExtra("addressId", addressId);
            notesIntent.putExtra(NoteAddActivity.INTENT_KEY_OPENED_FROM_GEOFENCE, true);
            startActivity(notesIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start. After recreation the restored state keeps the tab that
        // was showing, so the feed is not forced again.
        if (savedInstanceState == null) {
            openRequestedScreen(getIntent());
        }
        refreshRemainingRouteCounter();
        // Registered here and unregistered in onDestroy, so the notes screen can open while this
        // activity exists, even behind another one.
        registerReceiver(showNotesReceiver, new IntentFilter("ACTION_SHOW_NOTES"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(showNotesReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent return the latest one for later reads.
        setIntent(intent);
        openRequestedScreen(intent);
    }

    private void openRequestedScreen(Intent intent) {
        if (intent.getBooleanExtra(INTENT_KEY_OPEN_ACTIVITY_STREAM, false)) {
            selectItem(RMConstants.TAB_TYPE_ACTIVITY_FEED);
        }
    }

    /**
     * Redraws the drawer rows and the remaining-routes counter after the current route changed.
     */
    @Override
    public void updateUI() {
        ((ArrayAdapter<?>) mDrawerList.getAdapter()).notifyDataSetChanged();
        refreshRemainingRouteCounter();
    }

    /**
     * Shows the routes left this month under the title for plans that count them (free plan and
     * guests); other plans show none.
     */
    public void refreshRemainingRouteCounter() {
        // Guests and free-plan users see the counter. A logged-in user on a paid plan gets a null
        // subtitle, which removes it.
        boolean counted = !AccountUtils.isLoggedIn() || AccountUtils.hasMobileFreePlan();
        getActionBar().setSubtitle(counted
                ? getString(R.string.routes_remaining_counter, AccountUtils.getUserRoutesCount()) : null);
    }

    public void showUpgradeDialog() {
        AlertDialogFragment.showAlert(this, new AlertParamsStorage(null,
                getString(R.string.no_routes_remaining_message),
                getString(R.string.upgrade_my_account_now), getString(R.string.cancel),
                UPGRADE_DIALOG_TAG));
    }

    @Override
    public void onPositiveButtonClick(String tag) {
        if (UPGRADE_DIALOG_TAG.equals(tag)) {
            // Only the upgrade alert reacts. A negative click on it, or any button of another
            // tagged alert, does nothing.
            openPurchaseScreen();
        }
    }

    @Override
    public void onNegativeButtonClick(String tag) {
    }

    /**
     * Renames the current route, locally and, once it is on the server, there too (work 34 sends
     * the current route's name); the screens showing the name are told to refresh it.
     */
    public void showRenameDialog(final MainTabActivity activity) {
        final Route route = DataProvider.getInstance().getCurrentRoute();
        final EditText nameEditText = new EditText(activity);
        nameEditText.setText(route.getRouteName());
        new AlertDialog.Builder(activity).setTitle(R.string.rename_route).setView(nameEditText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String routeName = nameEditText.getText().toString().trim();
                        // The dialog closes on OK either way, so a blank name only shows the toast
                        // and leaves the route as it was.
                        if (routeName.isEmpty()) {
                            Toast.makeText(activity, R.string.you_need_at_least_1_letter_, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The name is set on the route object before the work starts because work
                        // 34 reads the current route's name. The database row is found by the
                        // local table id.
                        route.setRouteName(routeName);
                        DBAdapter.getInstance(activity).updateRouteName(route.getTableId(), routeName);
                        sendBroadcast(new Intent(DestinationsFragment.ACTION_REFRESH_ROUTE_NAME));
                        // A route without a server id exists only on the device, so the local
                        // rename is all it needs.
                        if (!TextUtils.isEmpty(route.getRouteId())) {
                            doWork(Work.WORK_RENAME_ROUTE, null, true);
                        }
                        AppUsageStatisticsUtils.recordEventWithUserDetails(AppUsageStatisticsUtils.EVENT_RENAME_ROUTE);
                        updateUI();
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Asks for an e-mail address and hands an invitation to the mail app.
     */
    public void showSendInvitationDialog() {
        final EditText emailEditText = new EditText(this);
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEditText.setHint(R.string.invitation_email_hint);
        new AlertDialog.Builder(this).setTitle(R.string.invite_others_to_velteza).setView(emailEditText)
                .setPositiveButton(R.string.send_invitation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("mailto:" + emailEditText.getText().toString().trim()));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_subject, getString(R.string.app_name)));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_text, getString(R.string.app_name)));
                        // A chooser lets the user pick among the apps that handle mailto.
                        startActivity(Intent.createChooser(intent, getString(R.string.invite_others_to_velteza)));
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * A shared route (work 6 asked for it) becomes the current route and its stops open.
     */
    @Override
    public void onOkHandler(ServerResponse response) {
        if (response.getWorkID() == Work.WORK_GET_ROUTE_BY_ID) {
            // The reply replaces the current route before updateUI runs, so the redrawn drawer
            // rows reflect the new route.
            DataProvider.getInstance().updateCurrentRoute((FindRouteByIdResponseData) response.getData(), this);
            updateUI();
            // Tablets open the map tab, other devices the stop list.
            selectItem(AppUtils.isTablet(this) ? RMConstants.TAB_TYPE_MAP : RMConstants.TAB_TYPE_DESTINATIONS);
        } else {
            super.onOkHandler(response);
        }
    }
}
