/*
 * Displays one address-book contact's fields and lets the user edit them. Its host,
 * AddressBookDetailsActivity, owns the contact, the address picked on the map, and the "new" and
 * "editing" flags. onCreateView stores the activity, inflates the layout and calls initViews.
 * initViews binds the views, fills them with fillViewWithData and wires the buttons. Edit turns on
 * editing and hands control to the map fragment. Done checks the alias, copies every field back
 * into the activity's contact, then asks the activity to edit or add depending on its editing
 * flag.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.activities.AddressBookDetailsActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUtils;

/**
 * Class for showing second fragment - edit details of address book address
 */
public class AddressBookDetailsInfoFragment extends MainFragment {

    public static final String TAG = AddressBookDetailsInfoFragment.class.getSimpleName();

    /**
     * Set in onCreateView; all other methods read it, so none of them may run before onCreateView.
     */
    private AddressBookDetailsActivity parentActivity;
    private Button btnBack;
    private Button btnDone;
    private Button btnEdit;
    private EditText editAlias;
    private EditText editFirstName;
    private EditText editLastName;
    private EditText editPhone;
    private EditText editEmail;
    private EditText editGroup;
    private EditText editAddressFirst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast fails with a ClassCastException if the fragment is placed in any other
        // activity.
        parentActivity = (AddressBookDetailsActivity) getActivity();
        View v = inflater.inflate(R.layout.address_book_details_info, container, false);
        initViews(v);

        trackScreen();
        return v;
    }

    @Override
    public void initViews(View v) {

        btnBack = (Button) v.findViewById(R.id.address_book_info_back);
        btnDone = (Button) v.findViewById(R.id.address_book_info_done);
        btnEdit = (Button) v.findViewById(R.id.address_book_info_edit);

        editAlias = (EditText) v.findViewById(R.id.address_book_alias_edit);
        editFirstName = (EditText) v.findViewById(R.id.address_book_first_name_edit);
        editLastName = (EditText) v.findViewById(R.id.address_book_last_name_edit);
        editPhone = (EditText) v.findViewById(R.id.address_book_phone_edit);
        editEmail = (EditText) v.findViewById(R.id.address_book_email_edit);
        editGroup = (EditText) v.findViewById(R.id.address_book_group_edit);
        editAddressFirst = (EditText) v.findViewById(R.id.address_book_address_1_edit);

        // Runs after every button and field is bound, because fillViewWithData calls enableEditing
        // and refreshTopBar, which change button visibility.
        fillViewWithData();

        /* Set listeners */

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEditing();
                // Setting the flag here makes Done take the edit path, and makes the map
                // fragment's Back return to this screen instead of finishing the activity.
                parentActivity.setEditing(true);
                parentActivity.showMapFrgment();
            }
        });

        // INVISIBLE hides the Edit button but keeps its space in the layout.
        if (AccountUtils.isReadOnlyUser()) { // If user is read-only -> can watch details but not an able to change them
            btnEdit.setVisibility(View.INVISIBLE);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.showMapFrgment();
                AppUtils.hideSoftKeyboard(parentActivity);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The alias is the only field checked; TextUtils.isEmpty passes a whitespace-only
                // alias such as " ".
                if (isAliasEmpty()) {
                    Toast.makeText(parentActivity, R.string.address_book_message_empty_alias, Toast.LENGTH_LONG).show();
                } else {
                    // The fields are written into the activity's contact before the edit or add
                    // call is made.
                    constructAddressBookContact();
                    if (parentActivity.isEditing()) {
                        parentActivity.doWorkEditAddress();
                    } else {
                        parentActivity.doWorkAddAddress();
                    }
                }
            }
        });
    }

    public void fillViewWithData() {
        // An existing contact gets every field filled, starts read-only and hides the keyboard. A
        // new contact goes straight to editing with only the map-picked address filled.
        if (!parentActivity.isContactNew()) {

            editAlias.setText(parentActivity.getCurrentContact().getAlias());
            editFirstName.setText(parentActivity.getCurrentContact().getFirstName());
            editLastName.setText(parentActivity.getCurrentContact().getLastName());
            editPhone.setText(parentActivity.getCurrentContact().getPhoneNumber());
            editEmail.setText(parentActivity.getCurrentContact().getEmail());
            editGroup.setText(parentActivity.getCurrentContact().getGroup());
            editAddressFirst.setText(parentActivity.getCurrentContact().getAddressFirst());

            // Keeps the soft keyboard closed on open, since the fields are not editable in view
            // mode.
            parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            refreshTopBar();

        } else {
            enableEditing();

            editAddressFirst.setText(parentActivity.getCurrentContact().getAddressFirst());
        }
    }

    public void enableEditing() {

        btnEdit.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        btnDone.setVisibility(View.VISIBLE);

        editAlias.setEnabled(true);
        // Focus goes to the alias, the one field Done requires.
        editAlias.requestFocus();
        editFirstName.setEnabled(true);
        editLastName.setEnabled(true);
        editPhone.setEnabled(true);
        editEmail.setEnabled(true);
        editGroup.setEnabled(true);
        editAddressFirst.setEnabled(false); // We can't edit address manually, but using map
    }

    public void refreshTopBar() {

        // View mode applies only to an existing contact that is not being edited; a new contact
        // always shows Back and Done.
        if (!parentActivity.isEditing() && !parentActivity.isContactNew()) { // Not editing mode
            btnEdit.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
        } else {
            enableEditing();
            btnEdit.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOkResponseResult(ServerResponse okResponse) {

    }

    /**
     * Checks the text as shown, so an alias of "" counts as empty.
     */
    public boolean isAliasEmpty() {
        return TextUtils.isEmpty(editAlias.getText().toString());
    }

    public void constructAddressBookContact() {
        AddressBookContact addressBookContact = parentActivity.getCurrentContact();

        addressBookContact.setAlias(editAlias.getText().toString());
        addressBookContact.setFirstName(editFirstName.getText().toString());
        addressBookContact.setLastName(editLastName.getText().toString());
        addressBookContact.setPhoneNumber(editPhone.getText().toString());
        addressBookContact.setEmail(editEmail.getText().toString());
        addressBookContact.setGroup(editGroup.getText().toString());
        // The address text is taken from the field first. It is replaced below, along with
        // lat/lng, when a map address has been picked; otherwise the coordinates stay unchanged.
        addressBookContact.setAddressFirst(editAddressFirst.getText().toString());

        Address contactAddress = parentActivity.getCurrentAddress();

        if(contactAddress != null){
            addressBookContact.setAddressFirst(contactAddress.getName());
            addressBookContact.setLat(contactAddress.getLatitude());
            addressBookContact.setLng(contactAddress.getLongtitude());
        }
    }
}
