/*
 * A configurable alert dialog fragment that builds one of three layouts from fields set before it
 * is shown. It shows an item list when items are set, otherwise OK and Cancel buttons, or neither
 * in simple mode. Title and message are added only when non-null. Each click passes the item index
 * or button to the matching callback with the fragment's arguments bundle, then dismisses the
 * fragment if close-after-click is on. onStart and onStop report to New Relic's
 * ApplicationStateMonitor.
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
public class UniversalDialog extends DialogFragment implements TraceFieldInterface {

    public static final String TAG = UniversalDialog.class.getSimpleName();

    /**
     * This is the OK/Cancel callback. Like the other instance fields it lives outside the
     * arguments bundle, so a fragment recreated by the framework comes back without it.
     */
    private UniversalChooserDialog.OnPressedDialog onClickAlertDialog;

    private OnChooserPressed onChooserPressed;

    private String title, message;

    private CharSequence[] items;

    /**
     * closeAfterClick applies to item clicks and button clicks alike; isSimple matters only when
     * no items are set.
     */
    private boolean closeAfterClick, isSimple;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        if (getTitle() != null)
            dialog.setTitle(getTitle());
        if (getMessage() != null)
            dialog.setMessage(getMessage());
        // Items take precedence: when items are set, simple mode is ignored and no buttons are
        // added.
        if (getItems() != null) {
            dialog.setItems(getItems(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getOnChooserPressed() != null)
                        getOnChooserPressed().onItemPressed(which, getArguments());
                    if (isCloseAfterClick()) UniversalDialog.this.dismiss();
                }
            });
        } else if (!isSimple) {
            dialog.setPositiveButton(getString(R.string.ksBtnOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (getOnPressedFragmentAlertDialog() != null)
                                getOnPressedFragmentAlertDialog().doPositiveClick(getArguments());
                            // dismiss() here acts on the fragment, removing it through
                            // DialogFragment rather than only closing the dialog window.
                            if (closeAfterClick)
                                UniversalDialog.this.dismiss();
                        }
                    }
            );
            dialog.setNegativeButton(getString(R.string.ksBtnCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (getOnPressedFragmentAlertDialog() != null)
                                getOnPressedFragmentAlertDialog().doNegativeClick(getArguments());
                            if (closeAfterClick)
                                UniversalDialog.this.dismiss();
                        }
                    }
            );
        }
        return dialog.create();
    }

    public UniversalChooserDialog.OnPressedDialog getOnPressedFragmentAlertDialog() {
        return onClickAlertDialog;
    }

    public void setOnPressedDialog(UniversalChooserDialog.OnPressedDialog onPressedFragmentAlertDialog) {
        this.onClickAlertDialog = onPressedFragmentAlertDialog;
    }

    public OnChooserPressed getOnChooserPressed() {
        return onChooserPressed;
    }

    /**
     * In simple mode with no items, the dialog shows only its title and message and has no buttons
     * at all.
     */
    public void setSimpleMode(boolean isSimple) {
        this.isSimple = isSimple;
    }

    public void setOnChooserPressed(OnChooserPressed onChooserPressed) {
        this.onChooserPressed = onChooserPressed;
    }

    public boolean isCloseAfterClick() {
        return closeAfterClick;
    }

    public void setCloseAfterClick(boolean closeAfterClick) {
        this.closeAfterClick = closeAfterClick;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence[] getItems() {
        return items;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    /**
     * The chooser callback receives the index of the clicked item, counted from 0, and the
     * fragment's arguments.
     */
    public static interface OnChooserPressed {
        void onItemPressed(int item, Bundle arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with activityStopped in onStop, so each start reported to the monitor has
        // a matching stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
