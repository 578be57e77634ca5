/*
 * Shows a directions list that mixes title rows and maneuver rows, each with a distance in miles
 * or kilometres. The constructor precomputes two sparse tables over the list. The times table
 * holds running travel time at selected indexes, and the titles table holds the ordinal of each
 * title row. getView picks a layout by row kind. For a title row, it sums the distances of earlier
 * maneuver rows and looks up time and number in those tables. Maneuver arrows are resolved by
 * drawable name and cached in a static map shared by every instance.
 */
package com.velteza.routeoptimizer.adapters;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Direction;
import com.velteza.routeoptimizer.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DirectionsAdapter extends ArrayAdapter<Direction> {

    Activity activity;
    /**
     * The same list given to super. The constructor tables are built from it once and are not
     * rebuilt if it changes.
     */
    ArrayList<Direction> values;
    /**
     * Maps a row index to the sum of travel times of rows 0 through that index.
     */
    SparseArray<Long> times;
    /**
     * Maps a title row's index to its ordinal among titles, counting from 0.
     */
    SparseIntArray titles;
    private boolean inKm = false;
    /**
     * Static cache from drawable name to resource id, shared by every adapter. It also stores 0
     * for names with no drawable, so those lookups are not repeated.
     */
    final static HashMap<String, Integer> mapResIdByName = new HashMap<String, Integer>();

    public DirectionsAdapter(Activity context, ArrayList<Direction> values, boolean inKm) {
        super(context, R.layout.direction_list_item, values);

        activity = context;
        this.values = values;

        this.inKm = inKm;

        Log.i("DirectionsAdapter", "Directions count: " + values.size());
        times = new SparseArray<Long>();
        titles = new SparseIntArray();
        // Counts the title rows seen so far and gives each title its ordinal.
        int k = 0;
        for (int i = 0; i < values.size(); i++) {
            Direction direction = values.get(i);
            Log.i("DirectionsAdapter", "Direction travel mode: " + direction.getTravelMode());
            // Handle time
            if (direction.getTravelTime() != 0 || i == values.size() - 1) {
                long timeToItem = 0;
                for (int t = 0; t <= i; t++) {
                    timeToItem += values.get(t).getTravelTime();
                }
                times.put(i, timeToItem);
            }
            // Titles at indexes 0, 3 and 7 give {0: 0, 3: 1, 7: 2}. getView labels index 3 as "1."
            // and index 0 as "Start.".
            if (direction.isTitle()) {
                titles.put(i, k);
                k++;
            }
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Direction item = values.get(position);
        // A fresh row gets the layout that matches its kind.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            if (values.get(position).isTitle()) {
                rowView = inflater.inflate(R.layout.direction_list_item_title, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.direction_list_item, parent, false);
            }
        }
        if (!item.isTitle()) {

            // A recycled row may come from the other layout. A missing textName view signals that,
            // and a fresh maneuver layout is inflated.
            TextView viewCheck = (TextView) rowView.findViewById(R.id.textName);
            if (viewCheck == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.direction_list_item, parent, false);
            }
            TextView name = (TextView) rowView.findViewById(R.id.textName);
            TextView distance = (TextView) rowView.findViewById(R.id.textDistance);
            ImageView ivManeuver = (ImageView) rowView.findViewById(R.id.imageViewManeuver);

            name.setText(item.getName());
            // The background is reset to white on non-arrived rows because a recycled row may
            // still carry the arrival background.
            if (item.isArrived()) {
                rowView.findViewById(R.id.direction_list_item_background).setBackgroundResource(R.drawable.item_arrive_bg);
            } else {
                rowView.findViewById(R.id.direction_list_item_background).setBackgroundResource(R.color.white);
            }

            StringBuilder builder = new StringBuilder();

            // The value is converted at 1.60934 km per mile, so 2.5 gives "4.02\nkm".
            // String.format uses the default locale, so the decimal separator can be a comma.
            float distanceInMi = item.getDistance(false);
            if (inKm) {
                builder.append(String.format("%.2f", distanceInMi * 1.60934));
                builder.append("\nkm");
            } else {
                builder.append(String.format("%.2f", distanceInMi));
                builder.append("\nmi");
            }
            distance.setText(builder.toString());
            String maneuver = item.getManeuver();

            int resource = 0;

            // A null or empty maneuver leaves resource at 0.
            if (maneuver != null && maneuver.length() > 0) {

                // Lower-casing with Locale.ENGLISH keeps the keyword matching the same whatever
                // the device locale is.
                maneuver = maneuver.toLowerCase(Locale.ENGLISH);

                // Every arrow starts from "north". The first matching test wins, so "TurnLeft"
                // gives "arrow_north_to_west". "departstart", or a maneuver matching no test,
                // leaves the name as "arrow_north_to_".
                String from = "north";
                String to = "";
                if (maneuver.contains("departstart")) {
                    to = "";
                } else if (maneuver.contains("turn") && maneuver.contains("left") && !maneuver.contains("stay")) {
                    to = "west";
                } else if (maneuver.contains("turn") && maneuver.contains("stay") && maneuver.contains("left")) {
                    to = "northwest";
                } else if (maneuver.contains("turn") && maneuver.contains("right") && !maneuver.contains("stay")) {
                    to = "east";
                } else if (maneuver.contains("turn") && maneuver.contains("stay") && maneuver.contains("right")) {
                    to = "northeast";
                } else if (maneuver.contains("bear") && maneuver.contains("left")) {
                    to = "northwest";
                } else if (maneuver.contains("bear") && maneuver.contains("right")) {
                    to = "northeast";
                } else if (maneuver.contains("ramp") && maneuver.contains("left")) {
                    to = "northwest";
                } else if (maneuver.contains("ramp") && maneuver.contains("right")) {
                    to = "northeast";
                } else if (maneuver.contains("straight")) {
                    to = "north";
                }

                String s = String.format("arrow_%s_to_%s", from, to);

                Integer i = mapResIdByName.get(s);


                if (i != null) {
                    resource = i;
                } else {
                    // getIdentifier looks the drawable up by name and returns 0 when none exists.
                    // The result is cached either way.
                    resource = getContext().getResources().getIdentifier(s, "drawable", getContext().getPackageName());
                    mapResIdByName.put(s, resource);
                }
            }
            ivManeuver.setImageResource(resource);
        } else {
            TextView viewCheck = (TextView) rowView.findViewById(R.id.direction_list_item_title_name);
            // Same reuse check as above, this time for the title layout.
            if (viewCheck == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.direction_list_item_title, parent, false);
            }
            TextView textView = (TextView) rowView.findViewById(R.id.direction_list_item_title_name);
            TextView timeTextView = (TextView) rowView.findViewById(R.id.direction_list_item_title_time);
            TextView distanceTextView = (TextView) rowView.findViewById(R.id.direction_list_item_title_distance);
            TextView numberTextView = (TextView) rowView.findViewById(R.id.direction_list_item_title_number);

            // Sums the distances of maneuver rows above this title. Rows [title, 1.0, 2.5, title]
            // give the title at 3 a distance of 3.50 mi.
            Float distance = 0.0f;
            for (int i = 0; i < position; i++) {
                Direction direction = values.get(i);
                if (!direction.isTitle()) {
                    distance += values.get(i).getDistance(false);
                }
            }

            // The first row is labelled "Start." and shows no distance or time.
            if (position == 0) {
                numberTextView.setText("Start. ");
                distanceTextView.setVisibility(View.GONE);
                timeTextView.setVisibility(View.GONE);
            } else {
                // The label is the title's ordinal from the titles table, followed by a dot.
                numberTextView.setText(String.valueOf(titles.get(position)) + ".");
                distanceTextView.setVisibility(View.VISIBLE);
                timeTextView.setVisibility(View.VISIBLE);

                StringBuilder builder = new StringBuilder();
                if (inKm) {
                    builder.append(String.format("%.2f", distance * 1.60934));
                    builder.append("\n");
                    builder.append(activity.getString(R.string.directions_fragment_kilometers));
                } else {
                    builder.append(String.format("%.2f", (Float) distance));
                    builder.append("\n");
                    builder.append(activity.getString(R.string.directions_fragment_miles));
                }
                distanceTextView.setText(builder.toString());

                // A title gets a time only if it has its own entry in times. It then shows the
                // running total from the previous entry. With {1: 30, 3: 75}, a title at 3 shows
                // A title with no entry gets a negative index and its time is cleared.
                int idx = times.indexOfKey(position) - 1;

                if (0 <= idx && idx < times.size()) {
                    timeTextView.setText(AppUtils.formatTravelTimeValue(activity, times.valueAt(idx)));
                } else {
                    timeTextView.setText("");
                }
            }
            // Set after the number, so on the last row "Stop. " replaces it.
            if (position == values.size() - 1) {
                numberTextView.setText("Stop. ");
            }
            textView.setText(item.getName());

        }
        return rowView;
    }
}
