/*
 * Shows the current route's stops as a drag-and-drop list and runs the server work that plans,
 * re-optimizes, reorders, deletes and refreshes them. Each request goes through the host tab
 * activity's doWork after this fragment registers itself as observer. Results come back through
 * onOkResponseResult, onErrorResponseResult or onNoInetResponseResult, which branch on the work
 * ID. Server data is written into DataProvider's shared current route on a background task, then
 * reloadRoute copies that route into listWithAddresses and notifies the adapter, whose observer
 * refreshes the plan button, the route name and, on tablets, the map. For a round trip the
 * displayed list repeats the departure address at its end, so several handlers map that last row
 * back to index 0.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.AddressAdapter;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.MoveAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.OptimizeAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.RecomputeDirectionsRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.v4.optimization_problem_addresses.OptimizationProblemOptimizeData;
import com.velteza.routeoptimizer.lib.service.requestdata.v4.optimization_problem_addresses.Parameters;
import com.velteza.routeoptimizer.lib.service.requestdata.v4.optimization_problem_addresses.ProblemDataAddress;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems.ProblemsData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.AddDestinationActivity;
import com.velteza.routeoptimizer.ui.activities.AddressInfoActivity;
import com.velteza.routeoptimizer.ui.activities.CustomDataEditActivity;
import com.velteza.routeoptimizer.ui.activities.EditDestinationActivity;
import com.velteza.routeoptimizer.ui.activities.MainActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.NoteAddActivity;
import com.velteza.routeoptimizer.ui.activities.NotesActivity;
import com.velteza.routeoptimizer.ui.activities.UpdateUIListener;
import com.velteza.routeoptimizer.ui.dialogs.AlertDialogFragment;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppGeneralDataUtil;
import com.velteza.routeoptimizer.utils.AppUIConfigurator;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.views.DragDropListView;
import com.velteza.routeoptimizer.views.UniversalDialog;
import com.velteza.routeoptimizer.views.button.ButtonWithIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Deprecation warnings are silenced for the whole fragment, which uses deprecated platform and
 * support APIs such as ProgressDialog and SwipeRefreshLayout.setColorScheme.
 */
@SuppressWarnings("deprecation")
public class DestinationsFragment extends MainFragment {

	/**
	 * Minimum stop count for enabling the Plan button in onUpdateView. It is compared with the
	 * route's own address list, so the round-trip copy shown at the end of the list does not
	 * count.
	 */
	private static final int MIN_ROUTES = 2;
	/**
	 * Used as the log tag and as the fragment tag of the local-address dialog.
	 */
	public static final String TAG = DestinationsFragment.class.getSimpleName();

	// Timeout for optimization try (five seconds per address)
	private static final int OPTIMIZATION_TIMEOUT_PER_ADDRESS = 5000;

	// Activity request codes (used for onActivityResult)
	public static final int ADD_DESTINATIONS_REQUEST_CODE = 100;
	public static final int EDIT_DESTINATIONS_REQUEST_CODE = 101;
	/**
	 * Add and edit screens are started through the host activity's startActivityForResult, so
	 * their results go to the activity. Note screens are started through this fragment's own
	 * startActivityForResult.
	 */
	public static final int SHOW_NOTES_REQUEST_CODE = 102;
	public static final int ADD_NOTE_REQUEST_CODE = 103;

	/**
	 * Intent extra key that carries an address ID as a long to the note, notes-list and
	 * custom-data screens.
	 */
	public static final String EXTRAS_ADDRESS_ID = "addressId";
	public static final String EXTRAS_POSITION = "position";
	public static final String EXTRAS_ROUTE_ID = "routeId";
	public static final String EXTRAS_ROUTE_TIME_TYPE = "routeTimeType";

	// I Intent Actions & Key
	public final static String ACTION_REFRESH_ROUTE_NAME = "com.velteza.routeoptimizer.DestinationsActivity"
			+ ".ACTION_REFRESH_ROUTE_NAME";
	/**
	 * Broadcast that makes reloader rebuild the list. A true boolean extra under
	 * INTENT_KEY_SCROLL_DOWN_DESTINATION_LIST also scrolls to the last row once the reload is
	 * done.
	 */
	public static final String ACTION_RELOAD = "com.velteza.routeoptimizer.DestinationsActivity" + ".RELOAD";
	/**
	 * Broadcast that closes this screen with a toast when the current route has been removed.
	 */
	public static final String ACTION_CURRENT_ROUTE_DELETED = "com.velteza.routeoptimizer.DestinationsActivity"
			+ ".ACTION_CURRENT_ROUTE_DELETED";
	/**
	 * Broadcast that refills the list and redraws it at once on the receiving thread, without a
	 * background reload.
	 */
	public static final String ACTION_UPDATE_ADAPTER = "com.velteza.routeoptimizer.DestinationsActivity"
			+ ".ACTION_UPDATE_ADAPTER";

	public static final String INTENT_KEY_SCROLL_DOWN_DESTINATION_LIST = "com.velteza.routeoptimizer.DestinationsActivity"
			+ ".SCROLL_DOWN_DESTINATION_LIST";

	/**
	 * Position chosen by the last long press. A round-trip end row is stored as 0, so the
	 * departure address is the one acted on. The dialog handlers read it later, and it is passed
	 * to the edit screen.
	 */
	private int selectedAddressPosition; // used for EditDestinationsActivity
	/**
	 * Kept from the moment a server delete is sent, because the local address is removed only when
	 * the WORK_DELETE_ADDRESS response succeeds.
	 */
	private int deletedAddressPosition; // used for Delete destination from
										// Destination List

	/**
	 * Progress Dialog
	 */
	private ProgressDialog planProgressDialog;
	/**
	 * Shown while a move request is pending and while route info is being applied. Not cancelable,
	 * so only dismissProgressDialogs or the success callbacks close it.
	 */
	private ProgressDialog prepareDirectionsProgressDialog;
	// Buttons
	private LinearLayout bottomButtonsLayout;
	private ButtonWithIcon addDestinationButton;
	/**
	 * Enabled or disabled in onUpdateView; its label is set by updatePlanButtonText.
	 */
	private ButtonWithIcon planRouteButton;
	private ImageView addDestinationBigButton;

	/**
	 * RouteName TextView
	 */
	private TextView txtRouteName;

	/**
	 * List With Addresses
	 */
	DragDropListView destinationsListView;
	/**
	 * Pull-to-refresh is enabled only for optimized routes, see setSwipeRefreshLayout, and is
	 * switched off while an item is being dragged.
	 */
	SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Drag source and target are stored here so the Proceed button of the note warning dialog can
	 * still read them after the drop callback has returned.
	 */
	private int from;
	private int to;

	/**
	 * Set once in initViews by casting the host. Most requests go through it, while getRouteInfo
	 * and the recompute request use the base class's mParentActivity.
	 */
	private MainTabActivity parentActivity;
	/**
	 * Stops a second pull-to-refresh from sending another route info request. It is cleared on
	 * success, on error and when there is no internet.
	 */
	boolean isAddressListRefreshing;

	/**
	 * Scheduled by startReoptimizationTimer and cancelled in onPause or when a new timer replaces
	 * it.
	 */
	private Timer optimizationTimer;
	/**
	 * Static, so it is shared by every instance and can be set from outside through
	 * setOptimizationFinished. The timer thread reads it to decide whether route info still needs
	 * to be fetched.
	 */
	private static boolean wasOptimizationFinished;

	/**
	 * Static, so the scroll position survives re-creation of the fragment. onPause saves it,
	 * scrollToLastStoredPosition restores it once, and resetScrollPosition clears it.
	 */
	private static int firstVisibleListItemPosition;
	private static int distanceFromTopEdgeOfFirstVisibleItem;
	/**
	 * True from onCreate until the first successful restore, so later reloads do not jump back to
	 * the stored position.
	 */
	private boolean isScrollingNecessary;

