/*
 * Click listener that dismisses the dialog of the given read-only dialog fragment whenever the
 * view it is set on is clicked.
 */
package com.velteza.routeoptimizer.ui.dialogs;

import android.view.View;

class ReadOnlyDialogFragmentDismissListener implements View.OnClickListener {

    final ReadOnlyDialogFragment fragment;

    ReadOnlyDialogFragmentDismissListener(ReadOnlyDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getDialog().dismiss();
    }
}
