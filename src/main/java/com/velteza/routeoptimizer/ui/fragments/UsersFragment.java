/*
 * Shows the account's team of users in a list that can be refreshed by swiping, searched, and
 * rearranged by dragging one user onto another to change who owns them, with a per-user action
 * menu for adding, editing, removing or calling. Server work goes through the parent activity's
 * doWork after this fragment registers itself as observer, and replies arrive in
 * onOkResponseResult. A list reply refills the shared static userList in place and rebuilds the
 * member-to-owner map that drop checks read. Typing in the search box is debounced by a Timer,
 * filtering runs in an AsyncTask, and matches fill a second list shown in place of the main one.
 * In select mode a tap hands the chosen user back to the host activity, and long-press menus are
 * off.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.UsersAdapter;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.lib.service.requestdata.MoveUserRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.RemoveUserRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.GetUsersResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.AddUserActivity;
import com.velteza.routeoptimizer.ui.activities.EditUserActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.listeners.UserMenuListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Constants;
import com.velteza.routeoptimizer.views.DragDropListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both adapters get this fragment as their UserMenuListener, so row actions come back into the
 * on...Clicked callbacks near the end.
 */
public class UsersFragment extends MainFragment implements UserMenuListener {

	/**
	 * Request code passed to requestPermissions when asking for CALL_PHONE.
	 */
	public static final int REQUEST_CODE_PHONE_CALL_PERMISSION = 1;
	/**
	 * Extra key under which handleItemClick returns the picked user to the host activity.
	 */
	public static final String INTENT_KEY_SELECTED_USER = "INTENT_KEY_SELECTED_USER";
	/**
	 * Read from the fragment arguments in initData; absent means select mode stays off.
	 */
	public static final String INTENT_KEY_IS_SELECT_MODE_ON = "INTENT_KEY_IS_SELECT_MODE_ON";

	/**
	 * Request codes for startActivityForResult; onActivityResult maps them back to the matching
	 * toast and a reload.
	 */
	private static final int REQUEST_CODE_ADD_SUB_USER = 100;
	private static final int REQUEST_CODE_EDIT_SUB_USER = 101;

	/**
	 * Debounce delay in milliseconds: each query change restarts the timer, so typing "abc"
	 * quickly runs one search for "abc" once 500 ms pass with no further change.
	 */
	private static final int MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS = 500;
	/**
	 * Sub-user limit used by getRemainingSubusersWarningText.
	 */
	private final static int MAX_SUBUSERS_FOR_TEAM_PLAN = 6;

	/**
	 * Static, so its contents outlive fragment instances and clearUserData can empty it without
	 * one. usersAdapter wraps this exact object, so it is changed in place and locked on itself
	 * when refilled, cleared or scanned in the background.
	 */
	static List<User> userList = new ArrayList<>();
	/**
	 * Written on the main thread in onPostExecute and shown by searchResultUsersAdapter.
	 */
	List<User> searchResultUserList = new ArrayList<>();

	private UsersAdapter usersAdapter;
	UsersAdapter searchResultUsersAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DragDropListView userListView;
	/**
	 * Kept so the call can still be placed after the permission dialog answers.
	 */
	private User userToBeCalled;

	/**
	 * Stops a second pull from sending another request while one is in flight; reset by
	 * resetSwipeRefreshLayout.
	 */
	private boolean isUserListRefreshing;

	/**
	 * Maps each memberId to its ownerMemberId, rebuilt from userList on every fill and walked by
	 * isUserSubuser.
	 */
	private Map<String, String> userHierarchyMap;
	private boolean isSelectModeOn;

	private TextView multiUserPlanWarningTextView;
	private TextView remainingSubusersTextView;
	private RelativeLayout remainingSubusersRelativeLayout;

	/**
	 * Position of the long-pressed row, an index into userList or searchResultUserList depending
	 * on which list was pressed.
	 */
	private int selectedUserItemIndex;

	/**
	 * Replaced by a new Timer on each restart, since a cancelled Timer cannot schedule again.
	 */
	private Timer searchTimer = new Timer();

	/**
	 * The background search reads this field when it runs, not when it was scheduled, so the
	 * newest query text is the one matched.
	 */
	String lastSearchKey;

