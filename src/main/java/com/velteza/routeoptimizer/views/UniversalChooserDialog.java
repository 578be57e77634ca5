/*
 * A variant of UniversalDialog that always shows a plain item list, with the inherited title and
 * message when they are set. A click passes the item index and the fragment arguments to the
 * inherited chooser callback. It then dismisses the fragment when close-after-click is on.
 */
package com.velteza.routeoptimizer.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class UniversalChooserDialog extends UniversalDialog {

    private CharSequence[] items;

    private OnChooserPressed onChooserPressed;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        if(getTitle()!=null)
        dialog.setTitle(getTitle());
        if(getMessage()!=null)
        dialog.setMessage(getMessage());
        dialog.setItems(getItems(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(getOnChooserPressed()!=null)
                    getOnChooserPressed().onItemPressed(which, getArguments());
                if(isCloseAfterClick()) UniversalChooserDialog.this.dismiss();
            }
        });
        return dialog.create();
    }

    /**
     * This overrides the parent getter, so both this class and UniversalDialog read items from
     * this field.
     */
    public CharSequence[] getItems() {
        return items;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public static interface OnChooserPressed{
        void onPressed(int item, Bundle arguments);
    }
    /**
     * The callback type UniversalDialog uses for its OK and Cancel buttons.
     */
    public static interface OnPressedDialog {

        void doPositiveClick(Bundle arguments);

        void doNegativeClick(Bundle arguments);
    }
}
