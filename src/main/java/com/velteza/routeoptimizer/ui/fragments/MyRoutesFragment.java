/*
 * Shows the user's routes under three tabs: routes kept only on the device, read from the local
 * database through a Loader; routes synced with the server, fetched 15 at a time with
 * pull-to-refresh and load-more on scroll; and server search results driven by a debounced search
 * field. The three route lists, the current tab, the search key and the refresh flags are static,
 * so they outlive one fragment instance and are reused when the view is rebuilt. Broadcasts,
 * markListsToRefreshNextTime and clearListData mark lists stale so that the next tab selection
 * reloads them. Every server call goes through the parent activity's doWork after
 * registerFragmentObserver(this), and the result comes back to onOkResponseResult, which
 * dispatches on the work id, or to the error callbacks, which reset the in-progress flags. A long
 * press opens an action menu, and a tap asks whether to open a route; opening writes the route as
 * the current optimization and switches the activity to the destinations or map tab.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.cyvivio.widgets.datetimepicker.DateTimePicker;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.RouteAdapter;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.OptimizationDatabaseController;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.lib.service.requestdata.AssignUserToRouteRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.DeleteRouteRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.DuplicateRouteRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.EditRouteStartEndTimeRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetMyRoutesRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.DuplicateRouteResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems.ProblemsData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.ui.activities.CreateNewRouteActivity;
import com.velteza.routeoptimizer.ui.activities.MainActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.SelectUserActivity;
import com.velteza.routeoptimizer.ui.activities.UpdateUIListener;
import com.velteza.routeoptimizer.ui.dialogs.ReadOnlyDialogFragment;
import com.velteza.routeoptimizer.ui.listeners.RouteListItemMenuListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.AsyncLoader;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.UIUtils;
import com.velteza.routeoptimizer.utils.Utils;
import com.velteza.routeoptimizer.views.DateTimeDialog;
import com.velteza.routeoptimizer.views.DragDropListView;
import com.velteza.routeoptimizer.views.UniversalChooserDialog;
import com.velteza.routeoptimizer.views.UniversalDialog;
import com.velteza.routeoptimizer.views.button.ButtonWithIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the LoaderCallbacks for the local-routes loader and as the RouteListItemMenuListener
 * that the three RouteAdapters call for their assign-user row action.
 */
public class MyRoutesFragment extends MainFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<Route>>, RouteListItemMenuListener {

    /**
     * Action of the local broadcast that registerSharedReceiver listens for; on receipt the list
     * under the current tab is reloaded and the host activity's UI is updated.
     */
    public static final String ACTION_REFRESH = "com.r4me.shared.refresh";
    public static final String TAG = MyRoutesFragment.class.getSimpleName();
    public static final int REQUEST_CREATE_ROUTE = 110;
    private static final int DUPLICATE_ROUTE_ITEM = 3;
    private static final int ASSIGN_USER_MENU_ITEM = 4;
    private static final int REQUEST_SELECT_USER = 111;
    private static final String EXTRAS_POSITION = "position";
    private static final String EXTRAS_ROUTE_TIME_TYPE = "routeTimeType";
    /**
     * Used both as the request limit and as the offset step for synced routes; a page with fewer
     * than 15 routes tells populateSyncedRouteList that no pages are left.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Search results are a single request with offset 0 and this limit, so at most 30 matches are
     * ever listed and the search tab has no pagination.
     */
    private static final int MAX_NUMBER_OF_SEARCH_RESULTS = 30;
    private static final int LOADER_ID = 1;
    private static final int TAB_LOCAL = 0;
    private static final int TAB_SYNCED = 1;
    private static final int TAB_SEARCH = 2;
    /**
     * Indices in the long-press action list, which the dialog reports back as `which`: showDialog
     * adds delete, set current and start time first, then duplicate (3) and assign user (4). Since
     * the optional items are appended at the end, the indices stay valid when they are left out;
     * any change to the order in showDialog must be matched here.
     */
    private static final int DELETE_ITEM = 0;
    private static final int SET_TO_CURRENT_ROUTE = 1;
    private static final int SET_START_TIME = 2;
    /**
     * Static so the chosen tab survives view recreation: initViews reselects it, and clearListData
     * puts it back to the synced tab.
     */
    private static int currentTabId = TAB_SYNCED;
    /**
     * Search text last typed on the search tab; null or empty means there is nothing to search. It
     * is static, so onCreateOptionsMenu can put it back into a new SearchView.
     */
    private static String lastSearchKey = null;
    private static final int TIME_TYPE_START = 1;
    private static final String POSITION = "POSITION";
    /**
     * Each adapter is built over one of these static lists, so code changes the list and then
     * calls notifyDataSetChanged on the matching adapter. The lists stay filled between fragment
     * instances until clearListData empties them.
     */
    private static ArrayList<Route> localRouteList = new ArrayList<Route>();
    private static ArrayList<Route> syncedRouteList = new ArrayList<Route>();
    private static ArrayList<Route> searchRouteList = new ArrayList<Route>();
    /**
     * Set when a list may be out of date. selectTab reloads the synced list when its flag is set,
     * and requestSearchedRoutes clears the search flag when it sends a query.
     */
    private static boolean forceRefreshSyncedRoutes;
    private static boolean forceRefreshSearchRoutes;
    /**
     * Route picked by position through updateSelectedRoute. It is read when a route is opened,
     * when the start-time edit response arrives, and by updateCurrentStateOfAllRoutes.
     */
    static Route selectedRoute;
    /**
     * Targets of delete, duplicate and assign-user, kept static between the request and its server
     * response, which uses them to update the database and the lists.
     */
    private static Route selectedRouteToDelete;
    private static Route selectedRouteToDuplicate;
    private static Route selectedRouteToAssignUser;
    /**
     * Read back from saved state in onCreateView, where onSaveInstanceState stored the synced
     * list's first visible row; onLoadFinished selects this row in the local list.
     */
    private int listViewPosition = 0;
    private RouteAdapter localListAdatper;
    private RouteAdapter syncedListAdapter;
    private RouteAdapter searchListAdapter;
    private DragDropListView localListView;
    private DragDropListView syncedListView;
    private DragDropListView searchListView;
    private ButtonWithIcon btnAddRoute;
    private TextView localEmptyTextView;
    private TextView syncEmptyTextView;
    private TextView searchEmptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Keeps pull-to-refresh from starting a second load. Cleared when the local load finishes or
     * resets, when a server list arrives, and on error.
     */
    private boolean isRouteListRefreshing;
    /**
     * Allows one synced-routes request in flight at a time: requestSyncedRoutes does nothing while
     * it is set, and refreshSyncedRoutes will not reset the page offset under a pending request.
     */
    private boolean isRouteListLoadingFromServerInProgress;
    private ProgressBar paginationProgressBar;
    private View localTabActiveIndicatorView;
    private View syncedTabActiveIndicatorView;
    private View searchTabActiveIndicatorView;
    private RelativeLayout localTabRelativeLayout;
    private TextView localTabTextView;
    private RelativeLayout syncedTabRelativeLayout;
    private TextView syncedTabTextView;
    private RelativeLayout searchTabRelativeLayout;
    private TextView searchTabTextView;
    /**
     * In case of searching routes by entering search key in the Search text
     * field a request with a search query is initiated on each typed character.
     * To prevent excessive search requests a timer was introduced.
     *
     * @see MyRoutesFragment#startNewTimer()
     * @see MyRoutesFragment#MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS
     */
    private Timer searchTimer = new Timer();

    /**
     * Maximum time elapsed between two typed search key characters required to
     * run timer and postpone search request. If the time elapsed is less the
     * timer is started, otherwise only a new search request is initiated.
     *
     * @see MyRoutesFragment#startNewTimer()
     */
    private static final int MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS = 1000;