	private SearchView searchView;
	private ListView searchResultUserListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View usersView = inflater.inflate(R.layout.users_fragment, null, false);
		// Must run before initViews, because the adapters are built with isSelectModeOn.
		initData();
		initViews(usersView);
		showTeam(true);
		// Shows users already held in the static list before the server reply arrives.
		fillUserListViewWithUserData();
		// isRefresh false here, so doWork gets true as its flag; the swipe path passes false
		// instead.
		requestUserList(false);
		trackScreen();
		return usersView;
	}

	private void initData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			isSelectModeOn = arguments.getBoolean(INTENT_KEY_IS_SELECT_MODE_ON, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops a pending debounced search so it does not fire while the fragment is paused.
		cancelSearchTimer();
	}

	@Override
	public void onOkResponseResult(ServerResponse response) {
		switch (response.getWorkID()) {
		case Work.WORK_GET_USER_LIST:
			// Only the list reply ends the spinner here; remove and move replies lead to a fresh
			// list request, whose reply ends it.
			resetSwipeRefreshLayout();
			populateUserListWithReceivedData(response);
			setRemainingSubusersTextView();
			break;

		case Work.WORK_REMOVE_USER:
		case Work.WORK_MOVE_SUB_USER:
			// The whole list is reloaded rather than patched, so rows and the hierarchy map match
			// the server after a remove or move.
			requestUserList(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful add or edit results show a toast and reload; a cancelled screen changes
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_SUB_USER:
				showToastMessage(R.string.user_added_successfully);
				requestUserList(false);
				break;
			case REQUEST_CODE_EDIT_SUB_USER:
				showToastMessage(R.string.user_modified_successfully);
				requestUserList(false);
				break;
            default:
                break;
			}
		}

		// Checked whatever the resultCode, so returning from purchases always re-evaluates whether
		// the team may be shown.
		if (requestCode == Constants.REQUEST_PURCHASE) {

			if (AccountUtils.isUserAllowedToAddTeamMembers()) {
				showTeam(true);
				requestUserList(false);
			} else {
				showTeam(false);
			}
		}
	}

	private void resetSwipeRefreshLayout() {
		isUserListRefreshing = false;
		swipeRefreshLayout.setRefreshing(false);
	}

	private void populateUserListWithReceivedData(ServerResponse response) {
		// Cleared and refilled in place because usersAdapter was built around this same list
		// object. Replacing the reference would leave the adapter showing the old data.
		// Under the list's lock, so a running search never walks a half-filled list.
		synchronized (userList) {
			userList.clear();

			GetUsersResponseData getUsersResponseData = (GetUsersResponseData) response.getData();
			userList.addAll(getUsersResponseData.getUserList());
		}
		fillUserListViewWithUserData();
	}

	private void fillUserListViewWithUserData() {
		if (userList != null) {
			// The map is rebuilt before the adapter is notified, so a drop made right after an
			// update checks against the new owners.
			setUserHierarchyMap();
			usersAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Example: A with no owner, B owned by A and C owned by B give the map {A: null, B: A, C: B}.
	 */
	private void setUserHierarchyMap() {
		if (userHierarchyMap == null) {
			userHierarchyMap = new HashMap<>();
		}

		userHierarchyMap.clear();

		if (userList == null || userList.isEmpty()) {
			return;
		}

		for (User user : userList) {
			userHierarchyMap.put(user.getMemberId(), user.getOwnerMemberId());
		}
	}

	/**
	 * Walks up the owner chain from subUserMemberId until it meets superUserMemberId or a member
	 * with no owner. With the map {A: null, B: A, C: B}, (C, A) finds parent B, recurses with (B,
	 * A), finds parent A and returns true; (A, C) finds a null parent and returns false. A null
	 * superUserMemberId returns false.
	 */
	private boolean isUserSubuser(String subUserMemberId, String superUserMemberId) {
		boolean isSubuser = false;

		if (superUserMemberId != null) {
			String subUserParentMemberId = userHierarchyMap.get(subUserMemberId);

			if (subUserParentMemberId != null) {
				isSubuser = subUserParentMemberId.equals(superUserMemberId) || isUserSubuser(subUserParentMemberId, superUserMemberId);
			}
		}

		return isSubuser;
	}

	@Override
	public void onErrorResponseResult(AbstractServerResponse response) {
		super.onErrorResponseResult(response);
		// Error and no-internet replies end the spinner and allow another pull but leave the
		// current list as it is.
		resetSwipeRefreshLayout();
	}

	@Override
	public void onNoInetResponseResult(AbstractServerResponse response) {
		super.onNoInetResponseResult(response);
		resetSwipeRefreshLayout();
	}

	@Override
	public void initViews(View view) {
		// The fourth argument is false for the main list and true for the search results; both
		// share the select-mode flag.
		usersAdapter = new UsersAdapter(mParentActivity, userList, this, false, isSelectModeOn);
		searchResultUsersAdapter = new UsersAdapter(mParentActivity, searchResultUserList, this, true, isSelectModeOn);

		multiUserPlanWarningTextView = (TextView) view.findViewById(R.id.multi_user_plan_warning_text_view);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		remainingSubusersTextView = (TextView) view.findViewById(R.id.remaining_subusers_text_view);
		remainingSubusersRelativeLayout = (RelativeLayout) view.findViewById(R.id.remaining_subusers_info_layout);
		searchView = (SearchView) view.findViewById(R.id.team_search_view);

		initializeUserListView(view);
		initializeSearchResultListView(view);

		setSwipeRefreshLayoutListener();
		setMultiUserWarningClickListener();
		setSearchViewListener();
		// The remaining-subusers area is hidden in select mode.
		setRemainingSubusersWarningVisibility(isSelectModeOn ? false : true);
	}

	private void setRemainingSubusersWarningVisibility(boolean isVisible) {
		remainingSubusersRelativeLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void initializeUserListView(View view) {
		userListView = (DragDropListView) view.findViewById(R.id.user_list_view);
		// The animation adapter wraps usersAdapter, so notifyDataSetChanged on usersAdapter
		// reaches the list through it.
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(usersAdapter);
		animationAdapter.setAbsListView(userListView);
		userListView.setAdapter(animationAdapter);

		userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemLongClick(position, false);
				// Returning true consumes the long press, so the click listener does not also fire
				// for it.
				return true;
			}
		});

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User selectedUser = userList.get(position);
				handleItemClick(selectedUser);
			}
		});

		// drag disables swipe refresh and drop enables it again, so dragging a row is not taken as
		// a pull-to-refresh.
		userListView.setDropListener(onDrop);
		userListView.setDragListener(onDrag);
	}

	private void handleItemLongClick(int position, boolean isSearchListItemClicked) {
		if (!isSelectModeOn) {
			selectedUserItemIndex = position;
			openUserOperationsContextMenu(isSearchListItemClicked);
		}
	}

	private void initializeSearchResultListView(View view) {
		searchResultUserListView = (ListView) view.findViewById(R.id.user_search_result_list_view);
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(searchResultUsersAdapter);
		animationAdapter.setAbsListView(searchResultUserListView);
		searchResultUserListView.setAdapter(animationAdapter);

		searchResultUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User selectedUser = searchResultUserList.get(position);
				handleItemClick(selectedUser);
			}
		});

		searchResultUserListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemLongClick(position, true);
				return true;
			}
		});
	}

	/**
	 * Registers before every request so the reply is delivered to this fragment; the doWork flag
	 * is the inverse of isRefresh.
	 */
	private void requestUserList(boolean isRefresh) {
		mParentActivity.registerFragmentObserver(this);
		mParentActivity.doWork(Work.WORK_GET_USER_LIST, !isRefresh);
	}

	private void setSwipeRefreshLayoutListener() {
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull while a request is still running only logs.
				if (!isUserListRefreshing) {
					isUserListRefreshing = true;
					Log.d(TAG, "User list refresh - start refreshing ...");
					requestUserList(true);
				} else {
					Log.d(TAG, "User list refresh - another refresh in progress ...");
				}
			}
		});

		swipeRefreshLayout.setColorScheme(R.color.blue_dark2, R.color.gray_10, R.color.blue_dark2, R.color.gray_20);
	}

	/**
	 * The item order for each role fixes what "which" means in the click handler: owners get add,
	 * modify and then call; drivers modify, remove and then call; everyone else add, modify,
	 * remove and then call. Owners get no remove item, and the call item exists only when the user
	 * has a phone number.
	 */
	private void openUserOperationsContextMenu(boolean isSearchListItemClicked) {
		final User selectedUser;

		if (isSearchListItemClicked) {
			// A long press on the search list indexes the search results, not userList.
			selectedUser = searchResultUserList.get(selectedUserItemIndex);
		} else {
			selectedUser = userList.get(selectedUserItemIndex);
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.ksTtlChooseAction));

		CharSequence[] driverMenuItems = new CharSequence[] { getString(R.string.modify_user), getString(R.string.remove) };
		CharSequence[] nonDriverMenuItems = new CharSequence[] { getString(R.string.add_sub_user), getString(R.string.modify_user), getString(R.string.remove) };
		CharSequence[] accountOwnerMenuItems = new CharSequence[] { getString(R.string.add_sub_user), getString(R.string.modify_user) };
		// Left empty without a phone number; it is only placed in the "with phone number" arrays,
		// which are chosen only when hasPhoneNumber is true.
		final CharSequence callText = selectedUser.hasPhoneNumber() ? getString(R.string.call_user, selectedUser.getFirstName()) : "";

		CharSequence[] driverMenuItemsWithPhoneNumber = new CharSequence[] { getString(R.string.modify_user), getString(R.string.remove), callText };
		CharSequence[] nonDriverMenuItemsWithPhoneNumber = new CharSequence[] { getString(R.string.add_sub_user), getString(R.string.modify_user), getString(R.string.remove), callText };
		CharSequence[] accountOwnerMenuItemsWithPhoneNumber = new CharSequence[] { getString(R.string.add_sub_user), getString(R.string.modify_user), callText };

		CharSequence[] menuItems;

		if (selectedUser.isAccountOwner()) {
			menuItems = selectedUser.hasPhoneNumber() ? accountOwnerMenuItemsWithPhoneNumber : accountOwnerMenuItems;
		} else {
			if (selectedUser.isDriver()) {
				menuItems = selectedUser.hasPhoneNumber() ? driverMenuItemsWithPhoneNumber : driverMenuItems;
			} else {
				menuItems = selectedUser.hasPhoneNumber() ? nonDriverMenuItemsWithPhoneNumber : nonDriverMenuItems;
			}
		}

		final User user = selectedUser;
		dialog.setItems(menuItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (user.isAccountOwner()) {
					// Owner menu: 0 add, 1 modify, 2 call.
					switch (which) {

					case 0:
						openAddSubUserActivity(user, false);
						break;

					case 1:
						openAddSubUserActivity(user, true);
						break;

					case 2:
						onCallUserClicked(user);
						break;
                        default:
                            break;

					}
				} else {
					if (user.isDriver()) {
						// Driver menu: 0 modify, 1 remove, 2 call.
						switch (which) {

						case 0:
							openAddSubUserActivity(user, true);
							break;

						case 1:
							showRemoveUserWarning(user);
							break;

						case 2:
							onCallUserClicked(user);
							break;
                            default:
                                break;

						}
					} else {
						// Other users: 0 add, 1 modify, 2 remove, 3 call.
						switch (which) {

						case 0:
							openAddSubUserActivity(user, false);
							break;

						case 1:
							openAddSubUserActivity(user, true);
							break;

						case 2:
							showRemoveUserWarning(user);
							break;

						case 3:
							onCallUserClicked(user);
							break;
                            default:
                                break;

						}
					}
				}

			}
		});
		dialog.show();
	}

	private void openAddSubUserActivity(User user, boolean isEditMode) {
		startAddUserActivity(user, isEditMode);
	}

	private void startAddUserActivity(User user, boolean isEditMode) {
		// isEditMode chooses both the activity class and the request code, so onActivityResult
		// shows the matching toast.
		Intent intent = new Intent(mParentActivity, isEditMode ? EditUserActivity.class : AddUserActivity.class);
		intent.putExtra("INTENT_KEY_USER", user);
		startActivityForResult(intent, isEditMode ? REQUEST_CODE_EDIT_SUB_USER : REQUEST_CODE_ADD_SUB_USER);
	}

	private void showRemoveUserWarning(final User selectedUser) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mParentActivity);
		alertBuilder.setTitle(R.string.warning);
		alertBuilder.setMessage(getString(R.string.remove_sub_user_warning, selectedUser.getFullName()));
		// Only Yes sends the remove request; No or cancelling the dialog closes it without action.
		alertBuilder.setPositiveButton(R.string.ksBtnYes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendDeleteUserRequest(selectedUser);
			}
		});

		alertBuilder.setNegativeButton(R.string.ksBtnNo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do - User clicked NO
			}
		});

		alertBuilder.setCancelable(true);
		alertBuilder.show();
	}

	private void sendDeleteUserRequest(final User userToBeDeleted) {
		RemoveUserRequestData removeUserRequestData = new RemoveUserRequestData();
		removeUserRequestData.setMemberId(String.valueOf(userToBeDeleted.getMemberId()));
		mParentActivity.registerFragmentObserver(this);
		// The reply comes back as WORK_REMOVE_USER, which triggers a full list reload.
		mParentActivity.doWork(Work.WORK_REMOVE_USER, removeUserRequestData, true);
	}

	private void moveSubUserUnderAnotherUser(User subUserToMove, User newSuperUser) {
		MoveUserRequestData moveUserRequestData = new MoveUserRequestData();
		// newSuperUser becomes the owner of subUserToMove; the WORK_MOVE_SUB_USER reply reloads
		// the list.
		moveUserRequestData.setOwnerMemberId(newSuperUser.getMemberId());
		moveUserRequestData.setMemberId(subUserToMove.getMemberId());
		mParentActivity.registerFragmentObserver(this);
		mParentActivity.doWork(Work.WORK_MOVE_SUB_USER, moveUserRequestData, true);
	}

	private void setMultiUserWarningClickListener() {
		multiUserPlanWarningTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the host to be a MainTabActivity; it switches the host to the
				// purchases tab.
				openPurchaseActivity();
			}
		});
	}

	private void setSearchViewListener() {
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.v(TAG, "Query text submit: " + query);
				handleSearch(query);
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.v(TAG, "Query text changed to: " + newText);
				handleSearch(newText);
				return false;
			}

			private void handleSearch(String searchKey) {
				lastSearchKey = searchKey;
				// A non-empty query hides the sub-user warning, swaps in the search list and
				// restarts the debounce. An empty query returns to the full list at once without
				// searching, and the old results stay in searchResultUserList, hidden.
				if (!TextUtils.isEmpty(searchKey)) {
					setRemainingSubusersWarningVisibility(false);
					setSearchListVisibility(true);
					startNewSearchTimer();
				} else {
					usersAdapter.notifyDataSetChanged();
					setSearchListVisibility(false);
					setRemainingSubusersWarningVisibility(true);
				}
			}
		});
	}

	private void searchUser() {
		{
			(new AsyncTask<Void, Void, List<User>>() {
				@Override
				protected List<User> doInBackground(Void... params) {
					// A new list each run, so the background step never touches
					// searchResultUserList; only onPostExecute does, on the main thread.
					List<User> matchingUserList = new ArrayList<>();
					if (userList != null && !userList.isEmpty()) {
						// The main thread clears and refills this list under the same lock.
						synchronized (userList) {
							for (User user : userList) {
								// An empty key matches nothing; matching itself is User.contains.
								if (!TextUtils.isEmpty(lastSearchKey) && user.contains(lastSearchKey)) {
									matchingUserList.add(user);
								}
							}
						}
					}
					return matchingUserList;
				}

				@Override
				protected void onPostExecute(List<User> matchingUserList) {
					// Refilled in place because searchResultUsersAdapter holds this same list
					// object.
					searchResultUserList.clear();
					searchResultUserList.addAll(matchingUserList);
					searchResultUsersAdapter.notifyDataSetChanged();
				}
			}).execute();
		}
	}

	/**
	 * Exactly one of the two lists is visible at a time.
	 */
	private void setSearchListVisibility(boolean isVisible) {
		searchResultUserListView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		userListView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}

	private void openPurchaseActivity() {
		((MainTabActivity) mParentActivity).selectItem(RMConstants.TAB_TYPE_PURCHASES);
	}

	private void showTeam(boolean show) {
		// true hides the upgrade warning and shows the team list, false the reverse; INVISIBLE
		// keeps each view's layout space.
		multiUserPlanWarningTextView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		swipeRefreshLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	private void callUser(User userToBeCalled) {
		// ACTION_CALL places the call directly and needs CALL_PHONE, which onCallUserClicked and
		// onRequestPermissionsResult check before calling here.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + userToBeCalled.getPhoneNumber()));
		startActivity(callIntent);
	}

	/**
	 * Returns true only when CALL_PHONE is already granted. When it is not and requestPermission
	 * is true it also starts the system request, whose answer arrives in
	 * onRequestPermissionsResult.
	 */
	private boolean checkPhoneCallPermission(boolean requestPermission) {
		boolean isPhoneCallPermitted = true;
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			if (requestPermission) {
				requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, REQUEST_CODE_PHONE_CALL_PERMISSION);
			}
			isPhoneCallPermitted = false;
		}
		return isPhoneCallPermitted;
	}

	private void cancelSearchTimer() {
		if (searchTimer != null) {
			Log.d(TAG, "Cancel search timer");
			// cancel stops the timer and purge drops its cancelled tasks; the stopped Timer cannot
			// be reused, so startNewSearchTimer creates a new one.
			searchTimer.cancel();
			searchTimer.purge();
		}
	}

	private void startNewSearchTimer() {
		cancelSearchTimer();
		Log.d(TAG, "Start search timer");
		searchTimer = new Timer();
		// The task runs on the Timer's own thread once the delay passes with no newer keystroke.
		searchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "Start loading users from timer (query = " + lastSearchKey + ") ...");
				searchUser();
			}
		}, MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS);
	}

	private DragDropListView.DragListener onDrag = new DragDropListView.DragListener() {

		@Override
		public void drag(int from, int to) {
			Log.d(TAG, "Dragging from " + from + " to " + to);
			swipeRefreshLayout.setEnabled(false);
		}
	};

	private DragDropListView.DropListener onDrop = new DragDropListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			Log.d(TAG, "Dropping from " + from + " to " + to);
			swipeRefreshLayout.setEnabled(true);

			// from and to are positions in userList; a drop on the same row does nothing.
			if (from != to) {
				User subUserToMove = userList.get(from);
				User newSuperUser = userList.get(to);

				// Refuses to make a user the owner of one of their own descendants, which would
				// form a loop. If A owns B, dragging A onto B checks isUserSubuser(B, A), which is
				// true, so a toast shows and no request is sent.
				if (isUserSubuser(newSuperUser.getMemberId(), subUserToMove.getMemberId())) {
					Toast.makeText(UsersFragment.this.getContext(), R.string.you_cannot_move_superuser_below_subuser_warning, Toast.LENGTH_LONG).show();
				} else {
					moveSubUserUnderAnotherUser(subUserToMove, newSuperUser);
				}
			}
		}
	};

	/**
	 * Row callbacks from the adapters lead to the same actions as the long-press menu.
	 */
	@Override
	public void onAddUserClicked(User selectedUser) {
		openAddSubUserActivity(selectedUser, false);
	}

	@Override
	public void onModifyUserClicked(User selectedUser) {
		openAddSubUserActivity(selectedUser, true);
	}

	@Override
	public void onRemoveUserClicked(User selectedUser) {
		showRemoveUserWarning(selectedUser);
	}

	@Override
	public void onCallUserClicked(User selectedUser) {
		// Stored before the check so onRequestPermissionsResult can place the call once permission
		// is granted.
		userToBeCalled = selectedUser;
		if (checkPhoneCallPermission(true)) {
			callUser(selectedUser);
		}
	}

	private void setRemainingSubusersTextView() {
		// Hides the remaining-subusers area after each list load.
		remainingSubusersRelativeLayout.setVisibility(View.GONE);
	}

	/**
	 * Counts every user but one as a sub-user. With 5 users: 4 sub-users, 6 - 4 = 2, the plural
	 * text with 2. With 7 users: 0 left, the no-more text with 6. With 9 users: -2, the over-limit
	 * text.
	 */
	private String getRemainingSubusersWarningText() {
		String warningText;
		int currentNumberOfSubusers = userList.size() - 1;
		int remainingSubusers = MAX_SUBUSERS_FOR_TEAM_PLAN - currentNumberOfSubusers;

		if (remainingSubusers < 0) {
			warningText = getString(R.string.more_subusers_used_than_permitted);
		} else {
			switch (remainingSubusers) {
			case 0:
				warningText = getString(R.string.no_more_subusers_left_warning, MAX_SUBUSERS_FOR_TEAM_PLAN);
				break;

			case 1:
				warningText = getString(R.string.one_remaining_subuser_warning);
				break;

			default:
				warningText = getString(R.string.multiple_remaining_subusers_warning, remainingSubusers);
			}
		}

		return warningText;
	}

	private void handleItemClick(User selectedUser) {
		// In select mode the chosen user goes back as a result extra and the host activity closes;
		// otherwise openUserMapActivity is called with it.
		if (isSelectModeOn) {
			FragmentActivity parentActivity = getActivity();
			Intent selectUserIntent = new Intent();
			selectUserIntent.putExtra(INTENT_KEY_SELECTED_USER, selectedUser);
			parentActivity.setResult(Activity.RESULT_OK, selectUserIntent);
			parentActivity.finish();
		} else {
			openUserMapActivity(selectedUser);
		}
	}

	/**
	 * Static, so it can be called without an instance; it takes the same lock as the refill and
	 * the background search.
	 */
	public static void clearUserData() {
		if (userList != null) {
			synchronized (userList) {
				userList.clear();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Re-reads the real permission state without asking again, instead of using grantResults,
		// and calls the remembered user only if it is now granted.
		if (checkPhoneCallPermission(false) && userToBeCalled != null) {
			callUser(userToBeCalled);
		}
	}
}
