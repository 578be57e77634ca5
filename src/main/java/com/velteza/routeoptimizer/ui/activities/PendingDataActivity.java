/*
 * Lists data not yet sent to the server, newest first, and pushes all of it with Synchronize All.
 * The button sets isAllPendingDataSynchronizing, shows a blocking dialog, starts four sending
 * services and reloads the list. Each ACTION_UPDATE_PENDING_DATA broadcast reloads the list. The
 * dialog closes when a reload finds the list empty, on an ACTION_HANDLE_NO_INTERNET_CONNECTION
 * broadcast, or in onPause. Both receivers are registered in onResume and removed in onPause, so
 * broadcasts are only heard while the screen is in front.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.PendingDataAdapter;
import com.velteza.routeoptimizer.data.PendingDataItem;
import com.velteza.routeoptimizer.services.activityfeed.SendCustomActivityService;
import com.velteza.routeoptimizer.services.customdata.SendCustomDataService;
import com.velteza.routeoptimizer.services.markaddress.MarkAddressAsVisitedDepartedService;
import com.velteza.routeoptimizer.services.notes.SendNoteServiceDeferred;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingDataActivity extends BaseActivity {
    static final String TAG = PendingDataActivity.class.getSimpleName();

    public static final String ACTION_UPDATE_PENDING_DATA = "ACTION_UPDATE_PENDING_DATA";
    public static final String ACTION_HANDLE_NO_INTERNET_CONNECTION = "ACTION_HANDLE_NO_INTERNET_CONNECTION";
    List<PendingDataItem> pendingDataList;
    PendingDataAdapter pendingDataAdapter;
    Button synchronizeAllButton;
    /**
     * Public and static, so other classes can read it; onPause clears it, ending any sync in
     * progress.
     */
    public static boolean isAllPendingDataSynchronizing;
    /**
     * Set during a background load and cleared when it posts; while set, further load requests are
     * logged and dropped.
     */
    boolean isPendingDataUpdating;

    private ListView pendingDataListView;
    private ProgressDialog synchronizeAllProgressDialog;
    private TextView emptyListTextView;

    /**
     * Reloads the list on each update broadcast, subject to the same overlap guard.
     */
    private BroadcastReceiver updatePendingDataBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadPendingDataList();
        }
    };

    private BroadcastReceiver noInternetConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The mark-address service reset runs on every no-internet broadcast, whether or not
            // Synchronize All is running.
            MarkAddressAsVisitedDepartedService.resetEncodedRequestDataInProgress();
            // The toast and dialog dismissal only apply to a Synchronize All run.
            if (isAllPendingDataSynchronizing) {
                showNoInternetConnectionToast();
                dismissSynchronizeAllProgressDialog();
                isAllPendingDataSynchronizing = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pending_data);
        // Views must be found before the click listener and adapter use them.
        initializeUI();
        setSynchronizeAllButtonClickListener();
        initializePendingDataListViewData();
        loadPendingDataList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so each register has one matching unregister;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceivers();
    }

    private void registerReceivers() {
        registerUpdatePendingDataReceiver();
        registerNoInternetConnectionReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceivers();
        dismissSynchronizeAllProgressDialog();
        // Clearing both flags lets the next load and the next Synchronize All start fresh after
        // returning.
        isPendingDataUpdating = false;
        isAllPendingDataSynchronizing = false;
    }

    private void unregisterReceivers() {
        unregisterReceiver(updatePendingDataBroadcastReceiver);
        unregisterReceiver(noInternetConnectionReceiver);
    }

    private void initializeUI() {
        pendingDataListView = (ListView) findViewById(R.id.pending_data_list_view);
        synchronizeAllButton = (Button) findViewById(R.id.synchronize_all_button);
        emptyListTextView = (TextView) findViewById(android.R.id.empty);
    }

    private void initializePendingDataListViewData() {
        pendingDataList = new ArrayList<>();
        pendingDataAdapter = new PendingDataAdapter(this, pendingDataList);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(pendingDataAdapter);
        alphaInAnimationAdapter.setAbsListView(pendingDataListView);
        pendingDataListView.setAdapter(alphaInAnimationAdapter);
        // The empty text shows in place of the list when the adapter has no items.
        pendingDataListView.setEmptyView(emptyListTextView);
    }

    private void loadPendingDataList() {
        if (!isPendingDataUpdating) {
            // The database read runs in doInBackground, and the adapter is touched only in
            // onPostExecute, on the main thread.
            AsyncTask<Void, Void, List<PendingDataItem>> loadPendingDataAsyncTask = new AsyncTask<Void, Void, List<PendingDataItem>>() {
                protected List<PendingDataItem> doInBackground(Void... params) {
                    // The field is replaced as well as returned.
                    pendingDataList = PendingDataItem.getAllPendingDataFromDB(PendingDataActivity.this);
                    isPendingDataUpdating = true;
                    return pendingDataList;
                }

                protected void onPostExecute(List<PendingDataItem> pendingData) {
                    PendingDataItemComparator pendingDataItemComparator = new PendingDataItemComparator();
                    // Sorted newest first, so timestamps 100, 300 and 200 are shown as 300, 200,
                    // 100.
                    Collections.sort(pendingData, pendingDataItemComparator);

                    pendingDataAdapter.setItems(pendingData);
                    // Cleared only after the adapter has the new items.
                    isPendingDataUpdating = false;

                    // Synchronize All has succeeded once nothing is left to send.
                    if (isAllPendingDataSynchronizing && pendingData.isEmpty()) {
                        dismissSynchronizeAllProgressDialog();
                        isAllPendingDataSynchronizing = false;
                    }
                }
            };
            loadPendingDataAsyncTask.execute();
        } else {
            Log.d(TAG, "Pending data update already in progress...");
        }
    }

    private void registerUpdatePendingDataReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_PENDING_DATA);
        registerReceiver(updatePendingDataBroadcastReceiver, filter);
    }

    private void registerNoInternetConnectionReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_HANDLE_NO_INTERNET_CONNECTION);
        registerReceiver(noInternetConnectionReceiver, filter);
    }

    private void setSynchronizeAllButtonClickListener() {
        synchronizeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the services start, so an empty reload or a no-internet broadcast
                // during the run closes the dialog.
                isAllPendingDataSynchronizing = true;
                showSynchronizeAllProgressDialog();
                startSynchronizationServices();
                // With nothing to send no service reports back; the reload closes the dialog.
                loadPendingDataList();
            }
        });
    }

    private void showSynchronizeAllProgressDialog() {
        // Not cancelable. It is dismissed once nothing is left to send, on the no-internet
        // broadcast, or in onPause.
        synchronizeAllProgressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.MyTheme));

        synchronizeAllProgressDialog.setTitle(getString(R.string.ksTtlPleaseWait));
        synchronizeAllProgressDialog.setMessage(getString(R.string.synchronizing_all_pending_data));
        synchronizeAllProgressDialog.setCancelable(false);
        synchronizeAllProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        synchronizeAllProgressDialog.show();
    }

    final void dismissSynchronizeAllProgressDialog() {
        // The dialog exists only after the first click, and onPause calls this even when it never
        // opened.
        if (synchronizeAllProgressDialog != null && synchronizeAllProgressDialog.isShowing()) {
            synchronizeAllProgressDialog.dismiss();
        }
    }

    private void showNoInternetConnectionToast() {
        Toast.makeText(this, R.string.internet_error_message, Toast.LENGTH_LONG).show();
    }

    private void startSynchronizationServices() {
        // Same reset as in the no-internet receiver, done before the services start.
        MarkAddressAsVisitedDepartedService.resetEncodedRequestDataInProgress();

        Intent sendNoteService = new Intent(this, SendNoteServiceDeferred.class);
        Intent sendMarkAddressAsVisitedDepartedService = new Intent(this, MarkAddressAsVisitedDepartedService.class);
        Intent sendCustomDataService = new Intent(this, SendCustomDataService.class);
        Intent sendCustomActivityService = new Intent(this, SendCustomActivityService.class);

        // startService returns at once; the four services run independently, so their completion
        // order is not fixed.
        startService(sendNoteService);
        startService(sendMarkAddressAsVisitedDepartedService);
        startService(sendCustomDataService);
        startService(sendCustomActivityService);
    }
}
