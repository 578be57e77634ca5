/*
 * Binds each Address to an agenda row that has visited and departed checkboxes, a name line, an
 * arrival-time line and a drag grabber. getView builds a row or reuses one through ViewHolder,
 * then sets what is visible from the route held by DataProvider and from the read-only flag read
 * once in the constructor. Checkbox clicks go to the AdapterChecker, tagged with CB_ID_VISITED or
 * CB_ID_DEPARTED. Long clicks go to the AdapterLongClick handler with the row position. The
 * checker is fetched through getAdapterChecker() at click time, so it can be set after rows are
 * shown.
 */
package com.velteza.routeoptimizer.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Formatters;

import java.util.ArrayList;

public class AgendaAdapter extends ArrayAdapter<Address> {

    /**
     * Passed as checkboxId to AdapterChecker.onChecked, so one callback can tell which of the
     * row's two boxes was clicked.
     */
    public static final int CB_ID_VISITED = 1;
    public static final int CB_ID_DEPARTED = 2;

    private LayoutInflater inflater;
    private Activity context;
    private AdapterChecker adapterChecker;
    private AdapterLongClick adapterLongClick;
    /**
     * Shows or hides the whole checkbox container on every row. The per-row rules in getView only
     * matter when this is true.
     */
    private boolean isVisitedDepartedEnabled;
    /**
     * Read from AccountUtils once, in the constructor. A later account change is not seen by this
     * adapter.
     */
    private boolean isReadOnlyUser;

    public interface AdapterChecker {
        /**
         * Receives the clicked checkbox, its row position and which box it is.
         */
        void onChecked(CheckBox cb, int position, int checkboxId);
    }

    public interface AdapterLongClick {
        /**
         * Receives the row position of the long-pressed row.
         */
        void onLongClickHandler(int idNum);
    }


    public AgendaAdapter(Activity context, int resource, ArrayList<Address> objects, boolean isVisitedDepartedEnabled) {
        super(context, resource, objects);
        this.context = context;
        inflater = context.getLayoutInflater();
        this.isVisitedDepartedEnabled = isVisitedDepartedEnabled;
        isReadOnlyUser = AccountUtils.isReadOnlyUser();
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is given. The holder caches the child views
        // and the current route in the view tag. currentRoute is read only here, so a recycled row
        // keeps the route it got when it was inflated.
        if (v == null) {
            v = inflater.inflate(R.layout.agenda_adapter, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) v.findViewById(R.id.agendaAdapterCheckBox);
            holder.cbDeparted = (CheckBox) v.findViewById(R.id.cb_departed);
            holder.addressName = (TextView) v.findViewById(R.id.agendaAdapterTextAlias);
            holder.date = (TextView) v.findViewById(R.id.agendaAdapterTextAddress);
            holder.grabber = (ImageView) v.findViewById(R.id.agendaAdapterGrabber);
            holder.visitedDepartedLinearLayout = (LinearLayout) v.findViewById(R.id.agenda_adapter_visited_departed_linear_layout);
            holder.currentRoute = DataProvider.getInstance().getCurrentRoute();

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Address shown in this row
        final Address address = getItem(position);
        // Using holder fill with correct information from address object
        holder.visitedDepartedLinearLayout.setVisibility(isVisitedDepartedEnabled ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(address.isVisited());
        // Listeners are replaced on every bind. A recycled row then reports its current position,
        // not the one it was first built for.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapterChecker().onChecked(holder.checkBox, position, CB_ID_VISITED);
            }
        });

        holder.cbDeparted.setChecked(address.isDeparted());
        holder.cbDeparted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdapterChecker().onChecked(holder.cbDeparted, position, CB_ID_DEPARTED);
            }
        });
        // Checkboxes are hidden on the first row, and on the last row when the route is a round
        // trip. For example, with 5 rows on a round trip, positions 0 and 4 hide them and
        // positions 1 to 3 show them.
        if (position == 0 || (position == getCount() - 1 && holder.currentRoute != null && holder.currentRoute.isRoundTrip())) {
            holder.checkBox.setVisibility(View.GONE);
            holder.cbDeparted.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.cbDeparted.setVisibility(View.VISIBLE);
        }

        // Runs after the block above and can override it: with no route, or a blank route id, no
        // row shows checkboxes.
        if (holder.currentRoute == null || TextUtils.isEmpty(holder.currentRoute.getRouteId())) {
            holder.checkBox.setVisibility(View.GONE);
            holder.cbDeparted.setVisibility(View.GONE);
        }
        // With alias "Home" and name "12 Main St" the row shows "Home : 12 Main St". A null or
        // empty alias shows the name alone.
        holder.addressName.setText(TextUtils.isEmpty(address.getAlias()) ? address.getName() : address.getAlias() + " : " + address.getName());
        // A zero timestamp is treated as no estimate, so the line is hidden rather than showing a
        // formatted zero.
        if (address.getDynamicEstimatedArrivalTimestamp() == 0) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(context.getString(R.string.eta, Formatters.formatInfoDate(address.getDynamicEstimatedArrivalTimestamp())));
        }

        // INVISIBLE rather than GONE keeps the grabber's space, so the row layout does not shift.
        if (isReadOnlyUser || !DataProvider.getInstance().isCurrentRouteSynced()) {
            holder.grabber.setVisibility(View.INVISIBLE);
        } else {
            holder.grabber.setVisibility(View.VISIBLE);
        }
        // The listener is attached only when a handler is set. Rows bound before
        // setLongClickHandler get it on their next bind.
        if (adapterLongClick != null) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adapterLongClick.onLongClickHandler(position);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
        return v;

    }

    public void setLongClickHandler(AdapterLongClick adapterLongClick) {
        this.adapterLongClick = adapterLongClick;
    }


    static class ViewHolder {
        public TextView addressName;
        public CheckBox checkBox;
        public CheckBox cbDeparted;
        public TextView date;
        public ImageView grabber;
        public Route currentRoute;
        public LinearLayout visitedDepartedLinearLayout;
    }

    /**
     * Called inside the click listeners, so it returns whatever checker is set at the moment of
     * the click.
     */
    public AdapterChecker getAdapterChecker() {
        return adapterChecker;
    }

    public void setAdapterChecker(AdapterChecker adapterChecker) {
        this.adapterChecker = adapterChecker;
    }
}
