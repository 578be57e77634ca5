/*
 * Shows one saved route, chosen by the ROUTE_ID argument, with an editable name and its address
 * list. Each onResume restarts a loader that reads the route from the database off the main
 * thread. onLoadFinished fills the name field and list only while the fragment is resumed. Editing
 * the name writes it to the database and renames the in-memory current route when it is this
 * route. It also notifies the host activity, which must implement OnMyRoutesNeedUpdate and
 * UpdateUIListener. Tapping an address sets it as the map's current address and switches to the
 * map tab.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.AddressAdapter;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.UpdateUIListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AsyncLoader;

import java.util.ArrayList;

public class RouteViewerFragment extends MainFragment implements LoaderManager.LoaderCallbacks<Route> {

    public static final String TAG = RouteViewerFragment.class.getSimpleName();
    public static final String ROUTE_ID = "ROUTE_ID";
    /**
     * Identifies this fragment's route loader within its LoaderManager.
     */
    private static final int ROUTE_LOADER_ID = 3;
    private AddressAdapter adapter;
    private ListView list;
    private EditText editRouteName;
    private MainTabActivity parentActivity;
    /**
     * The adapter is built on this list once, and loads refill it in place instead of replacing
     * the adapter.
     */
    private ArrayList<Address> addressesList = new ArrayList<>();
    private int routeId;
    /**
     * A single watcher instance, so it can be detached and reattached around programmatic setText
     * calls.
     */
    private final TextWatcher nameWatcher = new TextChangedListener();

    private UpdateUIListener updateUiListener;
    private MyRoutesFragment.OnMyRoutesNeedUpdate myRoutesNeedUpdateListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting at attach time makes a host without the required interfaces fail immediately
            // with a clear message.
            myRoutesNeedUpdateListener = (MyRoutesFragment.OnMyRoutesNeedUpdate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMyRoutesNeedUpdate");
        }
        try {
            updateUiListener = (UpdateUIListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement UpdateUIListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainTabActivity or this cast throws.
        parentActivity = (MainTabActivity) getActivity();
        // Bundle.getInt yields 0 when ROUTE_ID is absent.
        routeId = getArguments().getInt(ROUTE_ID);
        View v = inflater.inflate(R.layout.route_viewer_fragment, container, false);
        initViews(v);
        trackScreen();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader rather than initLoader, so every return to the fragment re-reads the route
        // and picks up changes.
        getLoaderManager().restartLoader(ROUTE_LOADER_ID, getArguments(), this);
        // Paired with the false call in onPause to show and hide this route's top-bar state.
        myRoutesNeedUpdateListener.myRoutesNeededUpdateTopBar(routeId, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        myRoutesNeedUpdateListener.myRoutesNeededUpdateTopBar(routeId, false);
    }

    @Override
    public void initViews(View v) {
        adapter = new AddressAdapter(getActivity(), addressesList);
        adapter.setArrow(true);
        adapter.setShowHeaders(false);
        list = (ListView) v.findViewById(R.id.route_viewer_fragment_adresses_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickListener());

        editRouteName = (EditText) v.findViewById(R.id.route_viewer_fragment_name);
        // Read-only users see the name but cannot rename the route.
        if (AccountUtils.isReadOnlyUser()) {
            editRouteName.setEnabled(false);
        }
        // swallow clicks on the main container
        v.findViewById(R.id.route_viewer_fragment_main).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public Loader<Route> onCreateLoader(int id, Bundle bundle) {
        AsyncLoader<Route> loader = new AsyncLoader<Route>(getActivity().getApplicationContext()) {

            @Override
            public Route loadInBackground() {
                // Reads the route id from the arguments on the loader's background thread.
                return DBAdapter.getInstance(getContext()).getRouteById(getArguments().getInt(ROUTE_ID));
            }
        };
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Route> loader, Route route) {
        // Results arriving while the fragment is not resumed are dropped. The next onResume
        // restarts the loader anyway.
        if (route != null && isResumed()) {
            // Detaching the watcher keeps this setText from writing the name back to the database
            // and notifying listeners.
            editRouteName.removeTextChangedListener(nameWatcher);
            editRouteName.setText(route.getRouteSavedName(getContext()));
            editRouteName.addTextChangedListener(nameWatcher);
            addressesList.clear();
            addressesList.addAll(route.getAddresses());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Route> loader) {

    }

    @Override
    public void onOkResponseResult(ServerResponse response) {

    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes addressesList through the adapter. The tapped location is
            // stored statically on MapFragment before the map tab is selected.
            MapFragment.setCurrentAdress(((Address) adapter.getItem(position)).getLatLng());
            parentActivity.selectItem(RMConstants.TAB_TYPE_MAP);
        }
    }

    private final class TextChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            String routeName = editRouteName.getText().toString();
            // Each edit that leaves a non-empty name is saved, so typing "Ab" writes "A" and then
            // "Ab".
            if (routeName.length() > 0) {

                // The new name is written to the database first, before the in-memory route is
                // touched.
                DBAdapter.getInstance(getActivity().getApplicationContext()).updateRouteName(routeId, routeName);
                // rename the current route too if it is the edited one
                if (DBAdapter.getInstance(RouteForMeApplication.getInstance()).isRouteCurrent(routeId)) {
                    DataProvider.getInstance().getCurrentRoute().setRouteName(routeName);
                }
                // The table id is narrowed to int to compare with routeId. A match means the
                // activity's current-route UI shows this route and must refresh.
                int routeOptimizedId = (int) DataProvider.getInstance().getCurrentRoute().getTableId();
                if (routeOptimizedId == routeId) {
                    // update ui
                    updateUiListener.updateUI();
                }
                // Runs on every accepted rename, so the route list stays in step with the stored
                // name.
                myRoutesNeedUpdateListener.myRoutesNeededUpdate();
            } else if (routeName.length() < 1) { // route name must not be empty
                // Clearing the field leaves the stored name unchanged and shows this toast.
                Toast.makeText(getActivity(), R.string.you_need_at_least_1_letter_, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

	}
}
