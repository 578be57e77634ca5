/*
 * Shows address-book rows from a cursor, each with an alias and an address line. newView inflates
 * a row and caches both text views and both column indices in a tagged holder. bindView reuses
 * them to copy the current cursor row into the views.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;

public class AddressBookContactsAdapter extends CursorAdapter {
    private LayoutInflater inflater;

    static class ViewHolder {
        TextView aliasTextView;
        TextView addressTextView;
        int aliasColumnIndex;
        int addressColumnIndex;
    }

    public AddressBookContactsAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AddressBookContactsAdapter.ViewHolder viewHolder = (AddressBookContactsAdapter.ViewHolder)view.getTag();

        viewHolder.aliasTextView.setText(cursor.getString(viewHolder.aliasColumnIndex));
        viewHolder.addressTextView.setText(cursor.getString(viewHolder.addressColumnIndex));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        AddressBookContactsAdapter.ViewHolder viewHolder = new AddressBookContactsAdapter.ViewHolder();
        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.inflater_address_book_contact, null, false);

        viewHolder.aliasTextView = (TextView) view.findViewById(R.id.address_book_contact_alias);
        viewHolder.addressTextView = (TextView) view.findViewById(R.id.address_book_contact_address);
        // A missing "address_alias" column throws IllegalArgumentException, while a missing
        // "address_first" column yields -1 instead. Indices are resolved once per row view, so any
        // cursor swapped in later must keep the same column positions.
        viewHolder.aliasColumnIndex = cursor.getColumnIndexOrThrow("address_alias");
        viewHolder.addressColumnIndex = cursor.getColumnIndex("address_first");

        view.setTag(viewHolder);

        return view;
    }
}
