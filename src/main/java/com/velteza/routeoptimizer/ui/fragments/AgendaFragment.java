/*
 * Shows the current route's addresses as a drag-and-drop agenda list with visited and departed
 * checkboxes, and keeps it in step with server replies. The local adresses list is copied from
 * DataProvider's current route and is the same list the adapter shows; for round trips the
 * departure address is added again at the end. A drop is checked against the round-trip and
 * lock-last rules, may ask to confirm when the departure address has notes, then sends a move
 * request through MainTabActivity.doWork with this fragment registered as observer. The reply
 * comes back in onOkResponseResult, which replaces the route and rebuilds the list. Checkbox taps
 * go to the visited or departed handlers, and a receiver registered from onResume to onPause
 * rebuilds the list on ACTION_REFRESH.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.AgendaAdapter;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.MoveAddressRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.UpdateUIListener;
import com.velteza.routeoptimizer.utils.AppUIConfigurator;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.MarkAddressAsDepartedHandler;
import com.velteza.routeoptimizer.utils.MarkAddressAsVisitedHandler;
import com.velteza.routeoptimizer.utils.VLLocationManager;
import com.velteza.routeoptimizer.views.DragDropListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment controls the part of the screen which contains and manages the destinations list
 * used for easy directions
 */
public class AgendaFragment extends MainFragment implements DragDropListView.DropListener, AgendaAdapter.AdapterChecker, AgendaAdapter.AdapterLongClick {

    public final static String ACTION_REFRESH = "AGENDA_ACTION_REFRESH";
    private MainTabActivity parentActivity;
    private DragDropListView dragListView;
    /**
     * The indices of the pending drop. They are kept so the note warning dialog's proceed button
     * can send the same move later.
     */
    private int to;
    private int from;

    private ProgressDialog prepareDirectionsProgressDialog;

    private AgendaAdapter adapter;

    private MarkAddressAsVisitedHandler markAddressAsVisitedHandler;
    private MarkAddressAsDepartedHandler markAddressAsDepartedHandler;

    /**
     * The adapter is given this same list, so it is changed in place (cleared and refilled) rather
     * than replaced.
     */
    private ArrayList<Address> adresses = new ArrayList<Address>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get our loading dialog ready
        initializePrepareDirectionsProgressDialog();
        parentActivity = ((MainTabActivity) getActivity());

        if (!adresses.isEmpty())
            adresses.clear();

