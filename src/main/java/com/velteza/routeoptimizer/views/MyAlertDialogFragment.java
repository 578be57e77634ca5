/*
 * Shows an OK/Cancel alert as a support-library dialog fragment and reports clicks to an optional
 * callback, passing the fragment's arguments bundle along. The title is a string resource id read
 * from the arguments under TITLE_ID, so arguments must be set before the dialog is created.
 * onStart and onStop report to New Relic's ApplicationStateMonitor, so the agent sees the dialog
 * start and stop.
 */
package com.velteza.routeoptimizer.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.velteza.routeoptimizer.R;

@Instrumented
public class MyAlertDialogFragment extends DialogFragment implements TraceFieldInterface {

    /**
     * The callback is held only in a field, not in the arguments. A fragment recreated by the
     * framework has no callback until it is set again, which is why the button handlers check for
     * null.
     */
    private OnPressedFragmentAlertDialog onPressedFragmentAlertDialog;

    public static final String TITLE_ID = "title";
    public static final String MESSAGE = "message";

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt(TITLE_ID);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(getString(R.string.ksBtnOK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The callback is read at click time and receives the same
                                // arguments bundle that supplied the title.
                                if (getOnPressedFragmentAlertDialog() != null)
                                    getOnPressedFragmentAlertDialog().doPositiveClick(getArguments());
                            }
                        }
                )
                .setNegativeButton(getString(R.string.ksBtnCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (getOnPressedFragmentAlertDialog() != null)
                                    getOnPressedFragmentAlertDialog().doNegativeClick(getArguments());
                            }
                        }
                )
                .create();
    }


    public OnPressedFragmentAlertDialog getOnPressedFragmentAlertDialog() {
        return onPressedFragmentAlertDialog;
    }

    public void setOnPressedFragmentAlertDialog(OnPressedFragmentAlertDialog onPressedFragmentAlertDialog) {
        this.onPressedFragmentAlertDialog = onPressedFragmentAlertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each activityStarted call here is paired with activityStopped in onStop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
