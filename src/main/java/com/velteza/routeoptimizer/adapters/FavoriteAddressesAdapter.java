/*
 * Lists favourite addresses, one row each. With an alias, the alias is on the main line and the
 * address name is below it; without one, the name is on the main line and the second line is
 * hidden.
 */
package com.velteza.routeoptimizer.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;

import java.util.ArrayList;

public class FavoriteAddressesAdapter extends ArrayAdapter<Address> {

    private Activity activity;

    public FavoriteAddressesAdapter(Activity context, ArrayList<Address> addresses) {
        super(context, R.layout.favorite_list_item, addresses);
        activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflates a row only when no recycled view is given. Both lines are rewritten on every
        // bind.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.favorite_list_item, parent, false);
        }
        TextView name = (TextView) rowView.findViewById(R.id.textName);
        TextView alias = (TextView) rowView.findViewById(R.id.textAlias);

        Address address = getItem(position);
        alias.setText(!TextUtils.isEmpty(address.getAlias()) ? address.getAlias() : address.getName());
        name.setText(!TextUtils.isEmpty(address.getAlias()) ? address.getName() : "");
        name.setVisibility(!TextUtils.isEmpty(address.getAlias()) ? View.VISIBLE : View.GONE);

        return rowView;
    }
}