        // The list is a copy of the route's addresses; a round trip's extra closing entry is added
        // later in initViews.
        adresses.addAll(DataProvider.getInstance().getCurrentRoute().getAddresses());
        View v = inflater.inflate(R.layout.agenda_fragment, container, false);
        initViews(v);
        trackScreen();
        return v;
    }

    @Override
    public void initViews(View v) {
        addDepartureAddressToRouteEnd();
        // Built after the closing entry is added, so the adapter's rows include it.
        adapter = new AgendaAdapter(getActivity(), R.layout.agenda_adapter, adresses, AppUIConfigurator.isVisitedDepartedEnabled);
        adapter.setAdapterChecker(this);

        dragListView = (DragDropListView) v.findViewById(R.id.agendaFragmentListDirections);
        dragListView.setDropListener(this);

        TextView emptyTextView = (TextView) v.findViewById(android.R.id.empty);
        dragListView.setEmptyView(emptyTextView);

        AlphaInAnimationAdapter alphaInAdapter = new AlphaInAnimationAdapter(adapter);
        alphaInAdapter.setAbsListView(dragListView);

        dragListView.setAdapter(alphaInAdapter);
    }

    @Override
    public void onResume() {
        getActivity().registerReceiver(refresher, new IntentFilter(ACTION_REFRESH));
        super.onResume();
    }

    @Override
    public void onPause() {
        dismissProgressDialogs();
        getActivity().unregisterReceiver(refresher);

        super.onPause();
    }

    @Override
    public void drop(int from, int to) {

        if (from != to) {

            Route currentRoute = DataProvider.getInstance().getCurrentRoute();

            // This index counts the appended round-trip copy. For route A,B,C,D as a round trip
            // the list is A,B,C,D,A, so index 4 is the copy and any drop onto or from it is
            // refused.
            int lastDestinationIndex = adresses.size() - 1;

            // The condition for this toast is that the last
            // address is involved in the drag-n-drop to remove
            // "Round Trip" connections

            // This is done because when "Round Trip" enabled the
            // last stop is the same as the first stop,
            // but the order of the sequence is still set from 0 to lastStopIndex
            if (from == lastDestinationIndex || to == lastDestinationIndex) {

                if (currentRoute.isRoundTrip()) {

                    Toast.makeText(getActivity(), getString(R.string.error_round_trip_last_address_modification), Toast.LENGTH_LONG).show();
                    return;
                }

                if (currentRoute.isLockLast()) {

                    Toast.makeText(getActivity(), getString(R.string.error_lock_last_destination_last_address_modification), Toast.LENGTH_LONG).show();
                    return;
                }
            }


            List<Address> addresses = currentRoute.getAddresses();
            // Saved before any dialog is shown, because the warning dialog's proceed button reads
            // these fields instead of the call's arguments.
            this.from = from;
            this.to = to;

            Address departureAddress = addresses.get(0);

            // Moving the departure address away from index 0 when it has notes needs confirmation
            // first; all other drops are sent directly.
            if (from == 0 && departureAddress.hasNotes()) {
                showNoteDeleteWarningDialog();
            } else {
                requestMoveDestination(from, to, currentRoute);
            }


        }

    }

    private void requestMoveDestination(int from, int to, Route currentRoute) {
        List<Address> addresses = currentRoute.getAddresses();
        MoveAddressRequestData requestData = new MoveAddressRequestData();
        requestData.setRouteID(currentRoute.getRouteId());
        // The server gets both address IDs and both positions. The departure flag is set when
        // either end is index 0; for example, a move from 0 to 3 sets it.
        requestData.setFromDestinationID(String.valueOf(addresses.get(from).getAddressID()));
        requestData.setToDestinationID(String.valueOf(addresses.get(to).getAddressID()));
        boolean isForDeparture2Destination = from == 0 || to == 0;
        requestData.setDepartureAddress(isForDeparture2Destination);
        requestData.setFromSequenceNumber(from);
        requestData.setToSequenceNumber(to);

        // Registering before doWork makes the reply reach this fragment's onOkResponseResult.
        parentActivity.registerFragmentObserver(this);

        // 30: move destination work
        parentActivity.doWork(Work.WORK_MOVE_ADDRESS, requestData, false);
        // The dialog cannot be cancelled; it closes through refreshAgendaList, the error and
        // no-internet callbacks, or onPause.
        prepareDirectionsProgressDialog.show();

        AppUsageStatisticsUtils.recordEvent("Swap Destinations on Agenda List");
    }


    @Override
    public void onOkResponseResult(ServerResponse sr) {
        // Work IDs 10 (visited), 33 (departed) and 30 (move) are handled here.
        switch (sr.getWorkID()) {
            // move destination: the reply is the reordered route
            case Work.WORK_MOVE_ADDRESS:
                // The reply holds the whole reordered route, so the current route is replaced
                // instead of moving the entry locally.
                DataProvider.getInstance().updateCurrentRoute((FindRouteByIdResponseData) sr.getData(), getActivity());
                refreshAgendaList();
                break;
            // mark as visited
            case Work.WORK_MARK_DESTINATION_VISITED:
                markAddressAsVisitedHandler.success();
                adapter.notifyDataSetChanged();
                // Only a visited success tells the destinations screen to refresh its adapter; a
                // departed success updates just this list.
                RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.ACTION_UPDATE_ADAPTER"));
                break;
            // mark as departed
            case Work.WORK_MARK_ADDRESS_DEPARTED:
                markAddressAsDepartedHandler.success();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onErrorResponseResult(AbstractServerResponse r) {
        // The progress dialog is closed for every failed request before the per-work cases and the
        // parent's error handling run.
        dismissProgressDialogs();

        switch (r.getWorkID()) {
            case Work.WORK_MARK_DESTINATION_VISITED:
                adapter.notifyDataSetChanged();
                // On tablets the destinations list is asked to refresh as well, so both lists
                // redraw after the failed mark.
                if (AppUtils.isTablet(RouteForMeApplication.getInstance())) {
                    RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.ACTION_UPDATE_ADAPTER"));
                }
                break;
            case Work.WORK_MARK_ADDRESS_DEPARTED:
                adapter.notifyDataSetChanged();
                if (AppUtils.isTablet(RouteForMeApplication.getInstance())) {
                    RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.ACTION_UPDATE_ADAPTER"));
                }
                break;
        }
        super.onErrorResponseResult(r);
    }

    @Override
    public void onNoInetResponseResult(AbstractServerResponse r) {
        // Same handling as a server error, applied when there was no connection.
        dismissProgressDialogs();
        switch (r.getWorkID()) {
            case Work.WORK_MARK_DESTINATION_VISITED:
                adapter.notifyDataSetChanged();
                if (AppUtils.isTablet(RouteForMeApplication.getInstance())) {
                    RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.ACTION_UPDATE_ADAPTER"));
                }
                break;
            case Work.WORK_MARK_ADDRESS_DEPARTED:
                adapter.notifyDataSetChanged();
                if (AppUtils.isTablet(RouteForMeApplication.getInstance())) {
                    RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.ACTION_UPDATE_ADAPTER"));
                }
                break;
        }
        super.onNoInetResponseResult(r);
    }


    /**
     * Save changes in DB and update adapter
     */
    private void saveChanges() {
        DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(getActivity()));

        adapter.clear();

        // ArrayAdapter.addAll exists only from API level 11; on older versions the backing list is
        // refilled directly instead.
        if (Build.VERSION.SDK_INT >= 11) {
            adapter.clear();
            adapter.addAll(DataProvider.getInstance().getCurrentRoute().getAddresses());
        } else {

            if (!adresses.isEmpty())
                adresses.clear();

            adresses.addAll(DataProvider.getInstance().getCurrentRoute().getAddresses());
        }
    }

    /**
     * Move an address from one index to another
     *
     * @param r    route to move addresses
     * @param from index to move from
     * @param to   index to move to
     */
    public void moveAddress(Route r, int from, int to) {
        // The route and the local list are reordered the same way. For example, from 1 to 3 turns
        // A,B,C,D into A,C,D,B: B is removed, then inserted at index 3 of the shorter list.
        r.moveAddress(from, to);

        Address addr = adresses.get(from);
        adresses.remove(from);
        adresses.add(to, addr);
    }


    private void addDepartureAddressToRouteEnd() {
        Route route = DataProvider.getInstance().getCurrentRoute();
        boolean isRoundTripEnabled = route.isRoundTrip();

        // Needs at least two entries and round trip on. The first and last entries are compared by
        // toString, so calling this again on A,B,C,A adds nothing, while A,B,C becomes A,B,C,A.
        if (adresses != null && adresses.size() > 1 && isRoundTripEnabled) {
            Address firstAddress = adresses.get(0);
            String firstAddressName = firstAddress.toString();
            String secondAddressName = adresses.get(adresses.size() - 1).toString();

            if (firstAddressName != null && !firstAddressName.equals(secondAddressName)) {
                adresses.add(firstAddress);
            }
        }
    }

    /**
     * The order matters: clear, refill from the current route, then re-add the closing copy, and
     * only then notify the adapter and redraw.
     */
    private void refreshAgendaList() {
        dismissProgressDialogs();
        adresses.clear();
        adresses.addAll(DataProvider.getInstance().getCurrentRoute().getAddresses());
        addDepartureAddressToRouteEnd();
        adapter.notifyDataSetChanged();
        dragListView.invalidateViews();
        ((UpdateUIListener) getActivity()).updateUI();
    }

    private void initializePrepareDirectionsProgressDialog() {

        // Created once per view but not shown; requestMoveDestination shows it when a move is
        // sent.
        prepareDirectionsProgressDialog = new ProgressDialog(getActivity());
        prepareDirectionsProgressDialog.setTitle(getString(R.string.ksTtlPleaseWait));
        prepareDirectionsProgressDialog.setMessage(getString(R.string.preparing_directions));
        prepareDirectionsProgressDialog.setCancelable(false);

    }

    private void dismissProgressDialogs() {
        if (prepareDirectionsProgressDialog != null) {
            prepareDirectionsProgressDialog.dismiss();
        }
    }

    @Override
    public void onLongClickHandler(int position) {
    }

    @Override
    public void onChecked(CheckBox checkBox, int listPosition, int cbID) {

        // May be null, and is passed on unchanged. The manager exists only once tracking ran, so
        // it is created here if needed.
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());
        // The same location goes to whichever handler runs and then to sendCurrentLocationRequest,
        // which is called for any checkbox ID, even one matching no case.
        Location loc = VLLocationManager.getInstance().getCurLocation();

        switch (cbID) {
            // mark as visited
            case 1:
                Address address = adapter.getItem(listPosition);
                // A new handler is made for each tap and kept in the field, so onOkResponseResult
                // calls success on the one from the latest tap.
                markAddressAsVisitedHandler = new MarkAddressAsVisitedHandler();
                markAddressAsVisitedHandler.mark(address, null, this, loc);

                AppUsageStatisticsUtils.recordEvent("Mark as Visited Checkbox Tap from Agenda");
                break;
            // mark as departed
            case 2:
                address = adapter.getItem(listPosition);
                markAddressAsDepartedHandler = new MarkAddressAsDepartedHandler();
                markAddressAsDepartedHandler.mark(address, null, this, loc);

                AppUsageStatisticsUtils.recordEvent("Mark as Departed Checkbox Tap from Agenda");
                break;
        }

        sendCurrentLocationRequest(loc);

    }


    /**
     * Kept in a field so that the same receiver object registered in onResume is the one
     * unregistered in onPause.
     */
    private BroadcastReceiver refresher = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAgendaList();
        }
    };

    private void showNoteDeleteWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.warning)
                .setMessage(R.string.note_delete_warning)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The route is read again when the button is tapped and used with the
                        // stored from and to; cancelling sends no request.
                        Route currentRoute = DataProvider.getInstance().getCurrentRoute();
                        requestMoveDestination(from, to, currentRoute);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        dialog.show();
    }
}
