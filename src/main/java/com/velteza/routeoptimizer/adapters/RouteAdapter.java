/*
 * Builds route list rows showing the route name, a status line with start date, time and distance,
 * the owner's name and email for other members' routes, and an optional assign-user icon. The
 * current route is drawn with a light blue background and active text colors. The distance unit
 * comes from the "settingsUserPreferences" settings, and a tap on the assign icon is passed to the
 * RouteListItemMenuListener with the row position and route. enableAssignRouteMenu only affects
 * rows drawn after it is called.
 */
package com.velteza.routeoptimizer.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.ui.listeners.RouteListItemMenuListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RouteAdapter extends ArrayAdapter<Route> {

    /**
     * Read in getView; changing it does not notify the adapter, so visible rows update only when
     * redrawn.
     */
    private boolean isAssignRouteEnabled;
    private Activity context;
    private Settings settings;
    private LayoutInflater inflater;
    /**
     * Date as month/day/year and time in 12-hour form with an AM/PM marker, both fed from
     * getStartTimeStampInMs.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy");
    private SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
    private RouteListItemMenuListener routeListItemMenuListener;

    public RouteAdapter(Activity context, ArrayList<Route> array, RouteListItemMenuListener routeListItemMenuListener) {
        super(context, R.layout.route_list_item, array);
        this.context = context;
        this.inflater = context.getLayoutInflater();
        settings =new Settings(context, "settingsUserPreferences");
        this.routeListItemMenuListener = routeListItemMenuListener;
    }

    public void enableAssignRouteMenu(boolean isAssignRouteEnabled) {
        this.isAssignRouteEnabled = isAssignRouteEnabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Route route = getItem(position);
        // Decides both the row height and whether the owner's name and email line is shown.
        boolean isRouteOwnerTheCurrentUser = route.getMemberId() == AccountUtils.getMemberID();

        // Each call inflates a new row, so the holder and click listener below belong to this row
        // alone and capture this call's position and route.
        View v = inflater.inflate(R.layout.route_list_item, parent, false);

        RouteViewHolder viewHolder = new RouteViewHolder();

        viewHolder.itemRelativeLayout = (RelativeLayout) v.findViewById(R.id.layoutListId);
        viewHolder.nameTextView = (TextView) v.findViewById(R.id.textName);
        viewHolder.statusTextView = (TextView) v.findViewById(R.id.textStatus);
        viewHolder.userTextView = (TextView) v.findViewById(R.id.user_name_and_email_text_view);
        viewHolder.assignUserImageView = (ImageView) v.findViewById(R.id.assign_user_image_view);

        v.setTag(viewHolder);
        // The current route gets the light blue background and the active color for both primary
        // and secondary text; other routes use white, normal and light colors.
        viewHolder.itemRelativeLayout.setBackgroundResource(route.isCurrent() ? R.color.light_blue : R.color.white);
        int textPrimary = ContextCompat.getColor(context, route.isCurrent() ? R.color.active_text_or_icon : R.color.normal_text_or_icon);
        int textSecondary = ContextCompat.getColor(context, route.isCurrent() ? R.color.active_text_or_icon : R.color.light_text);

        viewHolder.nameTextView.setText(route.getRouteSavedName(getContext()));
        viewHolder.nameTextView.setTextColor(textPrimary);
        viewHolder.statusTextView.setText(getStatus(route));
        viewHolder.statusTextView.setTextColor(textSecondary);
        viewHolder.userTextView.setText(route.getMemberNameAndEmail());
        viewHolder.userTextView.setTextColor(textSecondary);
        // hide the assign user menu if assign is not enabled
        viewHolder.assignUserImageView.setVisibility(isAssignRouteEnabled ? View.VISIBLE : View.GONE);
        viewHolder.assignUserImageView.setOnTouchListener(new AlphaTouchListener());
        viewHolder.assignUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeListItemMenuListener != null) {
                    routeListItemMenuListener.onAssignUserClicked(position, route);
                }
            }
        });

        // optimized routes of other members wrap their content
        ViewGroup.LayoutParams layoutParams = viewHolder.itemRelativeLayout.getLayoutParams();
        // Keeps the height from the inflated layout unless the row is switched to WRAP_CONTENT.
        int verticalLayoutParamsSize = layoutParams.height;
        viewHolder.itemRelativeLayout.getLayoutParams().height =
                (!isRouteOwnerTheCurrentUser && route.isOptimized()) ? ViewGroup.LayoutParams.WRAP_CONTENT : verticalLayoutParamsSize;

        // hide the member name and email if the route owner is the current user
        viewHolder.userTextView.setVisibility(isRouteOwnerTheCurrentUser ? View.GONE : View.VISIBLE);

        // colorize icons
        viewHolder.assignUserImageView.setColorFilter(textPrimary);

        return v;
    }

    /**
     * Builds text such as "date at time; 16.09 km", leaving out the parts whose source fields are
     * zero.
     */
    private String getStatus(Route route) {
        StringBuilder sb = new StringBuilder();
        long startTimestamp = route.getDateStart();
        // A date is written only when getDateStart is non-zero; a route with only getTimestamp set
        // shows the distance alone.
        if (startTimestamp > 0 || route.getTimestamp() > 0) {
            if (route.getDateStart() != 0) {
                sb.append(formatDate.format(route.getStartTimeStampInMs()));

                // The time part is appended only when getTimeStart is non-zero, yet it is
                // formatted from the same getStartTimeStampInMs as the date.
                if (route.getTimeStart() != 0) {
                    sb.append(" at ");
                    sb.append(formatTime.format(route.getStartTimeStampInMs()));
                }
                sb.append("; ");
            }
        }
        // Unit setting 0, also the default when unset, means miles; any other value means
        // kilometers.
        int unit = settings.getInt("keySettingsDisntnceUnit", 0);
        if (unit == 0) {
            // A zero or negative distance prints a bare 0; otherwise two decimals are formatted in
            // the default locale, so the separator may be a comma.
            sb.append(route.getDistance() <= 0 ? 0 : String.format("%.2f", route.getDistance()));
            sb.append(" ");
            sb.append(context.getResources().getString(R.string.ksSettItemDistanceUnitMi));
        } else {
            // miles to kilometers
            sb.append(route.getDistance() <= 0 ? 0 : String.format("%.2f", route.getDistance() * 1.60934));
            sb.append(" ");
            sb.append(context.getResources().getString(R.string.ksSettItemDistanceUnitKm));
        }
        return sb.toString();
    }

    private class RouteViewHolder {
        private ImageView assignUserImageView;
        private RelativeLayout itemRelativeLayout;
        private TextView nameTextView;
        private TextView statusTextView;
        private TextView userTextView;
    }
}