	/**
	 * Rows shown by the adapter: the route's addresses plus, for a round trip, the departure
	 * address again at the end. After initViews it is only cleared and refilled, never replaced,
	 * except when updateList finds it null.
	 */
	private List<Address> listWithAddresses;
	AddressAdapter addressAdapter;
	/**
	 * Created once and reused. The same instance is unregistered and registered again in
	 * updateAdapterReceiver.
	 */
	private AdapterObserver adapterObserver;

	/**
	 * Disables the SwipeRefreshLayout while dragging is in progress.
	 **/
	private DragDropListView.DragListener onDrag = new DragDropListView.DragListener() {
		@Override
		public void drag(int from, int to) {
			// Called while a drag is in progress. Pull-to-refresh is turned off so the vertical
			// drag is not read as a refresh gesture.
			Log.d(TAG, "Dragging from " + from + " to " + to);
			// Disabling SwipeRefreshLayout while drag operation is in progress
			swipeRefreshLayout.setEnabled(false);
		}
	};

	/**
	 * On drop, re-enables pull-to-refresh and refuses moves that touch a fixed last row. It then
	 * either asks the server to move the stop or first warns that a note on the departure stop
	 * will be lost.
	 */
	private DragDropListView.DropListener onDrop = new DragDropListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Log.d(TAG, "Dropping from " + from + " to " + to);
			// Re-enabling SwipeRefreshLayout after drag operation ends.
			swipeRefreshLayout.setEnabled(true);
			// If destinations are the same, no point in swapping
			if (from != to) {

				final Route currentRoute = DataProvider.getInstance().getCurrentRoute();

				// Index of the last displayed row. In a round trip with 4 stops shown as 5 rows,
				// this is 4, the departure copy.
				int lastAddressIndex = listWithAddresses.size() - 1;
				if (from == lastAddressIndex || to == lastAddressIndex) {
					// In a round trip the last row is the departure copy, and with lock-last the
					// final stop is fixed. In both cases the drop is refused with a toast and
					// nothing is sent.
					if (currentRoute.isRoundTrip()) {
						Toast.makeText(getActivity(),
								getString(R.string.error_round_trip_last_address_modification), Toast.LENGTH_LONG)
								.show();
						return;
					} else if (currentRoute.isLockLast()) {
						Toast.makeText(getActivity(),
								getString(R.string.error_lock_last_destination_last_address_modification),
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				// Stored in fields because the Proceed handler of showNoteDeleteWarningDialog
				// needs them after this callback has returned.
				DestinationsFragment.this.from = from;
				DestinationsFragment.this.to = to;
				// Positions from the displayed list index the route's own list directly. The
				// round-trip copy is only ever appended at the end, and drops that touch the last
				// row were already refused for round trips.
				List<Address> addresses = currentRoute.getAddresses();

				Address departureAddress = addresses.get(0);

				// If current destination is the departure/arrival address AND
				// has notes attached, notify user that one of the notes will be
				// lost
				if ((from == 0) && departureAddress.hasNotes()) {
					// Shown only when the departure stop itself is dragged and has notes. The move
					// is then sent only after the user confirms.
					showNoteDeleteWarningDialog();
				} else {
					requestMoveDestination(from, to, currentRoute);
				}
			}
		}

	};

	/**
	 * Updates the header from the database's current route. For read-only users the header stays
	 * hidden while the route has no server ID.
	 */
	private BroadcastReceiver routeNameRefresher = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AccountUtils.isReadOnlyUser()) {
				if (TextUtils.isEmpty(DataProvider.getInstance().getCurrentRoute().getRouteId())) {
					txtRouteName.setVisibility(View.INVISIBLE);
				} else {
					txtRouteName.setVisibility(View.VISIBLE);
				}
			}
			// The name is read through DBAdapter, not through the DataProvider route used
			// elsewhere in this fragment.
			txtRouteName.setText("" + DBAdapter.getInstance(context).getCurrentRoute().getRouteName());

		}
	};

	/**
	 * Reloads the list in the background. When the scroll extra is set, scrollDown runs after the
	 * reload so the new last row already exists.
	 */
	private BroadcastReceiver reloader = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.info(TAG, "RELOAD action received");
			if (intent.getBooleanExtra(INTENT_KEY_SCROLL_DOWN_DESTINATION_LIST, false)) {
				reloadRoute(new Runnable() {

					@Override
					public void run() {
						scrollDown();
					}
				});
			} else {
				reloadRoute(null);
			}
		}
	};

	/**
	 * Leaves this screen as if Back had been pressed, then tells the user that the route was
	 * removed by its owner.
	 */
	private BroadcastReceiver currentRouteDeletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.info(TAG, "CURRENT_ROUTE_DELETED action received");
			getActivity().onBackPressed();
			Toast.makeText(getActivity(), getString(R.string.ksMsgRouteRemovedByAccountOwner), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Rebuilds the displayed list from DataProvider's current route right away on the receiving
	 * thread.
	 */
	public BroadcastReceiver updateAdapterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The observer is detached before it is attached again. Android's Observable throws
			// IllegalStateException when an observer that is already registered is registered
			// again.
			addressAdapter.unregisterDataSetObserver(adapterObserver);
			addressAdapter.registerDataSetObserver(adapterObserver);
			listWithAddresses.clear();
			listWithAddresses.addAll(DataProvider.getInstance().getCurrentRoute().getAddresses());
			// The refill above dropped the round-trip copy, so it is appended again.
			addDepartureAddressToRouteEnd();
			// Triggers AdapterObserver.onChanged, which refreshes the button, the name and the
			// map.
			addressAdapter.notifyDataSetChanged();
			// Forces the visible rows to redraw with the new data.
			destinationsListView.invalidateViews();

		}
	};

	/**
	 * Used when a first-plan response has no data. The validation result in onOkResponseResult
	 * then continues with getRouteInfo.
	 */
	protected void sendValidationRequest() {
		parentActivity.registerFragmentObserver(DestinationsFragment.this);
		parentActivity.sendValidationRequest(false);
	}

	/**
	 * Builds the screen. The receivers registered here are unregistered in onDestroyView, so each
	 * view creation is paired with one destruction.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// NavigationDrawer - CTRL
		enableNavigationDrawerSwipeGesture(false);
		// OptionsMenu - MenuItem
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.destinations, container, false);
		// initialize components values
		initViews(v);
		// Registered after initViews because the receivers use the views, the list and the adapter
		// built there.
		registerReceivers();
		hideKeyboard(v);
		trackScreen();
		return v;
	}

	private void registerReceivers() {
		getActivity().registerReceiver(reloader, new IntentFilter(ACTION_RELOAD));
		getActivity().registerReceiver(updateAdapterReceiver, new IntentFilter(ACTION_UPDATE_ADAPTER));

		// register routeNameRefresher broadcast receiver
		getActivity().registerReceiver(routeNameRefresher, new IntentFilter(ACTION_REFRESH_ROUTE_NAME));
		getActivity().registerReceiver(currentRouteDeletedReceiver, new IntentFilter(ACTION_CURRENT_ROUTE_DELETED));
	}

	// Work with Keyboard
	private void hideKeyboard(View v) {
		// Keeps the soft keyboard hidden whenever this window gets focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Order matters: the progress dialogs and buttons come first, then the list copy with its
	 * round-trip row, and only then does setupAdapter hand that list to the adapter.
	 */
	@Override
	public void initViews(View v) {
		// The host must be a MainTabActivity; any other host makes this cast throw
		// ClassCastException.
		parentActivity = (MainTabActivity) getActivity();
		initializePlanProgressDialog();
		initializePrepareDirectionsProgressDialog();

		initButtons(v);

		txtRouteName = (TextView) v.findViewById(R.id.textRouteName);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

		// A copy: updateList refills this list from the route's own list, and the departure copy
		// appended for display must not reach the route.
		listWithAddresses = new ArrayList<Address>(DataProvider.getInstance().getCurrentRoute().getAddresses());
		// Needs the current route to decide whether pull-to-refresh is allowed.
		setSwipeRefreshLayout();

		// Add departure/arrival address to route end
		addDepartureAddressToRouteEnd();

		initDestinationsListView(v);
		setupAdapter();
	}

	private void initButtons(View v) {
		bottomButtonsLayout = (LinearLayout) v.findViewById(R.id.layoutButtons);
		addDestinationButton = (ButtonWithIcon) v.findViewById(R.id.buttonAddDestination);
		addDestinationButton.setOnClickListener(new AddDestinationClickListener());

		planRouteButton = (ButtonWithIcon) v.findViewById(R.id.buttonPlanRoute);
		planRouteButton.setOnClickListener(new PlanRouteClickListener());

		// Read-only users cannot add stops or plan, so the bottom bar is hidden and both buttons
		// are disabled.
		if (AccountUtils.isReadOnlyUser()) {
			bottomButtonsLayout.setVisibility(View.GONE);
			addDestinationButton.setEnabled(false);
			planRouteButton.setEnabled(false);
		}

		addDestinationBigButton = (ImageView) v.findViewById(R.id.image_add_address_big);
		addDestinationBigButton.setOnClickListener(new AddDestinationClickListener());

		RelativeLayout routeNameHeader = (RelativeLayout) v.findViewById(R.id.layoutHeader);
		routeNameHeader.setOnClickListener(new RouteNameClickListener());
		txtRouteName = (TextView) v.findViewById(R.id.textRouteName);

		// if Read Only User we disable all buttons on "Destinations" page
		if (AccountUtils.isReadOnlyUser()) {
			addDestinationBigButton.setEnabled(false);
		}
	}

	private void initDestinationsListView(View v) {
		destinationsListView = (DragDropListView) v.findViewById(R.id.listDestinations);
		// to display when there are no addresses
		destinationsListView.setEmptyView(v.findViewById(R.id.layoutEmptyList));
		destinationsListView.setOnItemLongClickListener(new ListLongClickListener());
		destinationsListView.setOnItemClickListener(new OnItemClickListener());
		destinationsListView.setDropListener(onDrop);
		destinationsListView.setDragListener(onDrag);
	}

	/**
	 * Not cancelable, so the user cannot close it while a plan request is pending;
	 * dismissProgressDialogs or the response handlers close it.
	 */
	private void initializePlanProgressDialog() {
		planProgressDialog = new ProgressDialog(getActivity());
		planProgressDialog.setTitle(getString(R.string.ksTtlPleaseWait));
		planProgressDialog.setMessage(getString(R.string.ksMsgPlanningRoute));
		planProgressDialog.setCancelable(false);
	}

	private void initializePrepareDirectionsProgressDialog() {
		prepareDirectionsProgressDialog = new ProgressDialog(getActivity());
		prepareDirectionsProgressDialog.setTitle(getString(R.string.ksTtlPleaseWait));
		prepareDirectionsProgressDialog.setMessage(getString(R.string.preparing_directions));
		prepareDirectionsProgressDialog.setCancelable(false);
	}

	/**
	 * On tablets no menu is added here. Phones get a menu with the switch-to-map item.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!AppUtils.isTablet(RouteForMeApplication.getInstance())) {
			inflater.inflate(R.menu.destinations_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	/**
	 * Only the map switch is handled here; every other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.ab_switch_map:
			parentActivity.selectItem(RMConstants.TAB_TYPE_MAP);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Central handler for successful responses. It checks the work ID in three separate groups, so
	 * a single response runs at most one branch of each group.
	 */
	@Override
	public void onOkResponseResult(ServerResponse response) {
		// Validation and device license responses share the toast and counter refresh, then differ
		// below.
		if (response.getWorkID() == Work.WORK_VALIDATION || response.getWorkID() == Work.WORK_VERIFY_DEVICE_LICENSE) {
			if (response.getStatus() != AbstractServerResponse.Statuses.OK) {
				Toast.makeText(getActivity(), "Validation failed", Toast.LENGTH_LONG).show();
			} else {
				// if it is only validation stage, remaining route counter still
				// should be refreshed in order to be always up-to date
				((MainTabActivity) getActivity()).refreshRemainingRouteCounter();
			}

			// Stop progress dialog if this is not a validation response
			if (response.getWorkID() != Work.WORK_VALIDATION) {
				// A license verification response ends the planning wait here.
				planProgressDialog.dismiss();
			} else { // If response was from validation request, then continue
						// with getting route information
				Log.d(TAG, "WORK_VALIDATION finished");
				// An account that is not activated gets a notice and the planning dialog is
				// closed, but route info is still requested.
				if (!AccountUtils.isUserActivated()) {
					Toast.makeText(getActivity(), R.string.account_not_activated, Toast.LENGTH_LONG).show();
					planProgressDialog.dismiss();
				}
				// After each validation response the route is fetched again from the server.
				getRouteInfo();
			}
		}

		// First-plan and re-optimize responses are handled differently: the first carries the new
		// route data, the second only starts the fallback timer.
		if (response.getWorkID() == Work.WORK_OPTIMIZE_ADDRESS_V4 || response.getWorkID() == Work.WORK_REOPTIMIZE_ROUTE) {
			// If this is a response to an optimization request for a new route
			// => update the route with the optimization data
			if (response.getWorkID() == Work.WORK_OPTIMIZE_ADDRESS_V4) {
				Log.d(TAG, "Optimizing route for the first time ...");
				// The response data is cast to ProblemsData; null data falls back to the
				// validation path.
				ProblemsData data = (ProblemsData) response.getData();
				if (data != null) {
					handleOptimizationData(data);
				} else {
					sendValidationRequest();
				}
			} else { // Otherwise (for re-optimization) only update existing
						// route
				Log.d(TAG, "Reoptimizing existing route ...");
				// Start re-optimization timer
				startReoptimizationTimer();
				// The timer started just above fetches route info later unless
				// wasOptimizationFinished is set first. The re-optimization counter and remaining
				// routes are then updated and shown.
				AccountUtils.incrementNumberOfReoptimizations();
				AccountUtils.refreshNumberOfRemainingRoutes();
				parentActivity.refreshRemainingRouteCounter();
			}
			Log.d(TAG, " WORK_OPTIMIZE_ADDRESS_V4 | WORK_REOPTIMIZE_ROUTE finished");
		}

		// The server delete succeeded, so the address at the stored position is removed locally
		// and the route's optimization flag is cleared before the list is reloaded.
		if (response.getWorkID() == Work.WORK_DELETE_ADDRESS) {
			// If deleting destination is successful, proceed to reload the
			// route
			DataProvider.getInstance().getCurrentRoute().deleteAddress(deletedAddressPosition);
			DataProvider.getInstance().getCurrentRoute().setOptimization(false);
			reloadRoute(new Runnable() {

				@Override
				public void run() {
					// On tablets the map sits next to the list and is told to redraw.
					if (AppUtils.isTablet(getActivity())) {
						Intent intent = new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.UPDATE_MAP_BROADCAST");
						getActivity().sendBroadcast(intent);
					}

				}
			});
		} else if (response.getWorkID() == Work.WORK_GET_ROUTE_BY_ID_PUSHER) {
			// The route arrived through a push, so the pending re-optimization timer will not
			// fetch it again, and the wait dialogs close.
			wasOptimizationFinished = true;
			dismissProgressDialogs();
			Log.d(TAG, "WORK_GET_ROUTE_BY_ID_PUSHER finished");
		} else if (response.getWorkID() == Work.WORK_GET_ROUTE_INFO || response.getWorkID() == Work.WORK_MOVE_ADDRESS) {
			// Route info and move responses both carry the full route. The finished flag is set so
			// a pending timer skips its fetch, and the data is then applied in the background.
			wasOptimizationFinished = true;
			FindRouteByIdResponseData data = (FindRouteByIdResponseData) response.getData();
			handleRouteInfoResponse(data);
			// Re-checks whether pull-to-refresh should be on for the current route.
			setSwipeRefreshLayout();
		} else if (response.getWorkID() == Work.WORK_RECOMPUTE_DIRECTIONS) {
			// The recomputed directions come with the route
			getRouteInfo();
		}
	}

	/**
	 * Applies route info off the UI thread, then reloads the list. The directions dialog shows
	 * before and closes after. If applying throws, onPostExecute still runs, so the list is
	 * reloaded with whatever DataProvider holds.
	 */
	private void handleRouteInfoResponse(final FindRouteByIdResponseData data) {

		// Updates route/addresses in background thread, then reloads the
		// route and finishes refreshing on UI thread
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				prepareDirectionsProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Update route/addresses models
					DataProvider.getInstance().updateCurrentRoute(data, getActivity());
				} catch (final Exception ex) {
					Log.d(TAG, "Error handling route information!", ex);
					// doInBackground runs on a worker thread, so the toast and the view changes
					// are posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "Error handling route information!", Toast.LENGTH_LONG)
									.show();
							swipeRefreshLayout.setRefreshing(false);
							isAddressListRefreshing = false;
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// UI tasks
				reloadRoute(new Runnable() {

					@Override
					public void run() {
						// Runs after the list is refilled and notified, so the spinner stops only
						// once the new rows are in place.
						dismissProgressDialogs();
						swipeRefreshLayout.setRefreshing(false);
						isAddressListRefreshing = false;
					}
				});
			}

		}.execute();
	}

	/**
	 * Same background pattern as handleRouteInfoResponse but for first-plan data, which gives the
	 * route and its addresses their new IDs. The planning dialog closes after the reload.
	 */
	private void handleOptimizationData(final ProblemsData data) {

		// Updates route/addresses (with new ID's) in background thread,
		// then calls reloadRoute to update adapter and other route data
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// Update route/addresses models
					DataProvider.getInstance().updateCurrentRoute(data);

				} catch (final Exception ex) {
					Log.d(TAG, "Error handling route information!", ex);
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "Error handling route information!", Toast.LENGTH_LONG)
									.show();
							swipeRefreshLayout.setRefreshing(false);
							isAddressListRefreshing = false;
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// UI tasks
				reloadRoute(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialogs();
					}
				});
			}

		}.execute();
	}

	/**
	 * Sends the current route for re-optimization. The address list is composed again and set,
	 * replacing the one getOptimizationData already attached.
	 */
	private void reoptimizeRequest() {
		Log.d(TAG, "WORK_REOPTIMIZE_ROUTE started");

		OptimizationProblemOptimizeData optimizationData = getOptimizationData();
		ArrayList<ProblemDataAddress> addresses = composeAddresses();
		optimizationData.setAddresses(addresses);

		// Re-optimize
		parentActivity.registerFragmentObserver(DestinationsFragment.this);
		parentActivity.doWork(Work.WORK_REOPTIMIZE_ROUTE, optimizationData, false);
	}

	/**
	 * Resets every busy indicator first, so no spinner or dialog stays up after a failure. Move
	 * errors show the server's message; other errors go to the base class.
	 */
	@Override
	public void onErrorResponseResult(AbstractServerResponse response) {
		isAddressListRefreshing = false;
		swipeRefreshLayout.setRefreshing(false);
		dismissProgressDialogs();

		if (response.getWorkID() == Work.WORK_MOVE_ADDRESS) {
			Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			super.onErrorResponseResult(response);
		}

	}

	/**
	 * Same reset as for errors before the base class reports the missing connection.
	 */
	@Override
	public void onNoInetResponseResult(AbstractServerResponse response) {
		isAddressListRefreshing = false;
		swipeRefreshLayout.setRefreshing(false);
		dismissProgressDialogs();
		super.onNoInetResponseResult(response);
	}

	/**
	 * Set once per fragment instance, so a view that is recreated on an instance that is kept does
	 * not restore the scroll position again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isScrollingNecessary = true;
		Log.d(TAG, "Destinations screen created");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "Destinations screen started");
	}

	/**
	 * Reloads the list on every resume so changes made on other screens appear. It also clears the
	 * finished flag and checks whether the route's directions need recomputing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "Destinations screen resumed");
		reloadRoute(null);
		// Runs right after reloadRoute has started, since the reload itself finishes later on the
		// UI thread.
		wasOptimizationFinished = false;
		checkRecomputeDirections();
	}

	/**
	 * Closes the dialogs and cancels the timer so no route info request fires after leaving. The
	 * scroll position is saved for the next time the screen is shown.
	 */
	@Override
	public void onPause() {
		dismissProgressDialogs();
		if (optimizationTimer != null) {
			optimizationTimer.cancel();
		}
		saveFirstVisibleItemPosition();
		super.onPause();
	}

	/**
	 * Null checks allow calls before initViews has created the dialogs.
	 */
	final void dismissProgressDialogs() {
		// Dismiss progress dialogs
		if (planProgressDialog != null) {
			planProgressDialog.dismiss();
		}
		if (prepareDirectionsProgressDialog != null) {
			prepareDirectionsProgressDialog.dismiss();
		}
	}

	/**
	 * Unregisters the four receivers from registerReceivers. Unregistering a receiver that is not
	 * registered throws IllegalArgumentException, so both lists must stay in step.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		enableNavigationDrawerSwipeGesture(true);
		getActivity().unregisterReceiver(reloader);
		getActivity().unregisterReceiver(updateAdapterReceiver);
		getActivity().unregisterReceiver(routeNameRefresher);
		getActivity().unregisterReceiver(currentRouteDeletedReceiver);
	}

	/**
	 * Does nothing unless the host from the base class is a MainActivity.
	 */
	private void enableNavigationDrawerSwipeGesture(boolean isEnable) {
		if (mParentActivity != null && mParentActivity instanceof MainActivity) {
			((MainActivity) mParentActivity).enableNavDrawerSwipeGesture(isEnable);
		}
	}

	/**
	 * Shared by the bottom add button and the large add image.
	 */
	private final class AddDestinationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			addDestination();
		}
	}

	private final class PlanRouteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sendOptimizationRequest();
		}
	}

	/**
	 * Called by AdapterObserver after each data change. With 2 or more stops on the route the Plan
	 * button is enabled; with 1 it is disabled.
	 */
	final void onUpdateView() {

		Route route = DataProvider.getInstance().getCurrentRoute();

		// Toggle Plan Route button (only if we have at least two addresses)
		planRouteButton.setEnabled(route.getAddresses().size() >= MIN_ROUTES);
		setRouteName(route);

	}

	/**
	 * Favorite routes show their saved name and others their plain name; an empty name leaves the
	 * text as it is. The read-only check uses DataProvider's route, not the argument.
	 */
	private void setRouteName(Route route) {

		if (AccountUtils.isReadOnlyUser()) {
			if (TextUtils.isEmpty(DataProvider.getInstance().getCurrentRoute().getRouteId())) {
				txtRouteName.setVisibility(View.INVISIBLE);
			} else {
				txtRouteName.setVisibility(View.VISIBLE);
			}
		}
		if (route != null && !TextUtils.isEmpty(route.getRouteName())) {
			if (route.isFavorite()) {
				txtRouteName.setText("" + route.getRouteSavedName(getContext()));
			} else {
				txtRouteName.setText("" + route.getRouteName());
			}

		}

	}

	/**
	 * Opens the host's rename dialog when the route header is tapped.
	 */
	private final class RouteNameClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (parentActivity != null) {
				parentActivity.showRenameDialog(parentActivity);
			}
		}
	}

	/**
	 * Runs on every notifyDataSetChanged of addressAdapter. The host is cast to UpdateUIListener,
	 * which throws ClassCastException if the host does not implement it; a detached fragment gives
	 * null and is skipped.
	 */
	private final class AdapterObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			onUpdateView();
			if (AppUtils.isTablet(getActivity())) {
				Intent intent = new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.UPDATE_MAP_BROADCAST");
				getActivity().sendBroadcast(intent);
			}
			UpdateUIListener listener = (UpdateUIListener) getActivity();
			if (listener != null) {
				listener.updateUI();
			}
		}
	}

	/**
	 * Lets other components mark optimization as done so the re-optimization timer skips its
	 * fetch.
	 */
	public static void setOptimizationFinished(boolean isOptimizationFinished) {
		wasOptimizationFinished = isOptimizationFinished;
	}

	/**
	 * Started through the activity, so the result arrives at the activity with
	 * ADD_DESTINATIONS_REQUEST_CODE.
	 */
	private void addDestination() {
		Intent intent = new Intent(getActivity(), AddDestinationActivity.class);
		getActivity().startActivityForResult(intent, ADD_DESTINATIONS_REQUEST_CODE);
	}

	/**
	 * Accounts without routes left get the upgrade dialog. A route without a server ID is planned
	 * for the first time; one with an ID is re-optimized. The planning dialog shows before either
	 * request.
	 */
	private void sendOptimizationRequest() {
		// check is user has routes
		if (!AccountUtils.isUserHasRoutes()) {
			((MainTabActivity) getActivity()).showUpgradeDialog();
		} else {
			wasOptimizationFinished = false;
			Route currentRoute = DataProvider.getInstance().getCurrentRoute();
			planProgressDialog.show();
			// A non-empty server route ID means the route was planned before.
			boolean isReoptimizing = !TextUtils.isEmpty(currentRoute.getRouteId());
			if (!isReoptimizing) {
				// Mark that data for MyRoutes and Local route lists should be
				// refreshed next time user goes on them (recently created and
				// modified routes should appear now)
				MyRoutesFragment.markListsToRefreshNextTime();
				planInitialRoute();
			} else { // If route is already optimized, send a re-optimization
						// request
				reoptimizeRequest();
			}

			// Statistics
			AppUsageStatisticsUtils.recordOptimizationEvent(isReoptimizing, currentRoute);
		}
	}

	/**
	 * Sends the whole route as a new optimization problem; the response goes to the
	 * WORK_OPTIMIZE_ADDRESS_V4 branch.
	 */
	private void planInitialRoute() {
		OptimizationProblemOptimizeData optimizationData = getOptimizationData();

		// Optimize
		parentActivity.registerFragmentObserver(DestinationsFragment.this);
		parentActivity.doWork(Work.WORK_OPTIMIZE_ADDRESS_V4, optimizationData, false);
	}

	/**
	 * Copies the current route's settings into request parameters and attaches the composed
	 * addresses together with the route ID and problem ID.
	 */
	private OptimizationProblemOptimizeData getOptimizationData() {
		Route route = DataProvider.getInstance().getCurrentRoute();
		OptimizationProblemOptimizeData optimizationProblemOptimizeData = new OptimizationProblemOptimizeData();
		ArrayList<ProblemDataAddress> problemAddresses = composeAddresses();

		// Compose parameters to send to server.
		Parameters parameters = new Parameters();
		// One algorithm code is sent when optimization is disabled on the route, another
		// otherwise; the same flag is also sent on its own below.
		parameters.setAlgorithm_type(route.isOptimizationDisabled() ? "100" : "1");
		parameters.setDevice_type(AppGeneralDataUtil.getDeviceType());
		parameters.setTravel_mode(route.getTravelMode());
		parameters.setDistance_unit(route.getDistanceUnit());

		parameters.setMember_id(AppGeneralDataUtil.getMemberID());
		parameters.setDisable_optimization(route.isOptimizationDisabled());
		parameters.setOptimize(route.getOptimize());
		parameters.setRoundtrip(route.isRoundTrip());
		parameters.setLastStop(route.isLockLast());
		parameters.setAvoid(route.getAvoid());
		parameters.setRoute_time(route.getTimeStart());
		parameters.setRoute_date(String.valueOf(route.getDateStart()));
		// The name is set only when it is non-empty, so an empty name leaves the parameter unset.
		if (route.getRouteName() != null && route.getRouteName().length() > 0) {
			parameters.setRouteName(route.getRouteName());
		}
		optimizationProblemOptimizeData.setParameters(parameters);
		optimizationProblemOptimizeData.setAddresses(problemAddresses);
		optimizationProblemOptimizeData.setRouteId(route.getRouteId());
		optimizationProblemOptimizeData.setOptimizationProblemId(route.getProblemID());
		return optimizationProblemOptimizeData;
	}

	/**
	 * Turns the route's addresses into request entries. The first is marked as depot, sequence
	 * numbers start at 1 and count only added entries, and a destination ID is set only for
	 * addresses with a positive ID.
	 */
	private ArrayList<ProblemDataAddress> composeAddresses() {
		boolean firstAddress = true;
		int sequence = 1;
		long departureAddressId = -1;
		Route route = DataProvider.getInstance().getCurrentRoute();
		String routeID = route.getRouteId();
		List<Address> addresses = route.getAddresses();
		ArrayList<ProblemDataAddress> problemAddresses = new ArrayList<ProblemDataAddress>();

		for (Address address : addresses) {
			ProblemDataAddress problemDataAddress = new ProblemDataAddress();
			problemDataAddress.setAddress(address.getName());
			problemDataAddress.setAlias(address.getAlias());
			problemDataAddress.setLat(String.valueOf(address.getLatitude()));
			problemDataAddress.setLng(String.valueOf(address.getLongtitude()));
			problemDataAddress.setCurbsideLat(String.valueOf(address.getCurbsideLatitude()));
			problemDataAddress.setCurbsideLng(String.valueOf(address.getCurbsideLongitude()));
			problemDataAddress.setSequence(sequence);
			problemDataAddress.setPriority(address.getPriority());
			// Only addresses with a positive ID are sent with their server destination ID.
			if (address.getAddressID() > 0) {
				problemDataAddress.setRoute_destination_id(address.getAddressID());
			}
			problemDataAddress.setRoute_id(routeID);
			if (firstAddress) {
				problemDataAddress.setIs_depot("1");
				firstAddress = false;
				departureAddressId = address.getAddressID();
			} else {
				problemDataAddress.setIs_depot("0");
			}

			// Skip non-depot entries that repeat the departure address
			if ((departureAddressId != 0) && (address.getAddressID() == departureAddressId)
					&& !"1".equals(problemDataAddress.getIs_depot())) {
				// With IDs 12, 30, 12 the entries get sequence 1 (depot 12) and 2 (30), and the
				// third is dropped without advancing the sequence. A departure ID of 0 turns the
				// check off, and every entry is kept.
				MyLog.info(TAG, "Address already added");
				continue;
			}

			problemAddresses.add(problemDataAddress);
			// Advanced only for entries that were added, so the sequence numbers have no gaps.
			sequence++;
		}
		return problemAddresses;
	}

	/**
	 * Reads the current route off the UI thread, then refills the list and notifies the adapter. A
	 * new AsyncTask is built on every call because one instance can execute only once. The
	 * callback runs after the refresh, so callers see the updated list.
	 */
	final void reloadRoute(final Runnable afterReloadRunnable) {
		Log.d(TAG, "Reloading route ...");

		// Updates list in background thread, runs all additional
		// callbacks on UI thread (see passed runnables)
		new AsyncTask<Void, Void, Route>() {

			@Override
			protected Route doInBackground(Void... params) {
				// Loads route and addresses from DataProvider
				return DataProvider.getInstance().getCurrentRoute();
			}

			@Override
			protected void onPostExecute(Route currentRoute) {
				// UI tasks
				updateList(currentRoute);
				// Notifying fires AdapterObserver, which updates the Plan button and the route
				// name.
				addressAdapter.notifyDataSetChanged();
				updatePlanButtonText();
				// Restores the saved scroll position, but only once per fragment instance.
				scrollToLastStoredPosition();

				if (afterReloadRunnable != null) {
					afterReloadRunnable.run();
				}
			}

		}.execute();

	}

	/**
	 * Updates list from provided route object (prepared by calling method from
	 * background thread).
	 * 
	 * @param currentRoute
	 */
	final void updateList(final Route currentRoute) {
		// A null route or a null address list leaves the current rows untouched.
		if (listWithAddresses == null) {
			listWithAddresses = new ArrayList<Address>();
		}
		if (currentRoute != null) {
			List<Address> addresses = currentRoute.getAddresses();
			if (addresses != null) {
				listWithAddresses.clear();
				listWithAddresses.addAll(addresses);

				// Add departure/arrival address to list
				addDepartureAddressToRouteEnd();
			}
		}
	}

	/**
	 * Wraps the adapter in a fade-in animation adapter, which needs its list view set before use.
	 * The observer is registered on the inner adapter, so its own notifications reach onChanged.
	 */
	private void setupAdapter() {
		addressAdapter = new AddressAdapter(getActivity(), listWithAddresses);
		addressAdapter.setShowHeaders(true);
		if (adapterObserver == null) {
			adapterObserver = new AdapterObserver();
		}
		addressAdapter.registerDataSetObserver(adapterObserver);
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(addressAdapter);
		animationAdapter.setAbsListView(destinationsListView);
		destinationsListView.setAdapter(animationAdapter);
	}

	/**
	 * Active only when long press is enabled. It always returns true, so the long press is
	 * consumed and no click follows.
	 */
	private final class ListLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			if (AppUIConfigurator.isLongPressEnabled) {
				// The round-trip end row is a copy of the departure address, so index 0 is used
				// instead. The round-trip flag here comes from AppGeneralDataUtil.
				if (pos == listWithAddresses.size() - 1 && AppGeneralDataUtil.getRoundtrip()) {
					selectedAddressPosition = 0;
				} else {
					selectedAddressPosition = pos;
				}
				Address selectedAddress = addressAdapter.getItem(selectedAddressPosition);
				DataProvider.getInstance().setCurrentAddress(selectedAddress);

				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(getString(R.string.ksTtlChooseAction));
				// Read-only users get three items: index 0 adds a note, 1 shows notes and 2 opens
				// stop info.
				if (AccountUtils.isReadOnlyUser()) {
					dialog.setItems(new CharSequence[] { getString(R.string.ksSettItemAddNote),
							getString(R.string.ksSettItemShowNotes), getString(R.string.stop_info) },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Address longPressedAddress = addressAdapter.getItem(selectedAddressPosition);

									if (longPressedAddress != null) {
										if (which == 0) {
											handleAddNoteLogic(longPressedAddress);
										}
										if (which == 1) {
											handleShowNotesLogic(longPressedAddress);
										}
										if (which == 2) {
											openAddressInfo(selectedAddressPosition, longPressedAddress);
										}
									}
								}
							});
				} else {
					// The menu is built from the raw position, so the round-trip end row also
					// loses Delete, while the actions use the mapped position.
					dialog.setItems(getAddressMenuItems(pos, selectedAddress), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list can change while the dialog is open, so the stored position
							// is checked against the adapter count.
							if (selectedAddressPosition < addressAdapter.getCount()) {
								Address longPressedAddress = addressAdapter.getItem(selectedAddressPosition);

								if (longPressedAddress != null) {
									if (which == 0) {
										openEditDestinationActivity();
									}
									if (which == 1) {
										handleAddNoteLogic(longPressedAddress);
									}
									if (which == 2) {
										handleShowNotesLogic(longPressedAddress);
									}
									if (which == 3) {
										openNavigation(longPressedAddress);
									}
									if (which == 4) {
										if (longPressedAddress.hasCustomData()) {
											openCustomDataEdit(longPressedAddress.getAddressID());
										} else {
											openAddressInfo(selectedAddressPosition, longPressedAddress);
										}
									}
									if (which == 5) {
										if (longPressedAddress.hasCustomData()) {
											openAddressInfo(selectedAddressPosition, longPressedAddress);
										} else {
											deleteAddress();
										}
									}
									if (which == 6) {
										deleteAddress();
									}
								}
							}
						}

						// Passes the mapped position under the key "POSITION"; the result goes to
						// the activity with EDIT_DESTINATIONS_REQUEST_CODE.
						private void openEditDestinationActivity() {
							Intent editIntent = new Intent(getActivity(), EditDestinationActivity.class);
							editIntent.putExtra("POSITION", selectedAddressPosition);
							getActivity().startActivityForResult(editIntent, EDIT_DESTINATIONS_REQUEST_CODE);
						}

						// Builds a geo URI that centers and queries the same point at zoom 17, for
						// example "geo:1.5,2.5?q=1.5,2.5&z=17".
						private void openNavigation(Address longPressedAddress) {
							StringBuilder uriBuilder = new StringBuilder();
							uriBuilder.append("geo:").append(longPressedAddress.getLatitude()).append(",")
									.append(longPressedAddress.getLongtitude()).append("?q=")
									.append(longPressedAddress.getLatitude()).append(",")
									.append(longPressedAddress.getLongtitude()).append("&z=17");
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBuilder.toString()));

							// startActivity throws when no installed app handles the URI, and a
							// toast reports that no maps app is available.
							try {
								getActivity().startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(
										RouteForMeApplication.getInstance(),
										RouteForMeApplication.getInstance().getString(R.string.no_maps_alert),
										Toast.LENGTH_SHORT).show();
							}

						}

						// Saved addresses are deleted on the server first, and their local removal
						// waits for the success response. Unsaved ones are removed locally and the
						// list is reloaded at once.
						private void deleteAddress() {
							Address selectedAddressItem = listWithAddresses.size() > selectedAddressPosition ? listWithAddresses
									.get(selectedAddressPosition) : null;
							if (selectedAddressItem != null) {
								if (selectedAddressItem.getAddressID() > 0) {
									// If address is already saved on server,
									// delete it from server. The local address
									// is deleted and the route reloaded once
									// the server responds.
									OptimizeAddressRequestData requestData = new OptimizeAddressRequestData();
									// Stored so the success branch in onOkResponseResult knows
									// which local address to remove.
									deletedAddressPosition = selectedAddressPosition;
									requestData.getAddresses().add(selectedAddressItem);
									parentActivity.registerFragmentObserver(DestinationsFragment.this);
									parentActivity.doWork(Work.WORK_DELETE_ADDRESS, requestData, true);
								} else { // If address is not yet saved on
											// server, just delete it from local
											// route and reload
									DataProvider.getInstance().getCurrentRoute().deleteAddress(selectedAddressPosition);
									reloadRoute(new Runnable() {

										@Override
										public void run() {
											if (AppUtils.isTablet(getActivity())) {
												Intent intent = new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.UPDATE_MAP_BROADCAST");
												getActivity().sendBroadcast(intent);
											}
										}
									});
								}

								// Statistics
								AppUsageStatisticsUtils.recordEventWithUserDetails("Delete Address");
							}
						}
					});
				}
				dialog.show();
			}

			return true;
		}

		/**
		 * Notes need both a server route and a saved address; otherwise a dialog explains that
		 * notes are not available for the local route or local address.
		 */
		private void handleAddNoteLogic(Address longPressedAddress) {
			if (DataProvider.getInstance().getCurrentRoute() == null
					|| TextUtils.isEmpty(DataProvider.getInstance().getCurrentRoute().getRouteId())) {
				showLocalRouteDialog();
			} else {
				if (longPressedAddress.getAddressID() > 0) {
					addNote(longPressedAddress.getAddressID());
				} else {
					showLocalAddressDialog();
				}
			}
		}

		/**
		 * Same checks as handleAddNoteLogic, ending in the notes list instead.
		 */
		private void handleShowNotesLogic(Address longPressedAddress) {
			if (DataProvider.getInstance().getCurrentRoute() == null
					|| TextUtils.isEmpty(DataProvider.getInstance().getCurrentRoute().getRouteId())) {
				showLocalRouteDialog();
			} else {
				if (longPressedAddress.getAddressID() > 0) {
					showNotes(longPressedAddress.getAddressID());
				} else {
					showLocalAddressDialog();
				}
			}
		}
	}

	/**
	 * Builds the context menu items for an address: Edit, Add Note, Show
	 * Notes, Send To Google, Edit custom data (only if the address has custom
	 * data), Stop info and Delete. Delete is left out for the departure
	 * address and for the arrival address of a round trip.
	 * 
	 * @param position
	 *            Position of address in list
	 * @param addressInfo
	 *            Address info object
	 * @return String array with appropriate menu items
	 */
	private CharSequence[] getAddressMenuItems(int position, Address addressInfo) {
		if (addressInfo != null && addressInfo.hasCustomData()) {
			// Uses the raw list position. In a round trip shown as 5 rows, rows 0 and 4 get no
			// Delete item.
			if (position == 0 || (AppGeneralDataUtil.getRoundtrip() && position == listWithAddresses.size() - 1)) {
				return new CharSequence[] { getString(R.string.ksBtnEdit), getString(R.string.ksSettItemAddNote),
						getString(R.string.ksSettItemShowNotes), getString(R.string.ksSettItemSendToGoogle),
						getString(R.string.edit_custom_data), getString(R.string.stop_info) };
			}
			// The order must match the which indexes in the long-press handler: with custom data,
			// 4 edits custom data, 5 opens stop info and 6 deletes.
			return new CharSequence[] { getString(R.string.ksBtnEdit), getString(R.string.ksSettItemAddNote),
					getString(R.string.ksSettItemShowNotes), getString(R.string.ksSettItemSendToGoogle),
					getString(R.string.edit_custom_data), getString(R.string.stop_info), getString(R.string.ksBtnDelete) };
		}

		if (position == 0 || (AppGeneralDataUtil.getRoundtrip() && position == listWithAddresses.size() - 1)) {
			return new CharSequence[] { getString(R.string.ksBtnEdit), getString(R.string.ksSettItemAddNote),
					getString(R.string.ksSettItemShowNotes), getString(R.string.ksSettItemSendToGoogle),
					getString(R.string.stop_info), };
		}
		// Without custom data, 4 opens stop info and 5 deletes, matching the handler's
		// hasCustomData branches.
		return new CharSequence[] { getString(R.string.ksBtnEdit), getString(R.string.ksSettItemAddNote),
				getString(R.string.ksSettItemShowNotes), getString(R.string.ksSettItemSendToGoogle),
				getString(R.string.stop_info), getString(R.string.ksBtnDelete) };
	}

	/**
	 * Guests get a register prompt instead. Logged-in users open the note editor through the
	 * fragment, so the result returns to this fragment.
	 */
	private void addNote(long addressId) {
		if (AccountUtils.isLoggedIn()) {
			Intent intentNoteAdd = new Intent(getActivity(), NoteAddActivity.class);
			intentNoteAdd.putExtra(EXTRAS_ADDRESS_ID, addressId);
			startActivityForResult(intentNoteAdd, ADD_NOTE_REQUEST_CODE);
		} else {
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(
					getResources().getString(R.string.guest_title_register),
					getResources().getString(R.string.guest_message_register_to_activate), null, null, null);
			dialog.show(getChildFragmentManager(), "RegisterDialog");
		}
	}

	/**
	 * The statistics event is recorded whether or not the user is logged in.
	 */
	private void showNotes(long addressId) {
		if (AccountUtils.isLoggedIn()) {
			// Show address notes
			Intent intent = new Intent(getActivity(), NotesActivity.class);
			intent.putExtra(EXTRAS_ADDRESS_ID, addressId);
			startActivityForResult(intent, SHOW_NOTES_REQUEST_CODE);
		} else {
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(
					getResources().getString(R.string.guest_title_register),
					getResources().getString(R.string.guest_message_register_to_activate), null, null, null);
			dialog.show(getChildFragmentManager(), "RegisterDialog");
		}

		// Statistics
		AppUsageStatisticsUtils.recordEvent("Show Notes from Context Menu");
	}

	/**
	 * Information only; the OK button just closes the dialog.
	 */
	private void showLocalRouteDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(true)
				.setTitle(R.string.local_route_title).setMessage(R.string.local_route_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	private void showLocalAddressDialog() {
		UniversalDialog dialog = new UniversalDialog();
		dialog.setSimpleMode(true);
		dialog.setTitle(getResources().getString(R.string.local_address_title));
		dialog.setMessage(getResources().getString(R.string.local_address_message));
		dialog.setCloseAfterClick(true);
		dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * The background check can finish after the user has left, so no dialog is shown when the
	 * activity is gone or finishing.
	 */
	final void showRecomputeDirectionsDialog() {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(true)
					.setTitle(R.string.recompute_route_directions_title)
					.setMessage(R.string.recompute_route_directions_message)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							sendRecomputeDirectionsRequest();
							// Statistics
							AppUsageStatisticsUtils
									.recordEventWithUserDetails("Recompute Directions Confirm Button Click");
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					}).create();

			dialog.show();
		}
	}

	/**
	 * Reads the route's recompute flag off the UI thread and shows the confirmation dialog on the
	 * UI thread when it is set.
	 */
	private void checkRecomputeDirections() {

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Route route = DataProvider.getInstance().getCurrentRoute();
				// A missing route counts as no recompute needed.
				return route != null && route.getRecomputeDirections();
			}

			@Override
			protected void onPostExecute(Boolean recomputeDirections) {
				if (recomputeDirections) {
					showRecomputeDirectionsDialog();
				}
			}

		}.execute();
	}

	/**
	 * Nothing is sent when there is no route or no server route ID. The response leads to a fresh
	 * getRouteInfo.
	 */
	private void sendRecomputeDirectionsRequest() {

		Route activeRoute = DataProvider.getInstance().getCurrentRoute();
		if (activeRoute != null) {
			String routeId = activeRoute.getRouteId();
			if (routeId != null) {
				RecomputeDirectionsRequestData data = new RecomputeDirectionsRequestData(routeId);
				mParentActivity.registerFragmentObserver(this);
				mParentActivity.doWork(Work.WORK_RECOMPUTE_DIRECTIONS, data, true);
			}
		}
	}

	/**
	 * For a round trip with at least two rows, appends the departure address again at the end. For
	 * example A, B, C becomes A, B, C, A. Since the last row then matches A by toString, repeated
	 * calls do not add a second copy.
	 */
	private void addDepartureAddressToRouteEnd() {
		Route route = DataProvider.getInstance().getCurrentRoute();
		boolean isRoundTrip = route.isRoundTrip();
		if ((listWithAddresses != null) && (listWithAddresses.size() > 1) && isRoundTrip) {
			Address departureAddress = listWithAddresses.get(0);

			// Add the departure/arrival address to the end of the list
			// unless the last address already has the same name
			String departureAddressName = departureAddress.toString();
			String lastAddressName = listWithAddresses.get(listWithAddresses.size() - 1).toString();

			if ((departureAddressName != null) && !departureAddressName.equals(lastAddressName)) {
				// The same Address instance is added, so both rows refer to one object.
				listWithAddresses.add(departureAddress);
			}
		}
	}

	/**
	 * The fallback wait is 5000 ms per address, so 6 addresses wait 30000 ms. Any earlier timer is
	 * cancelled first. The task runs on the Timer's own thread, and getRouteInfo is called from
	 * there.
	 */
	private void startReoptimizationTimer() {
		Route route = DataProvider.getInstance().getCurrentRoute();
		if (route != null && route.getAddresses() != null) {
			int addressesSize = route.getAddresses().size();
			// The multiplication is done in int and then widened to long.
			long optimizationTimeout = addressesSize * OPTIMIZATION_TIMEOUT_PER_ADDRESS;

			if (optimizationTimer != null) {
				optimizationTimer.cancel();
			}

			// Optimization timer
			optimizationTimer = new Timer();
			optimizationTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!wasOptimizationFinished) {
						Log.d(TAG, "Optimization timeout without previous optimization => requesting route info");
						if (parentActivity != null) {
							getRouteInfo();
						}
					} else {
						Log.d(TAG,
								"Optimization timeout with previous optimization => no need for requesting route info");
					}
				}
			}, optimizationTimeout);
		}
	}

	/**
	 * Requests the full route by its server ID; the response is handled in the WORK_GET_ROUTE_INFO
	 * branch of onOkResponseResult.
	 */
	private void getRouteInfo() {
		Log.d(TAG, "WORK_GET_ROUTE_INFO started");

		Route route = DataProvider.getInstance().getCurrentRoute();

		GetRouteByIdRequestData getRouteByIdRequestData = new GetRouteByIdRequestData();
		getRouteByIdRequestData.setRouteID(route.getRouteId());
		getRouteByIdRequestData.setTravelMode(0);
		mParentActivity.registerFragmentObserver(this);
		mParentActivity.doWork(Work.WORK_GET_ROUTE_INFO, getRouteByIdRequestData, false);
	}

	/**
	 * Posted to the list so it runs after the list has taken the new data, then selects the last
	 * row at index count minus 1.
	 */
	private void scrollDown() {

		destinationsListView.post(new Runnable() {
			@Override
			public void run() {
				destinationsListView.setSelection(addressAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * The offset of the top row is kept so a partly scrolled row comes back exactly. With no child
	 * views the previous offset stays.
	 */
	private void saveFirstVisibleItemPosition() {
		firstVisibleListItemPosition = destinationsListView.getFirstVisiblePosition();
		if (destinationsListView.getChildCount() > 0) {
			View view = destinationsListView.getChildAt(0);
			distanceFromTopEdgeOfFirstVisibleItem = (view != null) ? view.getTop() : 0;
		}
	}

	/**
	 * Restores only while the flag is set and the stored row still exists. For example, a stored
	 * row 7 with 5 rows is skipped and the flag stays set, so a later reload may still restore it.
	 */
	final void scrollToLastStoredPosition() {
		if ((isScrollingNecessary) && (firstVisibleListItemPosition < addressAdapter.getCount())) {
			destinationsListView.setSelectionFromTop(firstVisibleListItemPosition,
					distanceFromTopEdgeOfFirstVisibleItem);
			isScrollingNecessary = false;
		}
	}

	/**
	 * Static, so other screens can make the next visit start at the top.
	 */
	public static void resetScrollPosition() {
		firstVisibleListItemPosition = 0;
		distanceFromTopEdgeOfFirstVisibleItem = 0;
	}

	/**
	 * Pull-to-refresh only fetches route info for optimized routes; for other routes it is
	 * disabled. The listener is replaced on each call.
	 */
	private void setSwipeRefreshLayout() {
		Route route = DataProvider.getInstance().getCurrentRoute();
		if (route != null && route.isOptimized()) {
			swipeRefreshLayout.setEnabled(true);
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (!isAddressListRefreshing) {
						isAddressListRefreshing = true;
						MyLog.info(TAG, "Address list refresh - start refreshing ...");
						getRouteInfo();
					} else {
						MyLog.info(TAG, "Address list refresh - another refresh in progress ...");
					}
				}
			});
			swipeRefreshLayout.setColorScheme(R.color.blue_dark2, R.color.gray_10, R.color.blue_dark2, R.color.gray_20);
		} else {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	/**
	 * The last adapter row gets stop number -1; every other row passes its position.
	 */
	private void openAddressInfo(int position, Address addressInfo) {
		Intent i = new Intent(getActivity(), AddressInfoActivity.class);
		i.putExtra("extras_address", addressInfo);
		if (position == addressAdapter.getCount() - 1) {
			i.putExtra("stop_number", -1);
		} else {
			i.putExtra("stop_number", position);
		}
		getActivity().startActivity(i);
	}

	/**
	 * Started without a result; the address is identified by its ID.
	 */
	private void openCustomDataEdit(long addresId) {
		Intent intentCustomDataEdit = new Intent(getActivity(), CustomDataEditActivity.class);
		intentCustomDataEdit.putExtra(EXTRAS_ADDRESS_ID, addresId);
		startActivity(intentCustomDataEdit);
	}

	/**
	 * Shows the plan label when optimization is disabled on the route and the optimize label
	 * otherwise. An exception, for example when there is no route, is only logged.
	 */
	final void updatePlanButtonText() {
		try {
			Route r = DataProvider.getInstance().getCurrentRoute();
			planRouteButton.setText(r.isOptimizationDisabled() ? getString(R.string.plan)
					: getString(R.string.ksBtnOptimize));
		} catch (Exception n) {
			if (n != null) {
				Log.w(TAG, n);
			}
		}
	}

	/**
	 * Proceed reads the stored from and to fields and fetches the current route again at click
	 * time; Cancel leaves the route as it is.
	 */
	private void showNoteDeleteWarningDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle(R.string.warning)
				.setMessage(R.string.note_delete_warning)
				.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// By proceeding user accepts that the note will be lost
						Route currentRoute = DataProvider.getInstance().getCurrentRoute();

						requestMoveDestination(from, to, currentRoute);

					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();
	}

	/**
	 * Sends the destination IDs at both indexes, with sequence numbers equal to the indexes.
	 * Dragging 0 to 2, for example, sends the IDs of addresses 0 and 2, sequences 0 and 2, and
	 * marks the move as touching the departure address.
	 */
	private void requestMoveDestination(int from, int to, Route currentRoute) {
		List<Address> addresses = currentRoute.getAddresses();

		MoveAddressRequestData moveData = new MoveAddressRequestData();
		moveData.setRouteID(currentRoute.getRouteId());
		moveData.setFromDestinationID(String.valueOf(addresses.get(from).getAddressID()));
		moveData.setToDestinationID(String.valueOf(addresses.get(to).getAddressID()));

		moveData.setDepartureAddress((from == 0) || (to == 0));

		moveData.setFromSequenceNumber(from);
		moveData.setToSequenceNumber(to);

		parentActivity.registerFragmentObserver(DestinationsFragment.this);
		parentActivity.doWork(Work.WORK_MOVE_ADDRESS, moveData, false);
		// The directions dialog waits for the WORK_MOVE_ADDRESS response, which reloads the route.
		prepareDirectionsProgressDialog.show();

		// Statistics
		AppUsageStatisticsUtils.recordEventWithUserDetails("Swap Desitnations on Destinations List");
	}

	/**
	 * Stores the tapped position in MapFragment and sets the current address, then shows it on the
	 * map.
	 */
	private final class OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// If user clicked on departure/arrival address, make current
			// position the first one,
			// otherwise use normal position
			if (position == (listWithAddresses.size() - 1) && AppGeneralDataUtil.getRoundtrip()) {
				MapFragment.setCurrentAdressPosition(0);
			} else {
				MapFragment.setCurrentAdressPosition(position);
			}

			// if position == 0, we assume it as the Start Address.
			Address selectedAddress = (MapFragment.getCurrentAdressPosition() == 0) ? null : addressAdapter
					.getItem(MapFragment.getCurrentAdressPosition());
			// Null marks the start address; the round-trip end row also ends up here as null
			// because it was mapped to 0.
			DataProvider.getInstance().setCurrentAddress(selectedAddress);

			// On tablets the map is already visible. On phones the tab is switched first and the
			// broadcast is sent 1500 ms later, after the switch has had time to complete.
			if (AppUtils.isTablet(getActivity())) {
				Intent intent = new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.GO_TO_CURRENT_POSITIONS");
				getActivity().sendBroadcast(intent);
			} else {
				parentActivity.selectItem(RMConstants.TAB_TYPE_MAP);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.GO_TO_CURRENT_POSITIONS");
						parentActivity.sendBroadcast(intent);
					}
				}, 1500);
			}
		}
	}
}