    /**
     * Keeps a time of the last search key character typed by the user. Used to
     * decide whether to run timer or initiate a search request immediately.
     *
     * @see MyRoutesFragment#startNewTimer()
     */
    private long lastTypedSearchCharacterTime;
    /**
     * Offset of the next synced page. Zero means the next response replaces the list instead of
     * appending; for example, after two full pages it is 30.
     */
    private int currentSyncPageOffset = 0;
    /**
     * Set by the scroll listener when it asks for the next page. It also stops requestSyncedRoutes
     * from showing a blocking progress dialog, and it is cleared when the page arrives, on error
     * and on pause.
     */
    private boolean isSyncPaginationInProgress = false;
    /**
     * Becomes false once a synced page comes back shorter than PAGE_SIZE, which stops the scroll
     * listener from asking for more.
     */
    private boolean hasMoreSyncItemsToLoad = true;
    /**
     * Top-bar button; changeListenerForScreen swaps its click listener between opening the
     * set-route dialog and the delete-all confirmation.
     */
    private View deleteOrAddBtn;
    /**
     * First visible row seen at the previous onScroll call; a larger value now means the user is
     * scrolling down, which pagination requires.
     */
    private int firstVisibleSyncItemBeforeScroll;
    /**
     * Indicates that the routes list view is currently refreshing because of
     * the route duplication request. The list view is scrolled to position = 0
     * only in case of the route list refresh after route duplication request.
     */
    private boolean isListRefreshingAfterDuplicatingRoute;
    /**
     * Receives the system-wide route-name-changed broadcast. The local tab reloads from the
     * database, while the server tabs patch the name in place in both static lists, redraw the
     * visible one and mark the other server list stale.
     */
    private BroadcastReceiver routeNameRefresher = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (currentTabId == TAB_LOCAL) {
                refreshListUnderCurrentTab();
            } else {
                updateCurrentRouteNameInAllRouteLists();
                if (currentTabId == TAB_SYNCED) {
                    syncedListAdapter.notifyDataSetChanged();
                    forceRefreshSearchRoutes = true;
                } else {
                    searchListAdapter.notifyDataSetChanged();
                    forceRefreshSyncedRoutes = true;
                }
            }
        }
    };
    /**
     * Receives the local refresh broadcast: it reloads the list under the current tab and then
     * asks the host, cast to MainTabActivity, to update its UI.
     */
    private BroadcastReceiver mSharedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.info(TAG,
                    "Start loading route (shared broadcast receiver) ...");
            refreshListUnderCurrentTab();

            ((MainTabActivity) getActivity()).updateUI();
        }
    };

    /**
     * Set once in onCreate; other methods here fetch DBAdapter.getInstance directly.
     */
    DBAdapter mDbAdapter;
    private UniversalDialog openRouteAlertDialog;
    private SearchView searchView;
    @SuppressWarnings("unused")
    long currentTableID;
    boolean needToEdit;
    /**
     * Host cast to MainTabActivity, used for the search service, the upgrade dialog and validation
     * requests; doWork and progress dialogs go through the inherited mParentActivity.
     */
    private MainTabActivity parentActivity;
    /**
     * Static so that the user chosen in SelectUserActivity is still there when the assign response
     * arrives; onUserAssignedToRouteSuccessfully copies its fields into the route.
     */
    private static User lastSelectedUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The saved position must be read before initViews, because selectTab may start the local
        // loader, whose onLoadFinished applies it.
        if (savedInstanceState != null) {
            this.listViewPosition = savedInstanceState
                    .getInt(POSITION, 0);
        }
        parentActivity = (MainTabActivity) getActivity();
        View v = inflater.inflate(R.layout.myroutes, container, false);
        initViews(v);
        // When the child fragment back stack becomes empty, onResume is called directly so that
        // the resume logic runs again for this screen.
        getChildFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        final FragmentManager fragmentManager =
                                getChildFragmentManager();
                        if (fragmentManager != null) {
                            if (getChildFragmentManager().getBackStackEntryCount() ==
                                    0) {
                                onResume();
                            }
                        }
                    }
                }
        );
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu run, since they build and
        // show the search view.
        setHasOptionsMenu(true);
        trackScreen();
        return v;
    }

    @Override
    public void initViews(View view) {
        // A fresh view starts with no request in flight; a flag left set from an earlier view
        // would make requestSyncedRoutes ignore every call.
        isRouteListLoadingFromServerInProgress = false;
        btnAddRoute = (ButtonWithIcon) view.findViewById(R.id.my_routes_fragment_add_route);
        initListViews(view);
        deleteOrAddBtn = view.findViewById(R.id.my_routes_fragment_topbar_btn);
        swipeRefreshLayout
                = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        setSwipeRefreshLayout();
        // Installs the delete-all listener on the top-bar button; the route id argument is unused
        // when change is false.
        changeListenerForScreen(0, false);
        btnAddRoute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new route changes the server lists, so both are flagged to be fetched again
                // when their tab is next shown.
                markListsToRefreshNextTime();
                // Started from the activity, so the REQUEST_CREATE_ROUTE result goes to the
                // activity's onActivityResult, not to this fragment's.
                getActivity()
                        .startActivityForResult(
                                new Intent(getActivity(),
                                        CreateNewRouteActivity.class),
                                REQUEST_CREATE_ROUTE);
            }

        });
        initTabs(view);
        // Read-only accounts cannot create routes, so the add button is hidden; long press is also
        // blocked for them in ListItemLongListener.
        if (AccountUtils.isReadOnlyUser()) {
            btnAddRoute.setVisibility(View.GONE);
        }
        setSyncedListViewScrollListener();
        paginationProgressBar = (ProgressBar)
                view.findViewById(R.id.pagination_progress_bar);
        // Runs last because it sets the visibility of views found above. forceRefresh true makes
        // the synced tab fetch its first page each time the view is built.
        selectTab(currentTabId, true);
    }

    /**
     * Initialize tab views and click listeners.
     *
     * @param view
     *            Tab parent view.
     */
    private void initTabs(View view) {
        localTabRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.local_routes_tab_relative_layout);
        syncedTabRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.synced_routes_tab_relative_layout);
        searchTabRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.searched_routes_tab_relative_layout);

        // Tab taps pass forceRefresh false, so the synced tab reloads only when flagged stale or
        // empty, while the local tab always reloads from the database.
        localTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_LOCAL, false);
            }
        });
        syncedTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_SYNCED, false);
            }
        });
        searchTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_SEARCH, false);
                AppUsageStatisticsUtils.recordEvent("Search Route");
            }
        });

        initTabTextViews(view);
        initTabActiveIndicatorViews(view);
    }

    /**
     * Initialize tab titles.
     *
     * @param view
     *            Tab parent view.
     */
    private void initTabTextViews(View view) {
        localTabTextView = (TextView) view
                .findViewById(R.id.local_routes_tab_text_view);
        syncedTabTextView = (TextView) view
                .findViewById(R.id.synced_routes_tab_text_view);
        searchTabTextView = (TextView) view
                .findViewById(R.id.searched_routes_tab_text_view);
    }

    /**
     * Initialize active tab indicator views.
     *
     * @param view
     *            Tab parent view.
     */
    private void initTabActiveIndicatorViews(View view) {
        localTabActiveIndicatorView = view
                .findViewById(R.id.local_routes_active_tab_indicator_view);
        syncedTabActiveIndicatorView = view
                .findViewById(R.id.synced_routes_active_tab_indicator_view);
        searchTabActiveIndicatorView = view
                .findViewById(R.id.searched_routes_active_tab_indicator_view);
    }

    private void initListViews(View view) {
        initLocalListView(view);
        initSyncedListView(view);
        initSearchListView(view);
    }

    private void initLocalListView(View view) {
        localEmptyTextView = (TextView) view.findViewById(R.id.textLocalEmpty);
        // Backed by the static local list. The assign-route menu is turned off because local
        // routes have no server route id to assign a user to.
        localListAdatper = new RouteAdapter(getActivity(), localRouteList, this);
        localListAdatper.enableAssignRouteMenu(false);
        localListView = (DragDropListView) view
                .findViewById(R.id.listLocalRoutes);
        // The fading wrapper is what the list view gets as its adapter; it is given the list view
        // it animates, while row data still comes from localListAdatper.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
                localListAdatper);
        animationAdapter.setAbsListView(localListView);
        localListView
                .setOnItemLongClickListener(new ListItemLongListener());
        localListView.setOnItemClickListener(new ListItemClickListener());
        // Each list gets the same three listeners; dragging is switched off below, and
        // OnDropListener reorders the synced list whichever view it is attached to.
        localListView.setDropListener(new OnDropListener());
        localListView.setAdapter(animationAdapter);
        localListView.setEmptyView(localEmptyTextView);
        localListView.setDraggable(false);
    }

    private void initSyncedListView(View view) {
        syncEmptyTextView = (TextView) view.findViewById(R.id.textSyncEmpty);
        syncedListAdapter = new RouteAdapter(getActivity(), syncedRouteList, this);
        syncedListAdapter.enableAssignRouteMenu(true);
        syncedListView = (DragDropListView) view
                .findViewById(R.id.listSyncedRoutes);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
                syncedListAdapter);
        animationAdapter.setAbsListView(syncedListView);
        syncedListView
                .setOnItemLongClickListener(new ListItemLongListener());
        syncedListView.setOnItemClickListener(new ListItemClickListener());
        syncedListView.setDropListener(new OnDropListener());
        syncedListView.setAdapter(animationAdapter);
        syncedListView.setEmptyView(syncEmptyTextView);
        syncedListView.setDraggable(false);
    }

    private void initSearchListView(View view) {
        searchEmptyTextView = (TextView) view.findViewById(R.id.textSearchEmpty);
        searchListView = (DragDropListView) view
                .findViewById(R.id.listSearchedRoutes);
        searchListAdapter = new RouteAdapter(getActivity(), searchRouteList, this);
        searchListAdapter.enableAssignRouteMenu(true);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
                searchListAdapter);
        animationAdapter.setAbsListView(searchListView);
        searchListView
                .setOnItemLongClickListener(new ListItemLongListener());
        searchListView.setOnItemClickListener(new ListItemClickListener());
        searchListView.setDropListener(new OnDropListener());
        searchListView.setAdapter(animationAdapter);
        searchListView.setEmptyView(searchEmptyTextView);
        searchListView.setDraggable(false);
    }

    /**
     * Sets list view of the current tab visible and resets all other list
     * views.
     *
     * @param selectedTabId
     *            the new current tab.
     * @param forceRefresh
     *            If true then content of the synced routes list is going to be
     *            reloaded.
     */
    private void selectTab(final int selectedTabId, boolean forceRefresh) {
        // Stored before anything else because hideKeyboard, onPrepareOptionsMenu (through
        // invalidateOptionsMenu) and the reload calls below all read the current tab.
        currentTabId = selectedTabId;
        hideKeyboard();
        // Invalidate action bar.
        mParentActivity.invalidateOptionsMenu();
        int selectedTabTextColor = ContextCompat.getColor(getContext(), R
                .color.tab_selected_text_color);
        int normalTabTextColor = ContextCompat.getColor(getContext(), R
                .color.tab_normal_text_color);
        localTabTextView.setTextColor(selectedTabId == TAB_LOCAL ? selectedTabTextColor
                : normalTabTextColor);
        syncedTabTextView.setTextColor(selectedTabId == TAB_SYNCED ? selectedTabTextColor
                : normalTabTextColor);
        searchTabTextView.setTextColor(selectedTabId == TAB_SEARCH ? selectedTabTextColor
                : normalTabTextColor);
        // The synced list lives inside swipeRefreshLayout, so the layout is toggled instead of
        // syncedListView.
        localListView.setVisibility(selectedTabId == TAB_LOCAL ? View.VISIBLE
                : View.GONE);
        swipeRefreshLayout.setVisibility(selectedTabId == TAB_SYNCED ? View.VISIBLE
                : View.GONE);
        searchListView.setVisibility(selectedTabId == TAB_SEARCH ? View.VISIBLE
                : View.GONE);
        localTabActiveIndicatorView.setVisibility(selectedTabId == TAB_LOCAL ? View.VISIBLE
                : View.INVISIBLE);
        syncedTabActiveIndicatorView.setVisibility(selectedTabId == TAB_SYNCED ? View.VISIBLE
                : View.INVISIBLE);
        searchTabActiveIndicatorView.setVisibility(selectedTabId == TAB_SEARCH ? View.VISIBLE
                : View.INVISIBLE);
        // Empty-state labels are set here from the static lists as well, since the list may be
        // stale until the reload below finishes.
        localEmptyTextView.setVisibility(selectedTabId == TAB_LOCAL && localRouteList.isEmpty() ? View.VISIBLE
                : View.GONE);
        syncEmptyTextView.setVisibility(selectedTabId == TAB_SYNCED && syncedRouteList.isEmpty() ? View.VISIBLE
                : View.GONE);
        searchEmptyTextView.setVisibility(selectedTabId == TAB_SEARCH && searchRouteList.isEmpty() ? View.VISIBLE
                : View.GONE);
        // The synced list is fetched when flagged stale, forced by the caller, or empty; otherwise
        // the cached static list is just redrawn.
        if (selectedTabId == TAB_SYNCED) {
            if (forceRefreshSyncedRoutes || forceRefresh ||
                    syncedRouteList == null || syncedRouteList.isEmpty()) {
                refreshSyncedRoutes();
            }
            syncedListAdapter.notifyDataSetChanged();
        }
        if (selectedTabId == TAB_LOCAL) {
            // The local tab has no cache rule: the loader is restarted on every selection and
            // onLoadFinished replaces the list.
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }

        if (selectedTabId == TAB_SEARCH) {
            // The search tab only re-queries when flagged, for example after a route name change;
            // otherwise the last results are shown again.
            if (forceRefreshSearchRoutes) {
                requestSearchedRoutes();
            }
            searchListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_routes_menu, menu);
        // The SearchView is bound to the searchable configuration of MainTabActivity; the query
        // listener below does the in-place search.
        SearchManager searchManager = (SearchManager) parentActivity
                .getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search_route)
                .getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(new ComponentName(parentActivity,
                        MainTabActivity.class)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to the SearchView's default handling;
                // results here come from the text-change path.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Skips calls made while another tab is open or the fragment is detached, and
                // skips the case where the text was empty and stays empty, so no empty query is
                // sent.
                if ((currentTabId == TAB_SEARCH) &&
                        isAdded() &&
                        ((!TextUtils.isEmpty(lastSearchKey)) ||
                                (!newText.isEmpty()))) {
                    lastSearchKey = newText;
                    long timeElapsedSinceLastTypedCharacter =
                            System.currentTimeMillis() - lastTypedSearchCharacterTime;
                    // reset the last typed character time to the current time
                    // since search below refers to the current key character
                    lastTypedSearchCharacterTime = System.currentTimeMillis();
                    Log.d(TAG, "New search key = " + newText +
                            "; Time elapsed since last typed character " +
                            timeElapsedSinceLastTypedCharacter);
                    // Debounce: with keys at 0 ms and 300 ms, the second arrives within 1000 ms,
                    // so a timer is started that searches at 1300 ms unless another key restarts
                    // it. A key after a pause of 1000 ms or more searches at once.
                    if (timeElapsedSinceLastTypedCharacter <
                            MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS) {
                        // fast typing - wait for a while
                        startNewTimer();
                    } else {
                        // An immediate search makes any pending timed search redundant, so the
                        // timer is cancelled first.
                        cancelTimer();
                        // slow typing - request immediately
                        MyLog.info(TAG, "Start loading route (query = " +
                                lastSearchKey + ") ...");
                        requestSearchedRoutes();
                    }
                }
                return true;
            }
        });
        // After the view is recreated, the SearchView starts empty; the last key is put back
        // without submitting it.
        if (TextUtils.isEmpty(searchView.getQuery()) && !TextUtils.isEmpty(lastSearchKey)) {
            searchView.setQuery(lastSearchKey, false);
        }
    }

    /**
     * Prepares the menu before showing it for current tab, i.e. enabling and
     * disabling menu items.
     *
     * @param menu
     *            SearchView on Search Tab and No menu on other tabs
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search field exists only on the search tab; elsewhere its menu item and view are
        // hidden and the keyboard is closed.
        boolean isSearchTabOpened = currentTabId == TAB_SEARCH;
        MenuItem searchMenuItem = menu.findItem(R.id.search_route);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(isSearchTabOpened);
        }
        searchView.setVisibility(isSearchTabOpened ? View.VISIBLE : View.GONE);
        if (isSearchTabOpened) {
            // Expanded and kept expanded so the text field is visible at once instead of a search
            // icon.
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
        } else {
            hideKeyboard();
        }
        UIUtils.applyWhiteTintOnImageView(getContext(), searchView);
        UIUtils.removeHintIconsFromEditTextsAndMakeItWhite(getContext(),
                searchView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_SELECT_USER reaches this fragment, since openSelectUserActivity uses the
        // fragment's own startActivityForResult; cancelled results are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_SELECT_USER:
                    // The user is stored statically before the request so that the success
                    // response can copy its name and email into the route.
                    if (data != null && data.hasExtra("INTENT_KEY_SELECTED_USER")) {
                        lastSelectedUser = (User) data
                                .getSerializableExtra("INTENT_KEY_SELECTED_USER");
                        sendUserAssignmentRequest(lastSelectedUser);
                    }
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Finds the platform SearchView's inner edit text by its internal resource names; if either
     * name resolves to no view, the method does nothing.
     */
    private void hideKeyboard() {
        if (searchView != null) {
            @SuppressWarnings("deprecation")
            int searchPlateId = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_plate", null, null);
            View searchPlate = searchView.findViewById(searchPlateId);
            if (searchPlate != null) {
                @SuppressWarnings("deprecation")
                int searchTextId =
                        searchPlate.getContext()
                                .getResources()
                                .getIdentifier("android:id/search_src_text",
                                        null, null);

                EditText searchEditText = (EditText) searchPlate
                        .findViewById(searchTextId);

                // The soft keyboard is hidden using the edit text's window token, so it works only
                // while that view is attached.
                if (searchEditText != null && mParentActivity != null) {
                    InputMethodManager searchInputManager = (InputMethodManager) mParentActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    searchInputManager.hideSoftInputFromWindow(
                            searchEditText.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The search item is consumed here; expanding and collapsing it is left to the
            // SearchView.
            case R.id.search_route:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the pagination flag and runs the common end-of-load cleanup, so a response still
        // pending at pause does not leave spinners running or block later requests.
        isSyncPaginationInProgress = false;
        onListLoadingFinishedFromServer();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database adapter is a shared instance.
        mDbAdapter = DBAdapter.getInstance(getActivity());
        lastTypedSearchCharacterTime = System.currentTimeMillis();
        // Both receivers are registered in onCreate and removed in onDestroy, so they stay active
        // across view recreation and while paused. The name refresher uses the activity's
        // registerReceiver, while the shared one uses LocalBroadcastManager.
        registerSharedReceiver();
        registerRouteNameRefresher();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending timed search so that it cannot fire after the fragment is gone, then
        // removes both receivers.
        cancelTimer();
        unregisterSharedReceiver();
        unregisterRouteNameRefresher();
        super.onDestroy();
    }

    /**
     * Register refreshes to any notifications that route name was updated
     */
    private void registerRouteNameRefresher() {
        getActivity().registerReceiver(
                routeNameRefresher,
                new IntentFilter(
                        "com.velteza.routeoptimizer.DestinationsActivity.ACTION_REFRESH_ROUTE_NAME"));
    }

    /**
     * Unregister refreshes to any notifications that route name was updated
     */
    private void unregisterRouteNameRefresher() {
        getActivity().unregisterReceiver(routeNameRefresher);
    }

    /**
     * LocalReceiver Starts route sync if there are updates.
     */
    private void registerSharedReceiver() {
        MyLog.info(TAG, "Shared receiver registered");
        LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);
        lbm.registerReceiver(mSharedBroadcastReceiver, filter);
    }

    /**
     * Unregisters the listener set by {@link #registerSharedReceiver()}
     */
    private void unregisterSharedReceiver() {
        MyLog.info(TAG, "Shared receiver unregistered");
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mSharedBroadcastReceiver);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
     * android.os.Bundle)
     */
    @Override
    public Loader<ArrayList<Route>> onCreateLoader(int id, Bundle args) {

        // The id and args are ignored, since this fragment has one loader; the local routes are
        // read off the main thread and delivered to onLoadFinished.
        return new AsyncLoader<ArrayList<Route>>(getActivity()) {

            @Override
            public ArrayList<Route> loadInBackground() {
                ArrayList<Route> routes = DBAdapter.getInstance(getContext())
                        .getLocalRoutesList();
                return routes;
            }

        };
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
     * .support.v4.content.Loader, java.lang.Object)
     */

    @Override
    public void onLoadFinished(Loader<ArrayList<Route>> loader,
                               ArrayList<Route> newList) {
        // The list is replaced only while resumed; otherwise the result is dropped, but the
        // progress and refresh state below are still reset.
        if (isResumed()) {
            localListAdatper.clear();
            localRouteList.clear();
            localRouteList.addAll(newList);
            localListAdatper.notifyDataSetChanged();
            // The saved position is applied only when the list has at least that many rows; for
            // example, position 12 on a 10-row list is skipped.
            if (localListAdatper.getCount() >= listViewPosition) {
                localListView.setSelection(listViewPosition);
            }
            localListView.invalidateViews();
        }

        mParentActivity.dismissProgress();
        swipeRefreshLayout.setRefreshing(false);
        isRouteListRefreshing = false;
        MyLog.info(TAG, "Route list refresh - Route loaded from the DB ...");
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
     * .support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<Route>> loader) {
        swipeRefreshLayout.setRefreshing(false);
        isRouteListRefreshing = false;
    }

    @Override
    public void onOkResponseResult(ServerResponse response) {
        // Each branch handles the response to a request this fragment sent after
        // registerFragmentObserver; unknown work ids are ignored.
        if (response.getWorkID() == Work.WORK_GET_ROUTE_INFO) {
            handleGetRouteInfoResponse(response);
        } else if (response.getWorkID() == Work.WORK_DELETE_ROUTE) {
            // The local copy is removed only after the server confirmed the delete; routes that
            // were never synced skip the server in deleteSavedRoute.
            deleteRouteFromDb();
        } else if (response.getWorkID() == Work.WORK_GET_MY_ROUTES) {
            // Synced page: appended or used to replace the list in populateSyncedRouteList, after
            // which spinners, progress and the in-flight flag are reset.
            ProblemsData problemsData = (ProblemsData) response.getData();
            MyLog.info(TAG, "Synced route list loaded from the server");
            populateSyncedRouteList(problemsData);
            onListLoadingFinishedFromServer();
        } else if (response.getWorkID() == Work.WORK_GET_MY_ROUTES_SEARCH) {
            ProblemsData problemsData = (ProblemsData) response.getData();
            MyLog.info(TAG, "Search route list loaded from the server");
            populateSearchRouteList(problemsData);
            onListLoadingFinishedFromServer();
        } else if (response.getWorkID() == Work.WORK_EDIT_ROUTE_START_END_TIME) {
            // selectedRoute already holds the new start time set in CustomTimeChangeListener; it
            // is saved locally only now that the server accepted it.
            DBAdapter.getInstance(getActivity()).updateRouteStartDateTime(
                    selectedRoute);

            RouteAdapter listAdapter = getCurrentTabListAdapter();
            listAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), R.string.ksMsgTimeChanged,
                    Toast.LENGTH_SHORT).show();
            AppUsageStatisticsUtils
                    .recordEvent("Chagne Route Start Time");
        } else if (response.getWorkID() == Work.WORK_DUPLICATE_ROUTE) {
            DuplicateRouteResponseData duplicateRouteResponseData = (DuplicateRouteResponseData) response
                    .getData();
            // On success the current tab reloads and, through
            // isListRefreshingAfterDuplicatingRoute, scrolls to the top when the list arrives.
            if (duplicateRouteResponseData.isSuccess()) {
                Toast.makeText(getActivity(), R.string.duplicate_route_success,
                        Toast.LENGTH_SHORT).show();
                isListRefreshingAfterDuplicatingRoute = true;
                refreshListUnderCurrentTab();
                AppUsageStatisticsUtils.recordEventWithUserDetails(
                        "Duplicate Route");
            } else {
                Toast.makeText(getActivity(), R.string.duplicate_route_failed,
                        Toast.LENGTH_SHORT).show();
            }
            // Sent after both success and failure; its WORK_VALIDATION response refreshes the
            // remaining-route counter on the host.
            sendValidationRequest();
        } else if (response.getWorkID() == Work.WORK_ASSIGN_USER_TO_ROUTE) {
            onUserAssignedToRouteSuccessfully();
        } else if (response.getWorkID() == Work.WORK_GET_ROUTE_BY_ID) {
            GetRouteByIdRequestData getRouteByIdRequestData =
                    (GetRouteByIdRequestData) response.getAbstractRequestData();
            // Only route fetches marked as shared-route requests are handed to the host activity;
            // other route-by-id responses are ignored here.
            if (getRouteByIdRequestData != null && getRouteByIdRequestData.isSharedRouteRequested()) {
                MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
                mainTabActivity.onOkHandler(response);
            }
        } else if (response.getWorkID() == Work.WORK_VALIDATION) {
            ((MainTabActivity) getActivity()).refreshRemainingRouteCounter();
        }
    }

    private void onUserAssignedToRouteSuccessfully() {
        // Both statics must still be set from the assign flow. The route object is an element of a
        // shown list, so changing it and notifying updates that row.
        if (selectedRouteToAssignUser != null && lastSelectedUser != null) {
            selectedRouteToAssignUser.setMemberId(Long.valueOf(lastSelectedUser.getMemberId()));
            selectedRouteToAssignUser.setMemberFirstName(lastSelectedUser.getFirstName());
            selectedRouteToAssignUser.setMemberLastName(lastSelectedUser.getLastName());
            selectedRouteToAssignUser.setMemberEmail(lastSelectedUser.getEmail());
            final String userNotificationMessage =
                    getString(R.string.user_assigned_successfully,
                            lastSelectedUser.getName(),
                            selectedRouteToAssignUser.getRouteName());
            Toast.makeText(getContext(), userNotificationMessage, Toast.LENGTH_LONG).show();
            updateRouteListAfterUserAssignment();
            AppUsageStatisticsUtils.recordEvent("Assign User to Route");
        }
    }

    private void onListLoadingFinishedFromServer() {
        // Common cleanup after a synced or search response and on pause: it dismisses progress,
        // stops both spinners and frees requestSyncedRoutes for the next call.
        mParentActivity.dismissProgress();
        swipeRefreshLayout.setRefreshing(false);
        isRouteListRefreshing = false;
        setPaginationProgressBarVisibility(false);
        isRouteListLoadingFromServerInProgress = false;
        // The scroll to the first row happens once, only for the refresh started by a duplication,
        // and the flag is cleared so later loads keep their position.
        if (isListRefreshingAfterDuplicatingRoute) {
            scrollCurrentListViewToPosition(0);
            isListRefreshingAfterDuplicatingRoute = false;
        }
    }

    private void handleGetRouteInfoResponse(final ServerResponse response) {
        // Saves the fetched route into the database on a background thread, then opens the
        // destinations screen back on the UI thread.
        AsyncTask<Void, Void, Void> prepareRouteOnParentActivityTask = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog mPdialog;

            @Override
            protected void onPreExecute() {
                try {
                    mPdialog = Utils.getStartedProgressDialog(getActivity());
                } catch (Exception ex) {
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The response data must be a FindRouteByIdResponseData; the route is written
                // through the optimization database controller.
                OptimizationDatabaseController
                        .getInstance(getActivity())
                        .saveRoute(((FindRouteByIdResponseData) response.getData()).getRoute());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dialog is created inside a try whose failure is swallowed.
                if (mPdialog != null) {
                    mPdialog.dismiss();
                    mPdialog = null;
                }
                goToDestinations();
            }
        };
        prepareRouteOnParentActivityTask.execute();

    }


    private void populateSyncedRouteList(ProblemsData problemsData) {
        // Offset 0 means a fresh load, so the old rows are dropped. For example, a 15-route page
        // leaves the offset at 15 with more to load, and a following 7-route page gives 22 rows,
        // offset 30, and no more pages.
        if (currentSyncPageOffset == 0) {
            syncedRouteList.clear();
        }
        List<Route> routeList = problemsData.getRouteList();
        syncedRouteList.addAll(routeList);
        // The synced routes list can be updated while another tab is selected.
        if (currentTabId == TAB_SYNCED) {
            syncedListAdapter.notifyDataSetChanged();
        }

        currentSyncPageOffset += PAGE_SIZE;
        isSyncPaginationInProgress = false;
        hasMoreSyncItemsToLoad = (routeList != null) && (routeList.size() == PAGE_SIZE);
    }

    private void populateSearchRouteList(ProblemsData problemsData) {
        // Search results always replace the list. If the key was cleared while the request was
        // out, the response is discarded and the list stays empty.
        searchRouteList.clear();

        if (!TextUtils.isEmpty(lastSearchKey)) {
            List<Route> routeList = problemsData.getRouteList();
            searchRouteList.addAll(routeList);
        }
        // The search routes list can be updated while another tab is selected.
        if (currentTabId == TAB_SEARCH) {
            searchListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorResponseResult(AbstractServerResponse abstractServerResponse) {
        super.onErrorResponseResult(abstractServerResponse);
        // Both failure paths keep the base class handling and then clear every in-progress flag,
        // so refresh, pagination and duplication scrolling can start again.
        resetFlagsInCaseOfError();
    }

    @Override
    public void onNoInetResponseResult(AbstractServerResponse response) {
        super.onNoInetResponseResult(response);
        resetFlagsInCaseOfError();
    }

    private void resetFlagsInCaseOfError() {
        swipeRefreshLayout.setRefreshing(false);
        isRouteListRefreshing = false;
        isSyncPaginationInProgress = false;
        setPaginationProgressBarVisibility(false);
        isRouteListLoadingFromServerInProgress = false;
        // The sync page offset is left as it was, so the next scroll to the bottom asks for the
        // same page again.
        isListRefreshingAfterDuplicatingRoute = false;
    }

    final void goToDestinations() {
        // A set-route dialog still on screen is closed before leaving this screen.
        if (openRouteAlertDialog != null) {
            Log.d(TAG, "Dismissing open route alert dialog");
            openRouteAlertDialog.dismiss();
        }
        if (parentActivity != null) {
            hideKeyboard();
            // Tablets switch to the map tab, phones to the destinations tab.
            parentActivity.selectItem(AppUtils.isTablet(getContext()) ? RMConstants.TAB_TYPE_MAP : RMConstants.TAB_TYPE_DESTINATIONS);
        }


    }

    private void deleteRouteFromDb() {

        // Rows of the synced and search lists have no table id: their stored copy has the route id.
        long tableId = selectedRouteToDelete.getTableId() != -1 ? selectedRouteToDelete.getTableId()
                : DBAdapter.getInstance(getActivity()).getTableRouteIdIfExist(selectedRouteToDelete.getRouteId());
        // Removes the route row and its stored details for the same table id.
        DBAdapter.getInstance(getActivity()).deleteRoute(tableId);
        DBAdapter.getInstance(getActivity()).clearRouteInfo(tableId);

        // The current route is replaced by an empty Route when there is none, when it is the
        // deleted object, when the route ids match, or, for an unsynced route, when the table ids
        // match.
        Route r = DataProvider.getInstance().getCurrentRoute();
        if (r == null
                || r == selectedRouteToDelete
                || (selectedRouteToDelete.getRouteId() != null && selectedRouteToDelete
                .getRouteId().equals(r.getRouteId()))
                || (selectedRouteToDelete.getRouteId() == null
                && selectedRouteToDelete.getTableId() != -1 && selectedRouteToDelete
                .getTableId() == r.getTableId())) {
            DataProvider.getInstance().setCurrentRoute(new Route());
        }

        ((UpdateUIListener) getActivity()).updateUI();
        // Updates the visible list, then recomputes the current-route marks on every list.
        updateRouteListAfterDelete();
        updateCurrentStateOfAllRoutes();
    }

    /**
     * Updates the list of routes after route delete - the list depends on the
     * current tab.
     */
    private void updateRouteListAfterDelete() {
        // The local tab reloads from the database, while the server tabs remove the deleted object
        // from the adapter.
        switch (currentTabId) {
            case TAB_LOCAL:
                getLoaderManager().restartLoader(LOADER_ID, null,
                        MyRoutesFragment.this);
                break;
            case TAB_SYNCED:
                syncedListAdapter.remove(selectedRouteToDelete);
                syncedListAdapter.notifyDataSetChanged();
                break;
            case TAB_SEARCH:
                searchListAdapter.remove(selectedRouteToDelete);
                searchListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void updateRouteListAfterUserAssignment() {
        // The route object was changed in place, so only the server tab adapters need redrawing;
        // local routes cannot be assigned.
        switch (currentTabId) {
            case TAB_SYNCED:
                syncedListAdapter.notifyDataSetChanged();
                break;
            case TAB_SEARCH:
                searchListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAssignUserClicked(int routePosition, Route route) {
        // Assigning users needs a multi-user plan; otherwise an upselling popup explains the team
        // assign feature.
        if (AccountUtils.hasMultiUserPlan()) {
            assignUserToRoute(routePosition);
        } else {
            mParentActivity.showUpsellingPopup(
                    5,
                    R.string.upselling_popup_team_assign_user_description);
        }
    }

    final void editRoute(long tableId) {
        final Bundle data = new Bundle();
        // The table id is passed narrowed to int under ROUTE_ID to the viewer fragment shown by
        // the MainActivity host.
        data.putInt("ROUTE_ID", (int) tableId);
        final RouteViewerFragment fragment = new RouteViewerFragment();
        fragment.setArguments(data);
        ((MainActivity) getActivity()).changeFragment(fragment);
        this.btnAddRoute.setVisibility(View.GONE);
    }

    final void getRouteInfo(final Route route) {
        final GetRouteByIdRequestData getRouteByIdRequestData = new GetRouteByIdRequestData();
        // Asks the server for the full route by its route id; handleGetRouteInfoResponse saves it
        // and opens it.
        getRouteByIdRequestData.setRouteID(route.getRouteId());
        getRouteByIdRequestData.setTravelMode(0);
        if (mParentActivity == null) {
            mParentActivity = (BaseActivity) getActivity();
        }
        if (mParentActivity != null) {
            // Without a host activity nothing is sent and the route is not opened.
            mParentActivity.registerFragmentObserver(this);
            mParentActivity.doWork(Work.WORK_GET_ROUTE_INFO,
                    getRouteByIdRequestData, true);
        }
    }

    private void showDialog(final int position) {
        // Option labels are read from resources; their order in the list below must match the item
        // index constants.
        final String title = getString(R.string.ksTtlChooseAction),
                deletBtnName = getString(R.string.ksBtnDelete),
                currentRoute = getString(R.string.set_current_route),
                changeStartTime = getString(R.string.ksBtnChangeStartTime),
                duplicateRoute = getString(R.string.duplicate_route),
                assignUserMenuName = getString(R.string.assign_user);
        final List<String> alertOptionList = new ArrayList<String>();
        alertOptionList.add(deletBtnName);
        alertOptionList.add(currentRoute);
        alertOptionList.add(changeStartTime);
        // Duplicate and assign user are offered only outside the local tab, and assign only when
        // the account may add team members.
        if (currentTabId != TAB_LOCAL) {
            alertOptionList.add(duplicateRoute);
            if (AccountUtils.isUserAllowedToAddTeamMembers()) {
                alertOptionList.add(assignUserMenuName);
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        // Every option receives the position from the long press; the handlers look the route up
        // again in the current tab's list.
        alert.setItems(alertOptionList.toArray(new String[alertOptionList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A row the reloaded list no longer has is ignored, so no earlier selection is
                // deleted, opened, duplicated or assigned.
                if (position >= getCurrentTabRouteList().size()) {
                    return;
                }
                switch (which) {
                    case DELETE_ITEM:
                        deleteSavedRoute(position);
                        break;
                    case SET_TO_CURRENT_ROUTE:
                        showDialogWithSetRoute(position);
                        break;
                    case SET_START_TIME:
                        showStartTimeDialog(position);
                        break;
                    case DUPLICATE_ROUTE_ITEM:
                        duplicateRoute(position);
                        break;
                    case ASSIGN_USER_MENU_ITEM:
                        assignUserToRoute(position);
                        break;
                    default:
                        break;
                }
            }

            // The position and time type travel in the dialog arguments, and
            // CustomTimeChangeListener reads them back from the bundle.
            private void showStartTimeDialog(int position) {
                final Bundle extrasStart = new Bundle();
                extrasStart.putInt(EXTRAS_POSITION, position);
                extrasStart.putInt(EXTRAS_ROUTE_TIME_TYPE, TIME_TYPE_START);
                RouteAdapter listAdapter = getCurrentTabListAdapter();
                if (listAdapter.getCount() > position) {
                    Route route = listAdapter.getItem(position);
                    long currentRouteTimeStart = route.getStartTimeStampInMs();
                    DateTimeDialog timeDialogStart = new DateTimeDialog();
                    // The picker starts at the route's current start only when one is set (greater
                    // than zero); otherwise it keeps its default.
                    if (currentRouteTimeStart > 0) {
                        timeDialogStart.setTime(currentRouteTimeStart);
                    }
                    timeDialogStart
                            .setDateTimeChangeListener(new CustomTimeChangeListener());
                    timeDialogStart.setArguments(extrasStart);
                    timeDialogStart.show(getChildFragmentManager(), "DateTimePickerDialog");
                }
            }
        });
        alert.show();
    }

    private void showDialogWithSetRoute(int position) {
        try {
            final Bundle bundle = new Bundle();
            // The list position is stored under POSITION; OnPressedOnDialog reads it on confirm
            // and opens that row.
            bundle.putInt(POSITION, position);
            UniversalDialog dialogFragment = new UniversalDialog();
            dialogFragment
                    .setOnPressedDialog(new OnPressedOnDialog());
            dialogFragment
                    .setMessage(getString(R.string.message_use_current_route));
            dialogFragment
                    .setTitle(getString(R.string.tite_use_current_route));
            dialogFragment.setArguments(bundle);
            dialogFragment.setCloseAfterClick(true);
            dialogFragment.show(getFragmentManager(), UniversalDialog.TAG);
            // Kept so goToDestinations can close the dialog when navigation happens some other
            // way.
            openRouteAlertDialog = dialogFragment;
        } catch (IllegalStateException e) {
            // Showing a dialog fragment after the activity saved its state throws; the dialog is
            // then skipped and only a warning is logged.
            Log.w(TAG, "IllegalStateException when showing set route dialog");
        }
    }

    /**
     * Sends delete request to the server.
     *
     * @param pos
     *            position of the route in the route list
     */
    private void deleteSavedRoute(int pos) {

        // The route to delete is kept statically because the server response, not this call,
        // finishes the deletion.
        updateSelectedRouteToDelete(pos);

        String routeID = selectedRouteToDelete.getRouteId();
        /* make server call to delete route if route was already synced */
        if (routeID != null && routeID.length() > 0) {
            // A synced route is deleted on the server first, and deleteRouteFromDb runs from the
            // WORK_DELETE_ROUTE response.
            mParentActivity.registerFragmentObserver(this);
            DeleteRouteRequestData data = new DeleteRouteRequestData();
            data.setRouteID(routeID);
            mParentActivity.doWork(Work.WORK_DELETE_ROUTE,
                    data, true);
        } else {
            // A route with no server id exists only locally and is removed from the database at
            // once.
            deleteRouteFromDb();
        }
        // The event is recorded when deletion starts, before any server reply.
        AppUsageStatisticsUtils
                .recordEvent("Delete Route");
    }

    private void duplicateRoute(int position) {
        // When AccountUtils.isUserHasRoutes() is false, the upgrade dialog is shown and nothing is
        // duplicated.
        if (!AccountUtils.isUserHasRoutes()) {
            parentActivity.showUpgradeDialog();
        } else {
            updateSelectedRouteToDuplicate(position);
            final String routeId = selectedRouteToDuplicate.getRouteId();
            // Only routes with a server id are duplicated; the server replies with
            // WORK_DUPLICATE_ROUTE.
            if (!TextUtils.isEmpty(routeId)) {
                mParentActivity.registerFragmentObserver(this);
                final DuplicateRouteRequestData duplicateRouteRequestData =
                        new DuplicateRouteRequestData(routeId);
                mParentActivity.doWork(Work.WORK_DUPLICATE_ROUTE,
                        duplicateRouteRequestData, true);
            }
        }
    }

    private void assignUserToRoute(int position) {
        // The route is remembered first; the request itself is sent from onActivityResult once a
        // user is picked.
        updateSelectedRouteToAssignUser(position);
        final String routeId = selectedRouteToAssignUser.getRouteId();
        if (!TextUtils.isEmpty(routeId)) {
            openSelectUserActivity();
        }
    }

    private void sendUserAssignmentRequest(User selectedUser) {
        // Needs the route remembered by assignUserToRoute and a server route id; the reply is
        // WORK_ASSIGN_USER_TO_ROUTE.
        if (selectedRouteToAssignUser != null) {
            final String routeId = selectedRouteToAssignUser.getRouteId();
            if (!TextUtils.isEmpty(routeId)) {
                mParentActivity.registerFragmentObserver(this);
                final AssignUserToRouteRequestData assignUserToRouteRequestData =
                        new AssignUserToRouteRequestData(routeId, selectedUser.getMemberId());
                mParentActivity.doWork(Work.WORK_ASSIGN_USER_TO_ROUTE,
                        assignUserToRouteRequestData, true);
            }
        }
    }

    /**
     * Sets pull-to-refresh behavior to the synced tab.
     */
    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a refresh is running is only logged, so one pull gives at most one
                // request.
                if (!isRouteListRefreshing) {
                    isRouteListRefreshing = true;
                    MyLog.info(TAG,
                            "Route list refresh - start refreshing ...");
                    refreshSyncedRoutes();
                } else {
                    MyLog.info(
                            TAG,
                            "Route list refresh - another refresh in progress ...");
                }
            }
        });
        swipeRefreshLayout.setColorScheme(R.color.blue_dark2,
                R.color.gray_10, R.color.blue_dark2, R.color.gray_20);
    }

    /**
     * Resets previous synced list before starting its load. The load is
     * performed from the first page.
     */
    private void refreshSyncedRoutes() {
        // If a load is already running, the offset and the stale flag are left as they are and
        // requestSyncedRoutes only logs, so the stale flag can trigger a reload on the next
        // synced-tab selection.
        if (!isRouteListLoadingFromServerInProgress) {
            forceRefreshSyncedRoutes = false;
            currentSyncPageOffset = 0;
        }
        requestSyncedRoutes();
    }

    /**
     * Creates and sends request for synced routes.
     */
    private void requestSyncedRoutes() {
        if (!isRouteListLoadingFromServerInProgress) {
            Log.d(TAG, "Request synced routes");
            isRouteListLoadingFromServerInProgress = true;
            GetMyRoutesRequestData getMyRoutesRequestData = new GetMyRoutesRequestData();
            getMyRoutesRequestData.setLimit(PAGE_SIZE);
            getMyRoutesRequestData.setOffset(currentSyncPageOffset);
            mParentActivity.registerFragmentObserver(this);
            // A blocking progress dialog is shown only for a first load into an empty list or
            // after a duplication. For example, a pull-to-refresh on 15 shown routes shows only
            // the swipe spinner, and pagination never shows it.
            boolean shouldShowProgress = true;
            if ((isSyncPaginationInProgress
                    || (syncedRouteList != null)
                    && (!syncedRouteList.isEmpty()))
                    && !isListRefreshingAfterDuplicatingRoute) {
                shouldShowProgress = false;
            }
            mParentActivity.doWork(
                    Work.WORK_GET_MY_ROUTES,
                    getMyRoutesRequestData, shouldShowProgress);
        } else {
            Log.d(TAG,
                    "Request synced routes loading already in progress");
        }
    }

    /**
     * Creates and sends request to search for routes that meet search
     * parameters.
     */
    private void requestSearchedRoutes() {
        if (mParentActivity != null) {
            // This may run on the search timer's thread, so clearing the list and redrawing is
            // posted to the UI thread.
            if (TextUtils.isEmpty(lastSearchKey)) {
                Log.d(TAG, "Search key is empty ");
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchRouteList.clear();
                        searchListAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (lastSearchKey != null) {
                    Log.d(TAG, "Request route search by key " + lastSearchKey);
                } else {
                    Log.d(TAG, "Request route search by null key");
                }
                // The flag is cleared when the query is sent, so a later tab switch does not
                // resend it.
                forceRefreshSearchRoutes = false;
                GetMyRoutesRequestData getMyRoutesRequestData = new GetMyRoutesRequestData();
                // Search always asks for the first 30 matches, and no progress dialog is shown.
                getMyRoutesRequestData.setLimit(MAX_NUMBER_OF_SEARCH_RESULTS);
                getMyRoutesRequestData.setOffset(0);
                getMyRoutesRequestData.setSearchKey(lastSearchKey);
                mParentActivity.registerFragmentObserver(this);
                mParentActivity.doWork(
                        Work.WORK_GET_MY_ROUTES_SEARCH,
                        getMyRoutesRequestData, false);
            }
        }
    }

    private void startOpeningRoute(final int selectedItemPosition) {
        // On a bad position the previous selectedRoute is kept and opened.
        updateSelectedRoute(selectedItemPosition);
        // Rows of the synced and search lists have no table id: those routes are fetched first.
        if (selectedRoute != null && selectedRoute.getTableId() == -1) {
            // Routes without a local table id are fetched and saved first;
            // handleGetRouteInfoResponse then opens them.
            getRouteInfo(selectedRoute);
        } else {
            openSelectedRoute();
        }
    }

    private void openSelectedRoute() {
        if (selectedRoute != null) {
            // Geofence address ids of the previous route are reset before another route becomes
            // current.
            GeofenceProcessor.getInstance().resetGeofenceAddressIds();
            AsyncTask<Void, Void, Void> openingRouteTask = new AsyncTask<Void, Void, Void>() {
                private ProgressDialog pDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pDialog = Utils.getStartedProgressDialog(getActivity());
                }

                @Override
                protected Void doInBackground(Void... params) {
                    OptimizationDatabaseController databaseController = OptimizationDatabaseController
                            .getInstance(getActivity());
                    // The full route with its addresses is read again by table id instead of using
                    // the list row.
                    Route r = databaseController.getRouteByTableId(selectedRoute
                            .getTableId());
                    // The start address of a not optimized route is treated
                    // as visited
                    if (!r.isOptimized()) {
                        List<Address> addresses = r.getAddresses();
                        if ((addresses != null) && (!addresses.isEmpty())) {
                            addresses.get(0).setOptimized(1);
                        }
                    }
                    // Start and end locations are checked only for synced, optimized routes.
                    if ((r.getRouteId() != null) && r.isOptimized()) {
                        r.check_for_start_end_locations();
                    }
                    // The distance is passed only for optimized routes and as 0 otherwise; the
                    // route then becomes the current route for the rest of the app.
                    databaseController.createOptimization(r.getAddresses(),
                            r.isOptimized() ? r.getDistance() : 0,
                            r.getDuration(), MainActivity.worker_id, true);
                    databaseController.close();
                    DataProvider.getInstance().setCurrentRoute(r);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the UI thread after the background work, so the host UI and
                    // navigation see the new current route.
                    pDialog.dismiss();
                    pDialog = null;
                    ((UpdateUIListener) getActivity()).updateUI();
                    goToDestinations();
                }
            };
            openingRouteTask.execute();
        }
    }

    /**
     * Updates flags indicating that routes are current for all route lists. If
     * some route is current there will be only one with the flag true.
     * If route is not current then all the flags are false.
     */
    final void updateCurrentStateOfAllRoutes() {
        // Nothing changes when no route was selected.
        if (selectedRoute != null) {
            if (syncedRouteList != null) {
                for (Route route : syncedRouteList) {
                    // Server list rows match by object identity or by equal route id, so one route
                    // shown in both server lists is marked in both.
                    route.setCurrent((route == selectedRoute)
                            || ((route.getRouteId() != null) && route
                            .getRouteId().equals(selectedRoute.getRouteId())));
                }
            }
            if (searchRouteList != null) {
                for (Route route : searchRouteList) {
                    route.setCurrent((route == selectedRoute)
                            || ((route.getRouteId() != null) && route
                            .getRouteId().equals(selectedRoute.getRouteId())));
                }
            }
            // Local rows match by object identity only.
            if (localRouteList != null) {
                for (Route route : localRouteList) {
                    route.setCurrent(route == selectedRoute);
                }
            }
        }
    }

    /**
     * This method updates the selected route when a list item is clicked.
     *
     * @param position
     *            index of the currently selected list item (used to take
     *            appropriate route from the current list).
     */
    private void updateSelectedRoute(int position) {
        // On an out-of-range position the exception is logged and selectedRoute keeps its previous
        // value.
        try {
            ArrayList<Route> currentList = getCurrentTabRouteList();
            selectedRoute = currentList.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "updateSelectedRoute - IndexOutOfBoundsException");
        }
    }

    /**
     * This method updates the selected route for delete.
     *
     * @param position
     *            index of the currently selected list item.
     */
    private void updateSelectedRouteToDelete(int position) {
        // Same rule as updateSelectedRoute: an out-of-range position leaves the earlier target in
        // place.
        try {
            ArrayList<Route> currentList = getCurrentTabRouteList();
            selectedRouteToDelete = currentList.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "updateSelectedRouteToDelete - IndexOutOfBoundsException");
        }
    }

    /**
     * This method updates the selected route which needs to be duplicated.
     *
     * @param position
     *            index of the currently selected list item.
     */
    private void updateSelectedRouteToDuplicate(int position) {
        try {
            ArrayList<Route> currentList = getCurrentTabRouteList();
            selectedRouteToDuplicate = currentList.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "updateSelectedRouteToDuplicate - IndexOutOfBoundsException");
        }
    }

    /**
     * Same lookup for the assign-user target; a bad position keeps the previous one.
     */
    private void updateSelectedRouteToAssignUser(int routePosition) {
        try {
            final ArrayList<Route> currentList = getCurrentTabRouteList();
            selectedRouteToAssignUser = currentList.get(routePosition);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "updateSelectedRouteToDuplicate - IndexOutOfBoundsException");
        }
    }

    /**
     * Returns the route list of the current tab.
     *
     * @return list of routes for the current tab.
     */
    private ArrayList<Route> getCurrentTabRouteList() {
        ArrayList<Route> currentList;
        // Any tab id other than the three known ones falls back to the local list.
        switch (currentTabId) {
            case TAB_LOCAL:
                currentList = localRouteList;
                break;
            case TAB_SYNCED:
                currentList = syncedRouteList;
                break;
            case TAB_SEARCH:
                currentList = searchRouteList;
                break;
            default:
                currentList = localRouteList;
        }
        return currentList;
    }

    final RouteAdapter getCurrentTabListAdapter() {
        RouteAdapter listAdapter;
        switch (currentTabId) {
            case TAB_LOCAL:
                listAdapter = localListAdatper;
                break;
            case TAB_SYNCED:
                listAdapter = syncedListAdapter;
                break;
            case TAB_SEARCH:
                listAdapter = searchListAdapter;
                break;
            // Unknown tab ids fall back to the local adapter, in step with getCurrentTabRouteList.
            default:
                listAdapter = localListAdatper;

        }
        return listAdapter;
    }

    /**
     * Saves the instance state and keeps the list view position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the synced list's first visible row; onCreateView reads it back into
        // listViewPosition.
        super.onSaveInstanceState(outState);
        if (syncedListView != null) {
            outState.putInt(POSITION, syncedListView.getFirstVisiblePosition());
        }
    }

    public void changeListenerForScreen(final int routeId, boolean change) {
        // With change true, the top-bar button opens the set-route dialog, and the routeId
        // argument is used there as a list position.
        if (change) {
            deleteOrAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogWithSetRoute(routeId);
                }
            });
        } else {
            // With change false, the button asks to clear favorites on all routes, and only when
            // the synced list has rows.
            deleteOrAddBtn.setOnClickListener(new DeleteAllRoutesListener());
        }

    }

    public void updateData() {
        MyLog.info(TAG, "Start loading route (updateData) ...");
        // Only the local tab reloads here; the server tabs are left as they are.
        if (currentTabId == TAB_LOCAL) {
            getLoaderManager().restartLoader(LOADER_ID, null,
                    MyRoutesFragment.this);
        }
    }

    private void setPaginationProgressBarVisibility(boolean isVisible) {
        // Shown while a synced page is being fetched and hidden again by the end-of-load or error
        // cleanup.
        paginationProgressBar.setVisibility(isVisible ? View.VISIBLE
                : View.GONE);
    }

    public static interface OnMyRoutesNeedUpdate {
        void myRoutesNeededUpdateTopBar(int size, boolean status);

        void myRoutesNeededUpdate();
    }

    private void setSyncedListViewScrollListener() {
        // Load-more for the synced tab only: the search list has no pagination, and the local list
        // is read in full.
        syncedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Empty
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Runs only when the list is longer than the screen. For example, with 15 rows and
                // 8 visible, scrolling so the first visible row goes from 6 to 7 makes the last
                // index 15, equal to the total, which requests offset 15.
                if ((totalItemCount > 0) && (visibleItemCount < totalItemCount)) {
                    int lastVisibleItemIndex = firstVisibleItem
                            + visibleItemCount;
                    // Check if we need to load more items
                    if ((!isSyncPaginationInProgress)
                            && (firstVisibleSyncItemBeforeScroll < firstVisibleItem)
                            && (lastVisibleItemIndex == totalItemCount)
                            && hasMoreSyncItemsToLoad) {
                        // The flag is set before the request so that later scroll events do not
                        // send duplicates, and the footer spinner is shown.
                        isSyncPaginationInProgress = true;
                        setPaginationProgressBarVisibility(true);
                        requestSyncedRoutes();
                    }
                }
                // Save previous first visible item value.
                firstVisibleSyncItemBeforeScroll = firstVisibleItem;
            }
        });
    }

    /**
     * Cancels the search timer (if it has already been started before).
     *
     * @see #startNewTimer()
     */
    private void cancelTimer() {
        // A cancelled java.util.Timer cannot schedule again, which is why startNewTimer always
        // makes a new one.
        if (searchTimer != null) {
            Log.d(TAG, "Cancel search timer");
            // Also removes the cancelled task from the timer queue.
            searchTimer.cancel();
            searchTimer.purge();
        }
    }

    /**
     * Starts a new timer: if there was one created before, it's canceled.
     *
     * @see #cancelTimer()
     */
    private void startNewTimer() {
        cancelTimer();
        Log.d(TAG, "Start search timer");
        // A new Timer is needed because the old one was cancelled just above.
        searchTimer = new Timer();
        // Runs on the timer's own thread after 1000 ms and reads lastSearchKey at that moment, so
        // it searches the latest text.
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "Start loading route from timer (query = " + lastSearchKey + ") ...");
                requestSearchedRoutes();
            }
        }, MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS);
    }

    /**
     * Updates names of the current route in all route list where the current
     * route is presented, i.e. synced and searched routes (not local!).
     */
    public static void updateCurrentRouteNameInAllRouteLists() {
        // Only the server lists are patched; the local list is reloaded from the database instead.
        updateCurrentRouteNameInRouteList(syncedRouteList);
        updateCurrentRouteNameInRouteList(searchRouteList);
    }

    /**
     * Updates name of the current route in the specified route list.
     *
     * @param routeList
     *            the list route to be updated.
     */
    private static void updateCurrentRouteNameInRouteList(ArrayList<Route> routeList) {
        // Rows are matched by route id against the current route; only the first match is renamed.
        Route currentRoute = DataProvider.getInstance().getCurrentRoute();
        for (Route route : routeList) {
            if (route.getRouteId().equals(currentRoute.getRouteId())) {
                route.setRouteName(currentRoute.getRouteName());
                break;
            }
        }
    }

    /**
     * Runs updates for the currently visible list depending on the current tab
     * and marks the other lists to be refreshed on tab selection.
     */
    private void refreshListUnderCurrentTab() {
        // Reloads the list under the current tab now and flags the others for their next
        // selection; the search flag is set only when there is a non-empty key to search.
        switch (currentTabId) {
            case TAB_LOCAL:
                // Mark that other lists (synced, search) are going to be
                // refreshed on tab selection.
                forceRefreshSyncedRoutes = true;
                if (lastSearchKey != null && !"".equals(lastSearchKey)) {
                    forceRefreshSearchRoutes = true;
                }
                // Update the current list.
                getLoaderManager().restartLoader(LOADER_ID, null,
                        MyRoutesFragment.this);
                break;
            case TAB_SYNCED:
                if (lastSearchKey != null && !"".equals(lastSearchKey)) {
                    forceRefreshSearchRoutes = true;
                }
                // Update the current list.
                refreshSyncedRoutes();
                break;
            case TAB_SEARCH:
                // Mark that other list (synced) is going to be refreshed on tab
                // selection.
                forceRefreshSyncedRoutes = true;
                // Update the current list.
                requestSearchedRoutes();
                break;
            default:
                break;
        }
    }

    /**
     * Marks that the lists need to be refreshed next time the tabs are selected.
     */
    public static void markListsToRefreshNextTime() {
        // Static so that other screens can flag the lists, for example before creating a route.
        forceRefreshSyncedRoutes = true;
        forceRefreshSearchRoutes = true;
    }

    /**
     * Clears route list data so the lists are repopulated next time.
     */
    public static void clearListData() {
        // Resets all shared state: the key, the three lists and the tab, and flags both server
        // lists so they are fetched when this screen is next shown.
        lastSearchKey = null;
        localRouteList.clear();
        syncedRouteList.clear();
        searchRouteList.clear();
        currentTabId = TAB_SYNCED;
        // Mark that the lists will be refreshed (requested from the server)
        // when next time My Routes page gets visible.
        forceRefreshSearchRoutes = true;
        forceRefreshSyncedRoutes = true;
    }

    private boolean isClickedRouteTheSelectedRoute(final int clickedRoutePosition) {
        // False when there is no current route or the position is out of range.
        boolean result = false;
        Route curRoute = DataProvider.getInstance().getCurrentRoute();
        if (curRoute != null) {
            ArrayList<Route> listData = getCurrentTabRouteList();
            if (listData != null && !listData.isEmpty() && listData.size() > clickedRoutePosition) {
                Route r = listData.get(clickedRoutePosition);
                // A row matches by table id when the current route has one (not -1), or by equal
                // route id. For example, a current route with table id -1 and route id R matches a
                // search row whose route id is R.
                result = r != null && curRoute != null
                        && (r.getTableId() == curRoute.getTableId() && curRoute.getTableId() != -1
                        || (r.getRouteId() != null && r.getRouteId().equals(curRoute.getRouteId())));
            }
        }
        return result;
    }

    private ListView getCurrentTabListView() {
        // Unknown tab ids fall back to the synced list view, unlike the list and adapter lookups.
        ListView currentListView = syncedListView;
        switch (currentTabId) {
            case TAB_LOCAL:
                currentListView = localListView;
                break;
            case TAB_SYNCED:
                currentListView = syncedListView;
                break;
            case TAB_SEARCH:
                currentListView = searchListView;
                break;
            default:
                break;
        }
        return currentListView;
    }

    private void scrollCurrentListViewToPosition(int position) {
        ListView currentListView = getCurrentTabListView();
        // Skips lists with no row at that position, for example position 0 on an empty list.
        if (currentListView.getCount() > position) {
            currentListView.smoothScrollToPosition(position);
        }
    }

    private void openSelectUserActivity() {
        // Started through the fragment so the result comes back to this fragment's
        // onActivityResult.
        final Intent intent = new Intent(getContext(), SelectUserActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_USER);
    }

    protected void sendValidationRequest() {
        // The validation reply comes back as WORK_VALIDATION and refreshes the remaining-route
        // counter.
        parentActivity.registerFragmentObserver(this);
        parentActivity.sendValidationRequest(false);
    }

    /*
      Handling events from long click on points, coming from adapter
     */
    private final class ListItemLongListener implements AdapterView.OnItemLongClickListener {

        /*
         * (non-Javadoc)
         * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick
         * (android.widget.AdapterView, android.view.View, int, long)
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       int position, long id) {
            // Read-only users get an explanatory dialog, and returning false leaves the long press
            // unconsumed.
            if (AccountUtils.isReadOnlyUser()) {
                new ReadOnlyDialogFragment().show(getChildFragmentManager(), "OfflineDialog");
                return false;
            } else {
                // Returning true consumes the long press so that it is not also handled as a tap.
                showDialog(position);
                return true;
            }
        }
    }

    private final class ListItemClickListener implements
            AdapterView.OnItemClickListener {

        /*
         * (non-Javadoc)
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
         * .AdapterView, android.view.View, int, long)
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int selectItemPosition, long l) {
            // Tapping the route that is already current opens it at once; any other row first asks
            // for confirmation.
            if (isClickedRouteTheSelectedRoute(selectItemPosition)) {
                goToDestinations();
            } else {
                showDialogWithSetRoute(selectItemPosition);
            }
        }
    }

    private final class OnDropListener implements
            DragDropListView.DropListener {

        /*
         * (non-Javadoc)
         * @see
         * com.velteza.routeoptimizer.views.DragDropListView.DropListener#drop(int, int)
         */
        @Override
        public void drop(int from, int to) {
            // Dropping a row on itself changes nothing.
            if (from != to) {
                Route fromRoute = syncedRouteList.get(from);
                Route toRoute = syncedRouteList.get(to);

                // Moves the dragged route from its index to the target index in the synced list.
                syncedRouteList.remove(from);
                syncedRouteList.add(to, fromRoute);

                DBAdapter db = DBAdapter.getInstance(getActivity()
                        .getApplicationContext());
                // Stores the old positions swapped. For example, from 2 to 5 gives the route that
                // sat at 5 position 2 and the dragged route position 5.
                db.updateRoutePositions(from, toRoute.getTableId());
                db.updateRoutePositions(to, fromRoute.getTableId());

                syncedListAdapter.notifyDataSetChanged();
            }

        }
    }

    private final class CustomTimeChangeListener implements
            DateTimeDialog.DateTimeChangeListener {

        @Override
        public void onPressedOK(DateTimePicker picker, DateTimeDialog dialog,
                                Bundle bundle) {
            // The dialog is closed first; the position and time type come from the arguments set
            // in showStartTimeDialog.
            dialog.dismiss();
            int timeType = bundle.getInt(
                    EXTRAS_ROUTE_TIME_TYPE,
                    0);
            // Defaults to -1 when absent; updateSelectedRoute then keeps the previous
            // selectedRoute.
            int position = bundle.getInt(EXTRAS_POSITION, -1);
            updateSelectedRoute(position);

            if (selectedRoute != null) {
                switch (timeType) {
                    case TIME_TYPE_START:

                        // The route object is changed before any reply, so the row shows the new
                        // start time at once.
                        selectedRoute.setStartDateAndTime(picker
                                .getDateTimeMillis());
                        // Server tabs send the change, and onOkResponseResult saves it locally;
                        // local routes are saved and redrawn at once.
                        if (currentTabId != TAB_LOCAL) {
                            EditRouteStartEndTimeRequestData data = new EditRouteStartEndTimeRequestData();
                            data.setRouteId(selectedRoute.getRouteId());
                            data.setStartTime(selectedRoute.getTimeStart());
                            data.setStartDate(selectedRoute.getDateStart());
                            mParentActivity.registerFragmentObserver(MyRoutesFragment.this);
                            mParentActivity
                                    .doWork(Work.WORK_EDIT_ROUTE_START_END_TIME,
                                            data, true);
                        } else {
                            DBAdapter.getInstance(getActivity())
                                    .updateRouteStartDateTime(selectedRoute);
                            localListAdatper.notifyDataSetChanged();
                            Toast.makeText(getActivity(),
                                    R.string.ksMsgTimeChanged,
                                    Toast.LENGTH_SHORT).show();
                            AppUsageStatisticsUtils
                                    .recordEvent("Chagne Route Start Time");
                        }

                    default:
                        break;
                }
            }
        }

        @Override
        public void onPressedReset(DateTimePicker picker, DateTimeDialog dialog,
                                   Bundle bundle) {
            // Only the picker is reset; the dialog stays open.
            picker.reset();
        }

        @Override
        public void onPressedCancel(DateTimePicker picker,
                                    DateTimeDialog dialog, Bundle bundle) {
            // Cancel closes the dialog, leaves the route untouched and shows a cancelled toast.
            dialog.dismiss();
            Toast.makeText(getActivity(),
                    R.string.ksMsgCanceled,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /*
      Handling events to set current from adapter
     */
    public final class OnPressedOnDialog implements
            UniversalChooserDialog.OnPressedDialog {

        @Override
        public void doNegativeClick(Bundle bundle) {

        }

        @Override
        public void doPositiveClick(Bundle bundle) {
            // Confirming opens the route at the stored position; declining does nothing.
            int selectedItemPosition = bundle.getInt(POSITION);
            startOpeningRoute(selectedItemPosition);
        }

    }

    private final class DeleteAllRoutesListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Nothing is shown when the synced list is empty.
            if (!syncedRouteList.isEmpty()) {
                final Bundle bundle = new Bundle();
                UniversalDialog dialogFragment = new UniversalDialog();
                dialogFragment.setArguments(bundle);
                dialogFragment
                        .setMessage(getString(R.string.message_delete_all_routes));
                dialogFragment
                        .setTitle(getString(R.string.title_delete_all_routes));
                dialogFragment
                        .setOnPressedDialog(new DeleteAllRoutesDialog());
                dialogFragment.setCloseAfterClick(true);
                dialogFragment.show(getFragmentManager(), UniversalDialog.TAG);
            }
        }

    }

    private final class DeleteAllRoutesDialog implements
            UniversalChooserDialog.OnPressedDialog {

        @Override
        public void doPositiveClick(Bundle bundle) {
            // On confirm, every stored route loses its favorite mark in the database and the
            // current route's star is cleared, then the host UI and the local tab are refreshed.
            DBAdapter dbAdapter = DBAdapter.getInstance(getActivity());
            dbAdapter.removeFromFavoriteAllRoutes();
            // remove star from currentRoute
            DataProvider.getInstance().getCurrentRoute().setFavorite(false);
            ((UpdateUIListener) getActivity()).updateUI();
            // updateData reloads only while the local tab is open; the server lists are not
            // flagged here.
            updateData();
        }

        @Override
        public void doNegativeClick(Bundle bundle) {

        }

    }
}
