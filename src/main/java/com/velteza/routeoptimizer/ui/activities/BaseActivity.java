/*
 * Sends works to WorkService and routes each reply back to the screen. doWork wraps the id and
 * data in a GenericWork and records a JobHandler in pendingJobs. It registers workDoneReceiver for
 * the work's action when no job of that action is pending, then starts the service. When a reply
 * broadcast arrives, the receiver drops one pending job, closes the progress dialog and dispatches
 * the reply by its status. The receiver stays registered while pendingJobs holds any entry, and
 * onDestroy unregisters it if jobs remain.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.lib.service.JobHandler;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.interfaces.ResponseListener;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.GenericWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.current_location.SendCurrentLocationService;
import com.velteza.routeoptimizer.utils.VLLocationManager;
import com.velteza.routeoptimizer.views.UpsellingPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. It sends works to WorkService and hands each reply to the registered
 * fragment observer, or else to this activity's handlers. It also holds the progress dialog, the
 * action bar title and the permission helpers the screens share.
 */
public abstract class BaseActivity extends FragmentActivity implements ResponseListener {

    // ------------------------------------------------------
    // Public static const members
    //-------------------------------------------------------

    public static final int WORK_AUTHENTICATION = Work.WORK_AUTHENTICATION;

    /**
     * Receives the replies of the works a fragment sends through its activity.
     */
    public interface FragmentObserver {
        void onOkResponseResult(ServerResponse response);

        void onErrorResponseResult(AbstractServerResponse response);

        void onNoInetResponseResult(AbstractServerResponse response);
    }

    // ------------------------------------------------------
    // Protected members
    //-------------------------------------------------------

    protected String TAG = getClass().getSimpleName();

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    private static final String APP_NAME_PLACEHOLDER = "{app_name}";

    /**
     * Holds one entry per doWork call, so two calls for the same action leave two entries.
     */
    private final List<JobHandler> pendingJobs = new ArrayList<JobHandler>();
    /**
     * A single slot: when set, every reply goes to it instead of this activity's handlers, and
     * registering again replaces the earlier observer.
     */
    private FragmentObserver fragmentObserver;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressDialog progressDialog;

