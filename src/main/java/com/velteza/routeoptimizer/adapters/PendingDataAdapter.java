/*
 * Shows pending data items in a list, each row with a description, an icon and, when known, a
 * formatted modification time. ArrayAdapter holds the items; getView recycles rows through a
 * ViewHolder stored in the view tag and reads each item via getItem. setItems replaces the whole
 * content.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.PendingDataItem;
import com.velteza.routeoptimizer.utils.Formatters;

import java.util.List;

public class PendingDataAdapter extends ArrayAdapter<PendingDataItem> {

    private LayoutInflater layoutInflater;

    public PendingDataAdapter(Context context, List<PendingDataItem> pendingDataItemList) {
        // The layout id given to the superclass is the same one getView inflates itself.
        super(context, R.layout.pending_data_list_item, pendingDataItemList);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PendingDataItemViewHolder pendingDataItemViewHolder;

        if (convertView == null) {
            // inflate the layout
            convertView = layoutInflater.inflate(R.layout.pending_data_list_item, parent, false);

            // set up the ViewHolder
            pendingDataItemViewHolder = new PendingDataItemViewHolder();
            pendingDataItemViewHolder.pendingDataDescriptionTextView = (TextView) convertView.findViewById(R.id.pending_data_description_text_view);
            pendingDataItemViewHolder.pendingDataTimeTextView = (TextView) convertView.findViewById(R.id.pending_data_time_text_view);
            pendingDataItemViewHolder.pendingDataIconImageView = (ImageView) convertView.findViewById(R.id.pending_data_icon_image_view);

            // store the holder with the view.
            convertView.setTag(pendingDataItemViewHolder);
        } else {
            // reuse the stored viewHolder instead of calling findViewById() again
            pendingDataItemViewHolder = (PendingDataItemViewHolder) convertView.getTag();
        }

        // Reads from the ArrayAdapter backing list, so it reflects the latest setItems call.
        PendingDataItem pendingDataItem = getItem(position);

        pendingDataItemViewHolder.pendingDataDescriptionTextView.setText(pendingDataItem.getPendingDataDescription());
        pendingDataItemViewHolder.pendingDataIconImageView.setImageResource(pendingDataItem.getPendingDataIconDrawableResourceId());

        long pendingDataTimestamp = pendingDataItem.getDataModificationTimestamp();
        // A zero timestamp means no time is known and the time view is hidden; both branches set
        // visibility because a recycled row may have hidden it before.
        if(pendingDataTimestamp == 0){
            pendingDataItemViewHolder.pendingDataTimeTextView.setVisibility(View.GONE);
        } else {
            String formattedActivityTime = Formatters.formatInfoDate(pendingDataTimestamp);
            pendingDataItemViewHolder.pendingDataTimeTextView.setVisibility(View.VISIBLE);
            pendingDataItemViewHolder.pendingDataTimeTextView.setText(formattedActivityTime);
        }

        return convertView;
    }

    /**
     * Shows the given items in place of the current ones.
     */
    public void setItems(List<PendingDataItem> pendingDataItemList) {
        // ArrayAdapter modifies its backing list, the one given to the constructor, and by default
        // notifies the list view after each of these two calls.
        clear();
        addAll(pendingDataItemList);
    }

    private class PendingDataItemViewHolder {

        private TextView pendingDataDescriptionTextView;
        private TextView pendingDataTimeTextView;
        private ImageView pendingDataIconImageView;

    }
}
