/*
 * Renders activity stream entries as list rows, each with a message, an optional creator name, an
 * optional formatted time and an icon chosen by activity type. A static table is built once when
 * the class loads. It maps type strings to drawable resources and is shared by all adapter
 * instances. The constructor reads the signed-in member id from stored account settings, and
 * getView compares each item's member id against it to hide the creator on the user's own
 * activity. Rows are recycled through a tagged view holder, so each bind resets the visibility and
 * icon state it varies instead of relying on a fresh view.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.ActivityStreamItem;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityStreamAdapter extends ArrayAdapter<ActivityStreamItem> {

    private LayoutInflater layoutInflater;
    private String currentUserMemberId;

    /**
     * Keys are matched exactly and case-sensitively. Slug-style keys such as "route-merge" and
     * phrase-style keys such as "Region was Created" must arrive in exactly this spelling, and any
     * other type string gets no icon.
     */
    private static Map<String, Integer> activityIconDrawableMap = new HashMap<String, Integer>();

    static {
        // Filled once at class load. A new activity type needs its key added here together with a
        // drawable resource.
        activityIconDrawableMap.put("delete-destination", R.drawable.icon_delete_destination_black);
        activityIconDrawableMap.put("insert-destination", R.drawable.icon_insert_destination_black);
        activityIconDrawableMap.put("mark-destination-departed", R.drawable.icon_mark_destination_departed_black);
        activityIconDrawableMap.put("move-destination", R.drawable.icon_move_destination_black);
        activityIconDrawableMap.put("update-destinations", R.drawable.icon_update_destinations_black);
        activityIconDrawableMap.put("mark-destination-visited", R.drawable.icon_mark_destination_visited_black);
        activityIconDrawableMap.put("member-created", R.drawable.icon_member_created_black);
        activityIconDrawableMap.put("member-deleted", R.drawable.icon_member_deleted_black);
        activityIconDrawableMap.put("member-modified", R.drawable.icon_member_modified_black);
        activityIconDrawableMap.put("note-insert", R.drawable.icon_add_note_black);
        activityIconDrawableMap.put("route-delete", R.drawable.icon_route_delete_black);
        activityIconDrawableMap.put("route-optimized", R.drawable.icon_route_optimized_black);
        activityIconDrawableMap.put("route-owner-changed", R.drawable.icon_route_owner_changed_black);
        activityIconDrawableMap.put("destination-out-sequence", R.drawable.icon_destinatiom_out_of_sequence_black);
        activityIconDrawableMap.put("route-merge", R.drawable.icon_route_merge_black);
        activityIconDrawableMap.put("route-duplicate", R.drawable.icon_route_duplicate_black);
        activityIconDrawableMap.put("driver-arrived-early", R.drawable.icon_driver_arrived_early_black);
        activityIconDrawableMap.put("driver-arrived-in-time", R.drawable.icon_driver_arrived_in_time_black);
        activityIconDrawableMap.put("driver-arrived-late", R.drawable.icon_driver_arrived_late_black);
        activityIconDrawableMap.put("geofence-entered", R.drawable.icon_geofence_entered_black);
        activityIconDrawableMap.put("geofence-left", R.drawable.icon_geofence_left_black);
        activityIconDrawableMap.put("User Went Off-Road", R.drawable.icon_user_went_off_road_black);
        activityIconDrawableMap.put("User Took Valid Alternate Route", R.drawable.icon_user_took_valid_alternate_route_black);
        activityIconDrawableMap.put("User Went Back On Paved Road", R.drawable.icon_user_went_back_on_paved_route_black);
        activityIconDrawableMap.put("User Took Invalid Alternate Route", R.drawable.icon_user_took_invalid_alternate_route_black);
        activityIconDrawableMap.put("user_message", R.drawable.icon_message_black);
        activityIconDrawableMap.put("Region was Removed", R.drawable.icon_region_removed_black);
        activityIconDrawableMap.put("Region was Created", R.drawable.icon_region_created_black);
        activityIconDrawableMap.put("Region was Updated", R.drawable.icon_region_updated_black);
        activityIconDrawableMap.put("Avoidance Zone was Removed", R.drawable.icon_avoidance_zone_removed_black);
        activityIconDrawableMap.put("Avoidance Zone was Created", R.drawable.icon_avoidance_zone_created_black);
        activityIconDrawableMap.put("Avoidance Zone was Updated", R.drawable.icon_avoidance_zone_updated_black);
        activityIconDrawableMap.put("member-changed-owner", R.drawable.icon_member_changed_owner_black);
    }

    /**
     * The inflater and the current member id are fixed at construction. A later change of
     * signed-in member is not seen by this adapter instance.
     */
    public ActivityStreamAdapter(Context context, List<ActivityStreamItem> activityStreamList) {
        super(context, R.layout.activity_stream_list_item, activityStreamList);

        layoutInflater = LayoutInflater.from(getContext());

        Settings settings = new Settings(context, "settingsUserAccount");

        // The stored id is a long turned into text so it can be compared with item member ids. For
        // example, 12345L becomes "12345", and with no stored id the default 0 yields "0".
        currentUserMemberId = String.valueOf(settings.getLong("keyUserAccountMemberId", 0L));
    }

    /**
     * Inflates a row only when no recycled view is offered. Otherwise it reuses the holder stored
     * as the view's tag, so findViewById runs once per row view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ActivityStreamItemViewHolder activityStreamItemViewHolder;

        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.activity_stream_list_item, parent, false);

            activityStreamItemViewHolder = new ActivityStreamItemViewHolder();
            activityStreamItemViewHolder.activityDescriptionTextView = (TextView) view.findViewById(R.id.activity_description_text_view);
            activityStreamItemViewHolder.activityTimeTextView = (TextView) view.findViewById(R.id.activity_time_text_view);
            activityStreamItemViewHolder.activityCreatorTextView = (TextView) view.findViewById(R.id.activity_creator_text_view);
            activityStreamItemViewHolder.activityIconImageView = (ImageView) view.findViewById(R.id.activity_icon_image_view);

            // The tag carries the holder so the else branch can recover it when the view is
            // reused.
            view.setTag(activityStreamItemViewHolder);
        } else {
            view = convertView;
            activityStreamItemViewHolder = (ActivityStreamItemViewHolder) view.getTag();
        }

        ActivityStreamItem activityStreamItem = getItem(position);

        String memberName = activityStreamItem.getMemberName();
        Long activityTimestamp = activityStreamItem.getTimestamp();
        // Formatted up front so the same text decides both the time view's visibility and its
        // content below.
        String formattedActivityTime = Formatters.formatInfoDate(activityTimestamp);

        activityStreamItemViewHolder.activityDescriptionTextView.setText(activityStreamItem.getMessage());

        // The creator is hidden for nameless entries and for the current user's own actions. The
        // comparison is string equality, so an item's member id must match the stored id's text
        // exactly.
        if (TextUtils.isEmpty(memberName) || currentUserMemberId.equals(activityStreamItem.getMemberId())) {
            activityStreamItemViewHolder.activityCreatorTextView.setVisibility(View.GONE);
        } else {
            activityStreamItemViewHolder.activityCreatorTextView.setVisibility(View.VISIBLE);
            activityStreamItemViewHolder.activityCreatorTextView.setText(memberName);
        }

        // Visibility is reset on every bind because a recycled row may still show the previous
        // item's state.
        activityStreamItemViewHolder.activityTimeTextView.setVisibility(activityTimestamp != null
                && !TextUtils.isEmpty(formattedActivityTime) ? View.VISIBLE : View.GONE);

        // Text is written only when the view is visible. A hidden view may keep stale text, which
        // does not show while it stays gone.
        if (activityTimestamp != null && !TextUtils.isEmpty(formattedActivityTime)) {
            activityStreamItemViewHolder.activityTimeTextView.setText(formattedActivityTime);
        }

        String activityStreamItemType = activityStreamItem.getType();

        // Only types found in the map set an icon; a null or unknown type leaves the image view
        // empty.
        activityStreamItemViewHolder.activityIconImageView.setImageDrawable(null);
        if (activityStreamItemType != null && activityIconDrawableMap.containsKey(activityStreamItemType)) {
            // containsKey was checked first and every stored value is a non-null resource id, so
            // unboxing to int cannot fail here.
            int activityIconDrawableResrouceId = activityIconDrawableMap.get(activityStreamItemType);
            Drawable activityIconDrawable = getContext().getResources().getDrawable(activityIconDrawableResrouceId);

            // A null drawable leaves the already-cleared image view empty instead of failing.
            if (activityIconDrawable != null) {
                activityStreamItemViewHolder.activityIconImageView.setImageDrawable(activityIconDrawable);
            }
        }

        return view;
    }

    /**
     * Caches the four child views of a row so binding does not search the view tree again.
     */
    private class ActivityStreamItemViewHolder {
        private TextView activityDescriptionTextView;
        private TextView activityTimeTextView;
        private TextView activityCreatorTextView;
        private ImageView activityIconImageView;
    }
}