    /**
     * Registered for the action of every work in flight; each reply ends one work of its action.
     */
    private final BroadcastReceiver workDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters added earlier stay active until the list empties, so a broadcast for an
            // action with no job left here is dropped.
            if (!hasPendingJob(intent.getAction())) {
                return;
            }
            // WorkService puts the reply in the DATA extra, and the cast expects an
            // AbstractServerResponse there.
            AbstractServerResponse response = (AbstractServerResponse) intent.getSerializableExtra(WorkService.DATA);
            // Stamps the work's action on the reply so handlers can tell which work answered.
            response.setAction(intent.getAction());
            // Ends one job before dispatch. If this was the last job, a handler that calls doWork
            // again registers the receiver anew.
            finishJob(intent.getAction());
            // Closes the dialog on the first reply, even if other jobs are still pending.
            dismissProgress();
            dispatchResponse(response);
        }
    };

    // ------------------------------------------------------
    // Lifecycle
    //-------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses fill these hooks; views are built first, then values, then listeners.
        initGui();
        initValues();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // The receiver can only still be registered while jobs remain, because finishJob already
        // unregistered it when the list emptied.
        if (!pendingJobs.isEmpty()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(workDoneReceiver);
            pendingJobs.clear();
        }
        // Closes the dialog so it does not outlive the activity's window.
        dismissProgress();
        super.onDestroy();
    }

    protected void initGui() {
    }

    protected void initValues() {
    }

    protected void initListeners() {
    }

    // ------------------------------------------------------
    // Works
    //-------------------------------------------------------

    public void doWork(int workId, boolean showProgress) {
        // Sends no request data; the reply still comes back through the receiver.
        doWork(workId, null, showProgress);
    }

    public void doWork(int workId, AbstractRequestData data) {
        // Runs without the progress dialog.
        doWork(workId, data, false);
    }

    public void doWork(int workId, AbstractRequestData data, boolean showProgress) {
        // The action that Work supplies is used for the filter, the pending list and the service
        // intent alike, so the reply broadcast matches this job.
        Work work = new GenericWork(workId);
        work.setData(data);

        JobHandler jobHandler = new JobHandler();
        jobHandler.setWork(work);
        jobHandler.setIntentFilter(new IntentFilter(work.getAction()));
        // Registers once per action; a later job with the same action relies on the filter already
        // added.
        if (!hasPendingJob(work.getAction())) {
            LocalBroadcastManager.getInstance(this).registerReceiver(workDoneReceiver, jobHandler.getIntentFilter());
        }
        // Added after the check above, so that check sees only earlier jobs of this action.
        pendingJobs.add(jobHandler);

        // Shown before the service starts; any later reply closes it.
        if (showProgress) {
            showProgress();
        }

        Intent intent = new Intent(this, WorkService.class);
        // The whole work, with its data, travels as a serializable extra, and the intent's action
        // matches the one the receiver waits for.
        intent.putExtra(WorkService.DATA, work);
        intent.setAction(work.getAction());
        startService(intent);
    }

    public void registerFragmentObserver(FragmentObserver observer) {
        // Replaces any observer set before; replies go to this one from now on.
        fragmentObserver = observer;
    }

    public void unRegisterFragmentObserver() {
        // From here on, replies fall back to onOkHandler, onErrorHandler and onNoInetHandler.
        fragmentObserver = null;
    }

    /**
     * Does nothing by default; screens that need OK replies override it.
     */
    @Override
    public void onOkHandler(ServerResponse response) {
    }

    @Override
    public void onErrorHandler(AbstractServerResponse response) {
        // Shows the reply's message for the long toast duration, and subclasses may override this.
        Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoInetHandler(AbstractServerResponse response) {
        // Shows the reply's message in a short toast.
        Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the list and compares actions with equals; it returns false for an empty list.
     */
    private boolean hasPendingJob(String action) {
        for (JobHandler jobHandler : pendingJobs) {
            if (jobHandler.getWork().getAction().equals(action)) {
                return true;
            }
        }
        return false;
    }

    private void finishJob(String action) {
        for (JobHandler jobHandler : pendingJobs) {
            if (jobHandler.getWork().getAction().equals(action)) {
                // Removes only the first matching job. The break is needed because the for-each
                // loop would throw ConcurrentModificationException on its next step after a
                // removal. For example, with two pending jobs of action A, one reply leaves one A
                // job.
                pendingJobs.remove(jobHandler);
                break;
            }
        }
        // With no job left, the receiver is unregistered; the next doWork registers it again
        // because hasPendingJob then returns false.
        if (pendingJobs.isEmpty()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(workDoneReceiver);
        }
    }

    private void dispatchResponse(AbstractServerResponse response) {
        // OK goes to the ok path, NO_INET to the no-internet path, and any other status to the
        // error path; only the OK case casts to ServerResponse.
        switch (response.getStatus()) {
            case OK:
                if (fragmentObserver != null) {
                    fragmentObserver.onOkResponseResult((ServerResponse) response);
                } else {
                    onOkHandler((ServerResponse) response);
                }
                break;
            case NO_INET:
                if (fragmentObserver != null) {
                    fragmentObserver.onNoInetResponseResult(response);
                } else {
                    onNoInetHandler(response);
                }
                break;
            default:
                if (fragmentObserver != null) {
                    fragmentObserver.onErrorResponseResult(response);
                } else {
                    onErrorHandler(response);
                }
                break;
        }
    }

    // ------------------------------------------------------
    // Screen helpers
    //-------------------------------------------------------

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.ksTtlPleaseWait));
            // Not cancelable, so the user cannot close it while a work runs; only dismissProgress
            // does.
            progressDialog.setCancelable(false);
        }
        // Skips showing when the dialog is already visible or the activity is finishing, which
        // would leave a dialog on a closing window.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void configureActionBar(String title, boolean homeVisible) {
        ActionBar actionBar = getActionBar();
        // Without an action bar, the title and home settings are skipped.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(homeVisible);
            actionBar.setHomeButtonEnabled(homeVisible);
        }
    }

    protected void trackScreen() {
        Tracker t = RouteForMeApplication.getInstance().getTracker(
                RouteForMeApplication.TrackerName.APP_TRACKER);
        // The screen is named by the runtime class's simple name, so each subclass reports itself.
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Puts the app's name in place of the placeholder in the view's text.
     */
    protected void replaceAppNameInTextView(int viewId) {
        TextView textView = (TextView) findViewById(viewId);
        // String.replace swaps every occurrence, so "Welcome to {app_name}" gets the app name in
        // place of the placeholder. The view must exist and be a TextView, or the cast or the call
        // fails.
        textView.setText(textView.getText().toString().replace(APP_NAME_PLACEHOLDER, getString(R.string.app_name)));
    }

    public void hideKeyboard() {
        View focusedView = getCurrentFocus();
        // Without a focused view there is no window token to use, so nothing is hidden.
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public void startCurrentLocationSendingService() {
        // The location service starts only when the permission is already held; nothing is
        // requested here.
        if (VLLocationManager.checkLocationPermission(this)) {
            startService(new Intent(this, SendCurrentLocationService.class));
        }
    }

    public void showUpsellingPopup(int subscriptionPlanId, int descriptionStringResourceId) {
        new UpsellingPopup(this, R.style.FullScreenDialogTheme, subscriptionPlanId, descriptionStringResourceId).show();
    }

    // ------------------------------------------------------
    // Permissions; each answers whether the permission is held now
    //-------------------------------------------------------

    public void requestLocationPermission() {
        // Asks without checking first. Each helper uses its own request code, 12 to 16, so each
        // result can be told apart by its code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 12);
    }

    public boolean checkReadWriteExternalStoragePermission(boolean shouldRequestPermission) {
        return checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, shouldRequestPermission, 13);
    }

    public boolean checkReadContactsPermission() {
        // Always requests the permission when it is not granted.
        return checkPermissions(new String[]{Manifest.permission.READ_CONTACTS}, true, 14);
    }

    public boolean checkCaptureImagePermission(boolean shouldRequestPermission) {
        return checkPermissions(new String[]{Manifest.permission.CAMERA}, shouldRequestPermission, 15);
    }

    public boolean checkGetAccountPermission(boolean shouldRequestPermission) {
        return checkPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, shouldRequestPermission, 16);
    }

    private boolean checkPermissions(String[] permissions, boolean shouldRequestPermission, int requestCode) {
        for (String permission : permissions) {
            // Returns false at the first permission not granted, and an empty array gives true.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldRequestPermission) {
                    // Requests the whole array, including permissions already granted.
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                }
                return false;
            }
        }
        return true;
    }
}
