/*
 * Inflates the read-only notice each time its view is created. The title comes from a string
 * resource, and the only button gets a listener that holds this fragment.
 */
package com.velteza.routeoptimizer.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velteza.routeoptimizer.R;

/**
 * Tells a read-only member that routes can't be changed; its button closes it.
 */
public class ReadOnlyDialogFragment extends AbstractFragmentDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.read_only_dialog_title);
        // Passing false leaves attaching to the fragment, which adds the returned view itself.
        View view = inflater.inflate(R.layout.read_only_dialog, container, false);
        view.findViewById(R.id.read_only_dialog_ok_button)
                .setOnClickListener(new ReadOnlyDialogFragmentDismissListener(this));
        return view;
    }
}
