/*
 * Shows a non-cancelable alert whose message, button labels and tag are passed as fragment
 * arguments, and reports button clicks to the host activity. Callers use showAlert or newInstance,
 * which put the strings in a Bundle. onAttach then requires the activity to implement
 * AlertDialogClickListener. onCreateDialog reads the arguments back and builds the dialog with the
 * activity kept by the base class. The tag names the fragment in the fragment manager and is also
 * passed to the listener so one activity can tell its alerts apart.
 */
package com.velteza.routeoptimizer.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.dialogs.storage.AlertParamsStorage;

public class AlertDialogFragment extends AbstractFragmentDialog {

    /**
     * Keys into the argument Bundle; newInstance writes them and onCreateDialog reads them.
     */
    private static final String POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String NEGATIVE_BUTTON = "NEGATIVE_BUTTON";
    private static final String TITLE = "TITLE";
    private static final String TAG = "TAG";
    private static final String MESSAGE = "MESSAGE";
    private AlertDialogClickListener mListener;

    public static AlertDialogFragment newInstance(String title, String message,
                                                  String positiveButton, String negativeButton, String tag) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_BUTTON, positiveButton);
        args.putString(NEGATIVE_BUTTON, negativeButton);
        args.putString(TAG, tag);
        frag.setArguments(args);
        // Back presses and outside touches do not close it, so the dialog is closed through its
        // buttons.
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement the listener fails here, on attach, instead of on the
            // first button click.
            mListener = (AlertDialogClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AlertDialogClickListener");
        }
        // Super stores the activity in mActivity, which onCreateDialog needs for the builder.
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getArguments().getString(TITLE);
        String msg = getArguments().getString(MESSAGE);
        String positiveButton = getArguments().getString(POSITIVE_BUTTON);
        String negativeButton = getArguments().getString(NEGATIVE_BUTTON);
        // A null tag becomes "Alert" for the callbacks only; the fragment manager still gets the
        // raw tag from showAlert.
        final String tag = (getArguments().getString(TAG) == null) ? "Alert" : getArguments().getString(TAG);


        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The positive button is always added; with a null label it shows the R.string.ok text.
        builder.setPositiveButton(
                (positiveButton == null) ? getString(R.string.ok) : positiveButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListener.onPositiveButtonClick(tag);
                    }
                });

        // The negative button is optional: passing null, e.g. newInstance(t, m, "Yes", null,
        // "save"), gives a one-button dialog.
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            mListener.onNegativeButtonClick(tag);
                        }
                    });
        }
        // The title is always the fixed "Alert" text
        builder.setTitle("Alert");
        builder.setMessage(msg);
        return builder.create();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public static void showAlert(FragmentActivity mActivity, AlertParamsStorage alertStorage) {
        // The same storage tag goes into the arguments and into show(), so the callback tag
        // matches the fragment's tag unless it is null.
        DialogFragment newFragment = AlertDialogFragment.newInstance(alertStorage.getTitle(),
                alertStorage.getMessage(),
                alertStorage.getPositiveButton(),
                alertStorage.getNegativeButton(),
                alertStorage.getTag());
        newFragment.show(mActivity.getSupportFragmentManager(),
                alertStorage.getTag());
    }

    /**
     * Implemented by the host activity; each callback receives the tag of the alert whose button
     * was clicked.
     */
    public interface AlertDialogClickListener {
        void onNegativeButtonClick(String tag);
        void onPositiveButtonClick(String tag);
    }
}
