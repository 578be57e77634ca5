/*
 * Binds a route's addresses into list rows showing a Start, End or ordinal label, alias and name,
 * visited state, a note indicator, a drag handle and the distance to the next stop. Each row's
 * click handlers capture that row's Address. The navigation arrow and button launch a map intent
 * through sendToNavigation, and the note icon opens NotesActivity through showNotes. Display
 * switches come from the caller (setArrow, setShowHeaders), from the global long-press flag in
 * AppUIConfigurator and from stored preferences for the distance unit. Rows are recycled through a
 * ViewHolder tag, so getView re-applies most per-item state on each bind.
 */
package com.velteza.routeoptimizer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.ui.activities.NotesActivity;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUIConfigurator;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address> {

    private LayoutInflater inflater;
    /**
     * When true, the drag handle shows the arrow icon. It is set by the caller before rows are
     * drawn.
     */
    private boolean arrow;
    /**
     * When true, rows 0 and 1 show section headers for the departure address and the destinations.
     */
    private boolean showHeaders;
    /**
     * Width measured from the "Start" label on row 0. Later rows reuse it so the ordinal column
     * lines up.
     */
    private int startTextViewWidth;
    private Activity context;
    /**
     * Read once at construction. getView combines this cached value with the route's sync state to
     * decide whether the handle shows.
     */
    private boolean isReadOnlyUser;
    private Settings settings;

    public AddressAdapter(Activity context, List<Address> array) {
        super(context, R.layout.destination_list_item, array);
        inflater = context.getLayoutInflater();
        this.context = context;
        // User preferences store, read on each bind for the distance unit.
        settings = new Settings(context, "settingsUserPreferences");
        isReadOnlyUser = AccountUtils.isReadOnlyUser();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.destination_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtAddress = (TextView) view.findViewById(R.id.textAddress);
            viewHolder.txtAlias = (TextView) view.findViewById(R.id.textAlias);
            viewHolder.txtHeader = (TextView) view.findViewById(R.id.textHeader);
            viewHolder.imgVisited = (ImageView) view.findViewById(R.id.inflater_destination_list_item_visit);
            viewHolder.txtNumber = (TextView) view.findViewById(R.id.inflater_destination__list_item_number);
            viewHolder.textPosition = (ImageView) view.findViewById(R.id.textPosition);
            viewHolder.imgArrow = (ImageView) view.findViewById(R.id.destination_list_item_arrow);
            viewHolder.noteImageView = (ImageView) view.findViewById(R.id.destination_list_item_note_image_view);
            viewHolder.footerLayout = (LinearLayout) view.findViewById(R.id.destination_list_item_footer_layout);
            viewHolder.distanceToNextAddressTextView = (TextView) view.findViewById(R.id.distance_to_next_address);
            viewHolder.sendToNavigationButton = (Button) view.findViewById(R.id.send_to_navigation_button);
            viewHolder.containerLinearLayout = (LinearLayout) view.findViewById(R.id.destination_list_item_container_linear_layout);
            viewHolder.firstRowRelativeLayout = (RelativeLayout) view.findViewById(R.id.layoutListId);
            view.setTag(viewHolder);


        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (this.arrow) {
            viewHolder.textPosition.setImageResource(R.drawable.icon_arrow);
        }
        // Guards against a position beyond the current item count. Such a call returns the view
        // without binding it.
        if (position < getCount()) {
            final Address addressItem = getItem(position);
            // With an alias, the alias goes on top and the name below. With an empty alias, the
            // name goes on top and the second line is hidden. getAlias() must not return null
            // here.
            viewHolder.txtAlias.setText(!addressItem.getAlias().equals(
                    "") ? addressItem.getAlias() : addressItem.getName());
            viewHolder.txtAddress.setText(!addressItem.getAlias().equals(
                    "") ? addressItem.getName() : "");
            viewHolder.txtAddress.setVisibility(!addressItem.getAlias().equals(
                    "") ? View.VISIBLE : View.GONE);
            // Only the first two rows carry headers: row 0 gets the departure address title and
            // row 1 the destinations title, both set further down.
            if (isShowHeaders()) {
                viewHolder.txtHeader.setVisibility((position == 0 || position == 1) ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.txtHeader.setVisibility(View.GONE);
            }

            // For five items the labels read Start, 1., 2., 3., End. With a single item the
            // position 0 branch wins, so it reads Start. Later rows use startTextViewWidth, so
            // their width comes from whichever row 0 was last bound.
            if (position == 0) {
                viewHolder.txtNumber.setText("Start");
                // measure(0, 0) passes unspecified specs, which gives the label's natural width.
                viewHolder.txtNumber.measure(0, 0);
                startTextViewWidth = viewHolder.txtNumber.getMeasuredWidth();
            } else if (position == getCount() - 1) {
                viewHolder.txtNumber.setWidth(startTextViewWidth);
                viewHolder.txtNumber.setText("End");
            } else {
                viewHolder.txtNumber.setWidth(startTextViewWidth);
                viewHolder.txtNumber.setText("" + String.valueOf(position) + ".");
            }

            if (isShowHeaders()) {
                viewHolder.txtHeader.setText(position == 0 ? context.getString(R.string.ksTtlDepartureAddress) : context.getString(R.string.ksTtlDestinations));
            }
            if (addressItem.isVisited()) {
                viewHolder.imgVisited.setImageResource(R.drawable.icon_visited_on);
            } else {
                viewHolder.imgVisited.setImageResource(R.drawable.icon_visited_off);
            }

            // Listeners are replaced on every bind, so a recycled row always acts on its current
            // address.
            viewHolder.imgArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToNavigation(addressItem);
                }
            });


            // The note icon appears only when the address has at least one note.
            viewHolder.noteImageView.setVisibility(addressItem.getNumberOfNotes() > 0 ? View.VISIBLE : View.GONE);

            viewHolder.noteImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showNotes(addressItem.getAddressID());
                }
            });

            // show handle if org user is not read only
            if (AccountUtils.isReadOnlyUser())
                viewHolder.textPosition.setVisibility(View.INVISIBLE);
            else
                viewHolder.textPosition.setVisibility(View.VISIBLE);

            // In long-press mode the white background moves from the whole container to the first
            // row, and the footer holding the navigation button is hidden. Otherwise the container
            // is white and the footer is shown.
            viewHolder.containerLinearLayout.setBackgroundDrawable(AppUIConfigurator.isLongPressEnabled ? null : context.getResources().getDrawable(R.color.white));
            viewHolder.firstRowRelativeLayout.setBackgroundDrawable(AppUIConfigurator.isLongPressEnabled ? context.getResources().getDrawable(R.color.white) : null);
            viewHolder.footerLayout.setVisibility(AppUIConfigurator.isLongPressEnabled ? View.GONE : View.VISIBLE);

            viewHolder.sendToNavigationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendToNavigation(addressItem);
                }
            });

            // Shows empty text when the address has no next-destination distance.
            viewHolder.distanceToNextAddressTextView.setText(getDistanceToNextAddress(addressItem));

            // The handle shows only for users who are not read-only and only while the current
            // route is synced. Otherwise it is INVISIBLE, which keeps its space in the layout.
            viewHolder.textPosition.setVisibility(!isReadOnlyUser && DataProvider.getInstance().isCurrentRouteSynced() ? View.VISIBLE : View.INVISIBLE);

            // Visited addresses are dimmed only once they are synchronized. The else branch
            // restores full opacity on recycled rows.
            if (addressItem.isVisited() && addressItem.isSynchronized()) {
                viewHolder.containerLinearLayout.setAlpha(0.5f);
            } else {
                viewHolder.containerLinearLayout.setAlpha(1f);
            }

            viewHolder.noteImageView.setOnTouchListener(new AlphaTouchListener());
            viewHolder.imgArrow.setOnTouchListener(new AlphaTouchListener());
        }
        return view;
    }

    /**
     * Formats the distance to the next destination in the unit chosen in preferences. The stored
     * value is treated as miles and multiplied by 1.60934 for kilometres. For example, 2.5 gives
     * "2.50" plus the mile unit string, or "4.02" plus the km unit string (2.5 × 1.60934 =
     * 4.02335). Zero or negative values print as "0", and null gives an empty string.
     */
    private String getDistanceToNextAddress(Address addressItem) {
        Float distanceToNextAddress = addressItem.getDistanceToNextDestination();

        StringBuilder distanceToNextAddressBuilder = new StringBuilder();

        if (distanceToNextAddress != null) {
            // check measurement unit: 0 means miles
            if (settings.getInt("keySettingsDisntnceUnit", 0) == 0) {
                // String.format uses the default locale, so the decimal separator follows the
                // device locale.
                distanceToNextAddressBuilder
                        .append(distanceToNextAddress <= 0 ? 0 : String.format("%.2f", distanceToNextAddress))
                        .append(" ")
                        .append(context.getResources().getString(R.string.ksSettItemDistanceUnitMi));
            } else {
                distanceToNextAddressBuilder
                        .append(distanceToNextAddress <= 0 ? 0 : String.format("%.2f", 1.60934 * distanceToNextAddress))
                        .append(" ")
                        .append(context.getResources().getString(R.string.ksSettItemDistanceUnitKm));
            }
        }

        return distanceToNextAddressBuilder.toString();
    }

    /**
     * Builds a geo URI centred and queried on the address coordinates at zoom 17 and asks the
     * system to view it. For example, latitude 40.5 and longitude -73.9 give
     * "geo:40.5,-73.9?q=40.5,-73.9&z=17".
     */
    private void sendToNavigation(Address addressItem) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("geo:")
                .append(addressItem.getLatitude())
                .append(",")
                .append(addressItem.getLongtitude())
                .append("?q=")
                .append(addressItem.getLatitude())
                .append(",")
                .append(addressItem.getLongtitude())
                .append("&z=17");

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uriBuilder.toString()));

        // Any failure to start the activity, such as no app handling geo URIs, shows a short toast
        // through the application context instead of crashing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(RouteForMeApplication.getInstance(), RouteForMeApplication.getInstance().getString(R.string.no_maps_alert), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isArrow() {
        return arrow;
    }

    public void setArrow(boolean arrow) {
        this.arrow = arrow;
    }

    public boolean isShowHeaders() {
        return showHeaders;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }


    /**
     * Opens the notes screen for one address, only for a logged-in user. The usage event is
     * recorded before launch.
     */
    private void showNotes(long addressId) {
        if (AccountUtils.isLoggedIn()) {

            AppUsageStatisticsUtils.recordEvent("Show Notes from Note Icon Tap");

            Intent intent = new Intent(context, NotesActivity.class);
            intent.putExtra("addressId", addressId);
            // Started for result with request code 102, so the hosting Activity's onActivityResult
            // receives the outcome under that code.
            context.startActivityForResult(intent, 102);
        }
    }

    private static class ViewHolder {
        private TextView txtAlias;
        private TextView txtAddress;
        private TextView txtNumber;
        private TextView txtHeader;
        private ImageView imgVisited;
        private ImageView textPosition;
        private ImageView imgArrow;
        private ImageView noteImageView;
        private LinearLayout footerLayout;
        private TextView distanceToNextAddressTextView;
        private Button sendToNavigationButton;
        private LinearLayout containerLinearLayout;
        private RelativeLayout firstRowRelativeLayout;
    }
}
