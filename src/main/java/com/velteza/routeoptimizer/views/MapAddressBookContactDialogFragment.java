/*
 * Shows a contact's alias and first address in an untitled dialog, with an Info button. The caller
 * sets the contact and the Info listener before the view is built. Info closes the dialog and then
 * passes the click on.
 */
package com.velteza.routeoptimizer.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.AddressBookContact;

/**
 * The address book map's marker window: the tapped contact's alias and address, and an Info
 * button handled by the given listener.
 */
public class MapAddressBookContactDialogFragment extends DialogFragment {

    /**
     * Read only in onCreateView, so the setters must run before the dialog creates its view.
     */
    private AddressBookContact addressContact;
    private View.OnClickListener infoClickListener;

    public void setInfoClickListener(View.OnClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    public void setAddressContact(AddressBookContact addressContact) {
        this.addressContact = addressContact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the title is dropped
        // first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.map_address_book_contact_dialog, container, false);
        // With no contact set, the two texts keep whatever the layout gives them.
        if (addressContact != null) {
            ((TextView) view.findViewById(R.id.address_book_contact_alias)).setText(addressContact.getAlias());
            ((TextView) view.findViewById(R.id.address_book_contact_address)).setText(addressContact.getAddressFirst());
        }
        view.findViewById(R.id.address_book_contact_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a null listener still
                // closes it.
                dismiss();
                if (infoClickListener != null) {
                    infoClickListener.onClick(v);
                }
            }
        });
        return view;
    }
}
