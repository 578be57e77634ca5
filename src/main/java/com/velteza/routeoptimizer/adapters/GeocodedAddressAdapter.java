/*
 * Shows geocoded addresses grouped under section headers. It takes them from GeocodedAddressItems
 * as one flat list mixing HeaderItem and AddressList objects. The adapter keeps that list and
 * re-reads it in notifyDataSetChanged, so a change to the source shows only after that call. Each
 * row type has its own layout and view holder, and reporting two view types keeps recycling within
 * the same type. Deleting from a row removes the entry from the source and refreshes the list.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressList;
import com.velteza.routeoptimizer.data.GeocodedAddressItems;
import com.velteza.routeoptimizer.data.HeaderItem;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;

import java.util.List;

import org.apache.http.util.TextUtils;

public class GeocodedAddressAdapter extends BaseAdapter {

    private static final int NUMBER_OF_VIEW_TYPES = 2;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ADDRESS = 1;
    /**
     * Any element that is not a HeaderItem is cast to AddressList in getView.
     */
    private List<Object> itemsWithSectionHeaders;
    private LayoutInflater layoutInflater;
    private GeocodedAddressItems geocodedAddressItems;

    public GeocodedAddressAdapter(Context context, GeocodedAddressItems geocodedAddressItems) {
        this.geocodedAddressItems = geocodedAddressItems;
        itemsWithSectionHeaders = geocodedAddressItems.getItemsWithSectionHeaders();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-read before super so that getCount and getItem see the new list when the view
        // redraws.
        itemsWithSectionHeaders = geocodedAddressItems.getItemsWithSectionHeaders();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsWithSectionHeaders.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsWithSectionHeaders.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A HeaderItem maps to 0 and anything else maps to 1. These values must stay below
        // getViewTypeCount(), because the list uses them to pick which recycled views to hand
        // back.
        boolean isHeader = (item instanceof HeaderItem);
        return isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ADDRESS;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return NUMBER_OF_VIEW_TYPES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View itemView;
        Object item = getItem(position);
        boolean isHeader = (item instanceof HeaderItem);

        // Because of getItemViewType, convertView here is always of the matching row type. That
        // makes the tag casts in the helpers hold.
        if (isHeader) {
            HeaderItem headerItem = (HeaderItem) item;
            itemView = createViewForHeader(headerItem, convertView);
        } else {
            AddressList addressList = (AddressList) item;
            itemView = createViewForAddress(addressList, convertView);
        }
        return itemView;
    }

    private View createViewForHeader(HeaderItem headerItem, View convertView) {
        HeaderViewHolder headerViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_view_header, null, false);
            headerViewHolder = new HeaderViewHolder();
            headerViewHolder.headerTextView =
                    (TextView) convertView.findViewById(R.id.list_view_header_text_view);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }
        headerViewHolder.headerTextView
                .setText(headerItem.getHeaderId());
        return convertView;
    }

    private View createViewForAddress(final AddressList addressList, View convertView) {
        AddressViewHolder addressViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.uploaded_address_item, null, false);
            addressViewHolder = new AddressViewHolder();
            addressViewHolder.primaryTextView =
                    (TextView) convertView.findViewById(R.id.uploaded_address_item_primary_text_view);
            addressViewHolder.secondaryTextView =
                    (TextView) convertView.findViewById(R.id.uploaded_adddress_item_secondary_text_view);
            addressViewHolder.deleteImageView =
                    (ImageView) convertView.findViewById(R.id.uploaded_address_item_delete_image_view);
            // The bottom margin from the inflated layout is saved once, so it can be restored
            // after an alias row sets it to 0.
            addressViewHolder.primaryBottomMargin = ((LinearLayout.LayoutParams)
                    addressViewHolder.primaryTextView.getLayoutParams()).bottomMargin;
            convertView.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) convertView.getTag();
        }

        Address address = addressList.getSelectedAddress();
        String alias = addressList.getAlias();
        // The selected Address's name is preferred. Without one, the list entry's own name is
        // used.
        String addressName = address != null ? address.getName() : addressList.getAddressName();
        int addressNumber = addressList.getSequenceNumber();

        // Sequence 3 with alias "Depot" shows "3. Depot" with the name below and a zero margin.
        // Without an alias it shows "3. " plus the name, with the second line hidden and the
        // margin restored. Both branches set the margin because rows are recycled.
        if (!TextUtils.isEmpty(alias)) {
            addressViewHolder.primaryTextView.setText(addressNumber + ". " + alias);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    addressViewHolder.primaryTextView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            addressViewHolder.primaryTextView.setLayoutParams(layoutParams);
            addressViewHolder.secondaryTextView.setText(addressName);
            addressViewHolder.secondaryTextView.setVisibility(View.VISIBLE);
        } else {
            addressViewHolder.primaryTextView.setText(addressNumber + ". " + addressName);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    addressViewHolder.primaryTextView.getLayoutParams();
            layoutParams.bottomMargin = addressViewHolder.primaryBottomMargin;
            addressViewHolder.primaryTextView.setLayoutParams(layoutParams);
            addressViewHolder.secondaryTextView.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled row deletes the entry it now shows.
        addressViewHolder.deleteImageView.setOnTouchListener(new AlphaTouchListener());
        addressViewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                geocodedAddressItems.deleteAddressList(addressList);
                // The override above re-reads the list, so the deleted entry and any emptied
                // header disappear on redraw.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Kept in the row's tag so child lookups and the saved margin survive recycling.
     */
    private class AddressViewHolder {
        private TextView primaryTextView;
        private TextView secondaryTextView;
        private ImageView deleteImageView;
        private int primaryBottomMargin;
    }

    private class HeaderViewHolder {
        private TextView headerTextView;
    }
}
