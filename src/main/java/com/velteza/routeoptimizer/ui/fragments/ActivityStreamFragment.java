/*
 * Shows the current route's activity stream as a paged, searchable list and lets the user post a
 * text message to it. Requests go through the parent activity's doWork with a page size and an
 * offset. An OK stream response is handed to ArrangeActivityStreamTask, while error and
 * no-internet responses clear the loading flags. The flag isActivityFeedLoadingFromTheServer gates
 * requestNextPage, the only place a request starts, so pull-to-refresh, scroll paging, search
 * typing and the new-message broadcast are dropped while a load runs. Receivers live from onResume
 * to onPause, and onPause also cancels the search timer and clears the flags.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.ActivityStreamAdapter;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.constants.RMConstants;
import com.velteza.routeoptimizer.data.ActivityStreamItem;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.ActivityStreamRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.AddCustomActivityRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.AbstractResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.ActivityStreamResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.activityfeed.SendCustomActivityService;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.AppGeneralDataUtil;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityStreamFragment extends MainFragment
{
    private static final String TAG = ActivityStreamFragment.class.getSimpleName();

    /**
     * Number of items asked for per request; it is sent together with currentPageOffset.
     */
    private static final int PAGE_SIZE = 10;
    private static final float SPEED_THRESHOLD_FOR_TYPINGIN_KMPH = 4.828032F; // 3 mph

    /**
     * Broadcast action that, while the fragment is resumed, reloads the stream from offset 0
     * through updateActivityStreamReceiver.
     */
    public static final String ACTION_NEW_MESSAGE_RECEIVED = "ACTION_NEW_MESSAGE_RECEIVED";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout addCustomActivityRelativeLayout;
    private ListView activityStreamListView;
    ActivityStreamAdapter activityStreamAdapter;
    private ImageView addCustomActivityImageView;
    private EditText customActivityEditText;
    private TextView customActivityTimeTextView;
    private AlertDialog dontTypeWarningAlertDialog;
    private ProgressBar paginationProgressBar;
    private SearchView searchView;
    private MainTabActivity mainTabParentActivity;

    /**
     * Offset sent with the next request. Refresh and every search-text change set it back to 0, so
     * those requests start from the first page.
     */
    int currentPageOffset = 0;
    /**
     * Starts true and is checked by the scroll listener before paging, so paging stays possible
     * until this is set false.
     */
    boolean hasMoreItemsToLoad = true;
    /**
     * First visible index seen by the previous onScroll call. Comparing against it tells a
     * downward scroll from an upward one or a layout pass.
     */
    private int firstVisibleSyncItemBeforeScroll;
    private boolean isPaginationInProgress;
    private boolean isActivityStreamRefreshing;
    private boolean isActivityFeedLoadingFromTheServer;
    private String lastSearchKey;
    /**
     * Starts at 0, so the first keystroke sees a huge elapsed time and its request is sent at once
     * rather than on the timer.
     */
    private long lastTypedSearchCharacterTime;
    private static final int MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS = 700; // ms
    /**
     * Replaced by a new Timer on every start, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer searchTimer = new Timer();

    /**
     * Static, so the items outlive this fragment instance and every instance shares them. The
     * adapter is built on this same list, and the click listener indexes into it.
     */
    static List<ActivityStreamItem> activityStreamList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are set up before the first request, because the response callbacks call
        // resetLoadingIndicatorFlags, which touches swipeRefreshLayout and the progress bar.
        View view = inflater.inflate(R.layout.activity_stream_fragment, container, false);

        initViews(view);
        requestNextPage();

        trackScreen();

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A new attach clears the loading flag, so a load left flagged under an earlier activity
        // does not block requests from this one.
        isActivityFeedLoadingFromTheServer = false;
        // The cast throws ClassCastException if the fragment is attached to any other Activity
        // type.
        mainTabParentActivity = (MainTabActivity) activity;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        registerReceivers();
    }


    @Override
    public void onPause()
    {
        super.onPause();

        unregisterReceivers();
        cancelSearchTimer();
        // Clearing the flags here keeps an answer lost during the pause from leaving the guards
        // set, which would block every later request after resume.
        resetLoadingIndicatorFlags();

        mParentActivity.hideKeyboard();
    }

    @Override
    public void onOkResponseResult(ServerResponse response)
    {
        AbstractResponseData responseData = response.getData();

        switch (response.getWorkID())
        {
            // Only the stream work ID is handled; OK responses for other work are ignored here.
            case Work.WORK_GET_ACTIVITY_STREAM:
                if (responseData != null && responseData instanceof ActivityStreamResponseData)
                {
                    handleActivityStreamResponse(responseData);
                }
                break;
        }
    }

    private void handleActivityStreamResponse(AbstractResponseData responseData)
    {
        // The task gets this fragment and the raw response data, so arranging the list and
        // updating the views are left to it.
        new ArrangeActivityStreamTask(this, responseData).execute();
    }


    @Override
    public void onErrorResponseResult(AbstractServerResponse abstractServerResponse)
    {
        super.onErrorResponseResult(abstractServerResponse);

        resetLoadingIndicatorFlags();
    }

    @Override
    public void onNoInetResponseResult(AbstractServerResponse response)
    {
        super.onNoInetResponseResult(response);

        resetLoadingIndicatorFlags();
    }

    /**
     * Package-private and final, so code outside this class in the package can end a load. It
     * stops the swipe spinner and hides the pagination bar along with the flags.
     */
    final void resetLoadingIndicatorFlags()
    {
        swipeRefreshLayout.setRefreshing(false);

        isActivityStreamRefreshing = false;
        isPaginationInProgress = false;
        setPaginationProgressBarVisibility(false);
        isActivityFeedLoadingFromTheServer = false;
    }

    @Override
    public void initViews(View view)
    {
        addCustomActivityRelativeLayout = (RelativeLayout) view.findViewById(R.id.activity_stream_add_custom_activity_relative_layout);
        customActivityEditText = (EditText) view.findViewById(R.id.activity_stream_custom_activity_edit_text);
        customActivityTimeTextView = (TextView) view.findViewById(R.id.activity_stream_custom_activity_time_text_view);
        addCustomActivityImageView = (ImageView) view.findViewById(R.id.activity_stream_add_custom_activity_image_view);
        activityStreamListView = (ListView) view.findViewById(R.id.activity_stream_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_stream_swipe_refresh_layout);
        paginationProgressBar = (ProgressBar) view.findViewById(R.id.activity_stream_pagination_progress_bar);
        searchView = (SearchView) view.findViewById(R.id.activity_stream_search_view);

        TextView emptyTextView = (TextView) view.findViewById(R.id.activity_stream_empty_text_view);
        emptyTextView.setText(getString(R.string.draft_route_no_activity_warning));

        // The adapter wraps the shared static list itself, so changes to activityStreamList show
        // up once the adapter is notified.
        activityStreamAdapter = new ActivityStreamAdapter(getContext(), activityStreamList);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(activityStreamAdapter);
        // The alpha animation adapter is bound to the list view before it is set as the list's
        // adapter.
        animationAdapter.setAbsListView(activityStreamListView);
        activityStreamListView.setAdapter(animationAdapter);
        // The empty text view appears whenever the adapter reports no items.
        activityStreamListView.setEmptyView(emptyTextView);

        setAddCustomActivityImageViewClickListener();
        setAddCustomActivityHeaderClickListener();
        setItemClickListener();
        setSwipeRefreshLayout();
        setListViewScrollListener();
        setSearchView();
        updateCustomActivityTimeTextView();
        setAddCustomActivityViewVisibility();
        setCustomActivityEditTextChangeListener();
    }


    private void setItemClickListener()
    {
        activityStreamListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list view position is used directly as the index, which works because this
                // code adds no header views to the list.
                ActivityStreamItem activityStreamItem = activityStreamList.get(position);
                handleActivityStreamItemClick(activityStreamItem);
            }
        });
    }


    private void requestNextPage()
    {
        // While a load is in flight the call does nothing. Callers that set their own flags first,
        // such as the scroll listener, are still dropped in that case.
        if (!isActivityFeedLoadingFromTheServer)
        {
            isActivityFeedLoadingFromTheServer = true;

            String routeId = DataProvider.getInstance().getCurrentRoute().getRouteId();

            ActivityStreamRequestData activityStreamRequestData =
                    new ActivityStreamRequestData(routeId, PAGE_SIZE, currentPageOffset, lastSearchKey);

            mParentActivity.registerFragmentObserver(this);

            // First load means no paging under way, no items yet and no search key. An empty
            // search with items already loaded is not a first load.
            boolean isFirstLoad = !isPaginationInProgress && activityStreamList.isEmpty() && TextUtils.isEmpty(lastSearchKey);
            // Uses the same work ID that onOkResponseResult switches on, so this request's answer
            // reaches handleActivityStreamResponse.
            mParentActivity.doWork(Work.WORK_GET_ACTIVITY_STREAM, activityStreamRequestData, isFirstLoad);
        }
    }


    private void setPaginationProgressBarVisibility(boolean isVisible)
    {
        paginationProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    private void setSwipeRefreshLayout()
    {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Only when nothing is loading and no other refresh is marked does a pull start a
                // new load from offset 0.
                if (!isActivityFeedLoadingFromTheServer)
                {
                    if (!isActivityStreamRefreshing)
                    {
                        isActivityStreamRefreshing = true;
                        Log.i(TAG, "Activity stream refresh - start refreshing ...");
                        refreshActivityStream();
                    } else
                        Log.i(TAG, "Activity stream refresh - another refresh in progress ...");
                }
            }
        });

        swipeRefreshLayout.setColorScheme(R.color.blue_dark2, R.color.gray_10, R.color.blue_dark2, R.color.gray_20);
    }

    private void refreshActivityStream()
    {
        // Setting the offset back to 0 makes the next request fetch the first page, with the
        // current search key if one is set.
        currentPageOffset = 0;
        requestNextPage();
    }


    private void setListViewScrollListener()
    {
        activityStreamListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Paging is considered only when the list has items and they do not all fit on
                // screen.
                if ((totalItemCount > 0) && (visibleItemCount < totalItemCount))
                {
                    int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;

                    // Pages only on a real downward scroll that reaches the end. Example: total
                    // 20, first visible 14, 6 visible gives last index 20 == total, and a rise
                    // from 13 to 14 counts as downward.
                    if (!isPaginationInProgress &&
                            (firstVisibleSyncItemBeforeScroll < firstVisibleItem) &&
                            (lastVisibleItemIndex == totalItemCount) &&
                            hasMoreItemsToLoad)
                    {
                        isPaginationInProgress = true;
                        setPaginationProgressBarVisibility(true);
                        requestNextPage();
                    }
                }

                // Updated on every callback, including ones that start no page, so the next
                // comparison is against the latest position.
                firstVisibleSyncItemBeforeScroll = firstVisibleItem;
            }
        });
    }


    private void setSearchView()
    {
        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                Log.d(TAG, "Query text changed to: " + newText);
                currentPageOffset = 0;

                // Clearing a search that was already empty requests the unfiltered stream at once,
                // with no timer.
                if (TextUtils.isEmpty(lastSearchKey) && newText.isEmpty())
                {
                    lastSearchKey = "";
                    requestNextPage();
                    return true;
                }

                lastSearchKey = newText;

                long elapsedTimeSinceLastTypedCharacter = System.currentTimeMillis() - lastTypedSearchCharacterTime;
                lastTypedSearchCharacterTime = System.currentTimeMillis();
                Log.d(TAG, "New search key = " + newText + "; Time elapsed since last typed character " + elapsedTimeSinceLastTypedCharacter);

                // Keystrokes closer than 700 ms apart restart the timer, so one request fires 700
                // ms after the last quick key. A slower key sends its request at once. Example:
                // 'a' after a pause requests now, and 'b' 300 ms later waits 700 ms.
                if (elapsedTimeSinceLastTypedCharacter < MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS)
                    startSearchTimer();
                else
                {
                    // start request immediately
                    cancelSearchTimer();
                    MyLog.info(TAG, "Start loading activity stream (query = " + lastSearchKey + ") ...");
                    requestNextPage();
                }

                return true;
            }

        });
    }

    private void startSearchTimer()
    {
        // Any pending search is dropped before scheduling, so only the latest text triggers a
        // request.
        cancelSearchTimer();

        Log.d(TAG, "Start search timer");
        searchTimer = new Timer();
        // The TimerTask runs on the Timer's own background thread.
        searchTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                MyLog.info(TAG, "Start loading activity stream from timer (query = " + lastSearchKey + ") ...");
                // The request goes out on the main thread, as the other requests do. While a load
                // runs the search waits another round; the load moves the page offset, so the
                // search then starts again from the first page.
                searchView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If a load is still running, the timer is armed again for another 700 ms
                        // instead of dropping the search.
                        if (isActivityFeedLoadingFromTheServer)
                            startSearchTimer();
                        else
                            refreshActivityStream();
                    }
                });
            }
        }, MAX_TIME_ELAPSED_BETWEEN_SEARCH_KEY_CHARACTERS);
    }

    private void cancelSearchTimer()
    {
        if (searchTimer != null)
        {
            Log.d(TAG, "Cancel search timer");
            // cancel stops the timer and its scheduled task, and purge drops cancelled tasks from
            // its queue.
            searchTimer.cancel();
            searchTimer.purge();
        }
    }


    private void handleActivityStreamItemClick(ActivityStreamItem activityStreamItem)
    {
        // User messages do nothing on click. For other items, a non-empty destination ID opens
        // that stop on the map, and a null ID opens the destinations view. An empty but non-null
        // ID does nothing.
        if (!activityStreamItem.isUserMessage())
        {
            String routeDestinationId = activityStreamItem.getRouteDestinationId();

            if (!TextUtils.isEmpty(routeDestinationId))
                openAddressOfClickedActivity(activityStreamItem);
            else if (routeDestinationId == null)
                openDestinationsScreen();
        }
    }


    private void openAddressOfClickedActivity(final ActivityStreamItem activityStreamItem)
    {
        // Switches to the map tab first. The address lookup waits 1500 ms on a Handler bound to
        // the calling thread.
        mainTabParentActivity.selectItem(RMConstants.TAB_TYPE_MAP);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Address selectedAddress = null;
                int addressPositionInRoute = -1;
                Route currentRoute = DataProvider.getInstance().getCurrentRoute();
                List<Address> addresses = currentRoute.getAddresses();

                if (addresses != null && !addresses.isEmpty())
                {
                    for (int i = 0; i < addresses.size(); i++)
                    {
                        Address address = addresses.get(i);
                        // Matches by comparing the item's destination ID string with the address
                        // ID turned into a string. The first match wins.
                        if (activityStreamItem.getRouteDestinationId().equals(String.valueOf(address.getAddressID())))
                        {
                            addressPositionInRoute = i;
                            selectedAddress = address;
                            break;
                        }
                    }
                }

                // On a round trip the last stop maps to position 0. Example: 5 addresses with the
                // match at index 4 gives 0. With no match the position stays -1 and the selected
                // address stays null.
                if (addresses != null && (addressPositionInRoute == addresses.size() - 1) && AppGeneralDataUtil.getRoundtrip()) //take first
                    MapFragment.setCurrentAdressPosition(0);
                else
                    MapFragment.setCurrentAdressPosition(addressPositionInRoute);

                DataProvider.getInstance().setCurrentAddress(selectedAddress);

                // Broadcast sent through the parent activity once the position and current address
                // are set.
                mainTabParentActivity.sendBroadcast(new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.GO_TO_CURRENT_POSITIONS"));
            }
        }, 1500);
    }


    private void openDestinationsScreen()
    {
        // On tablets the map tab is selected in place of the destinations tab.
        if (AppUtils.isTablet(getActivity()))
            mainTabParentActivity.selectItem(RMConstants.TAB_TYPE_MAP);
        else
            mainTabParentActivity.selectItem(RMConstants.TAB_TYPE_DESTINATIONS);
    }


    private void registerReceivers()
    {
        registerUpdateActivityStreamReceiver();
        registerTimeChangeReceiver();
    }


    private void registerUpdateActivityStreamReceiver()
    {
        IntentFilter intentFilter = new IntentFilter(ACTION_NEW_MESSAGE_RECEIVED);
        getContext().registerReceiver(updateActivityStreamReceiver, intentFilter);
    }


    private void registerTimeChangeReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        // TIME_TICK comes once a minute and only to receivers registered in code, which keeps the
        // message time label current while resumed.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        getContext().registerReceiver(timeChangeReceiver, intentFilter);
    }


    private void unregisterReceivers()
    {
        // Both receivers are registered in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        getContext().unregisterReceiver(updateActivityStreamReceiver);
        getContext().unregisterReceiver(timeChangeReceiver);
    }


    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateCustomActivityTimeTextView();
        }
    };


    private void updateCustomActivityTimeTextView()
    {
        // Milliseconds are divided by 1000, so formatInfoDate receives seconds.
        String formattedActivityTime = Formatters.formatInfoDate(System.currentTimeMillis() / 1000);
        customActivityTimeTextView.setText(formattedActivityTime);
    }


    private final BroadcastReceiver updateActivityStreamReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshActivityStream();
        }
    };


    private void setAddCustomActivityImageViewClickListener()
    {
        addCustomActivityImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                addCustomActivity();
            }
        });
    }


    private void setAddCustomActivityHeaderClickListener()
    {
        addCustomActivityRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customActivityEditText.requestFocus();
                showKeyboardOnAddCustomActivityEditText();
            }
        });
    }


    private void addCustomActivity()
    {
        // An empty message only shows a toast. Otherwise AddCustomActivityTask is started with
        // this fragment.
        if (!TextUtils.isEmpty(customActivityEditText.getText().toString()))
            new AddCustomActivityTask(this).execute();
        else
            showEmptyActivityMessageWarning();
    }


    /**
     * Stores the typed message with the current route ID and a timestamp in seconds in the local
     * temp table, then returns it as a stream item.
     */
    final ActivityStreamItem saveCustomActivityInTempTable()
    {
        AddCustomActivityRequestData addCustomActivityRequestData = new AddCustomActivityRequestData();

        addCustomActivityRequestData.setUserMessage(customActivityEditText.getText().toString());
        addCustomActivityRequestData.setActivityType("user_message");
        addCustomActivityRequestData.setRouteId(DataProvider.getInstance().getCurrentRoute().getRouteId());
        addCustomActivityRequestData.setActivityTimestamp(Calendar.getInstance().getTimeInMillis() / 1000);

        DBAdapter.getInstance(getContext()).saveCustomActivityToTempTable(addCustomActivityRequestData);

        return addCustomActivityRequestData.toActivityStreamItem();
    }


    private void setAddCustomActivityViewVisibility()
    {
        // The add-message header is shown only when the current route is synced.
        addCustomActivityRelativeLayout.setVisibility(DataProvider.getInstance().isCurrentRouteSynced() ? View.VISIBLE : View.GONE);
    }


    final void clearMessageEditText()
    {
        // Setting the text fires the text watcher, so clearing the field also runs the speed
        // check.
        customActivityEditText.setText("");
    }

    final void startCustomActivitySenderService()
    {
        // Starts SendCustomActivityService with an explicit intent from the parent activity.
        Intent intentAlarm = new Intent(mParentActivity, SendCustomActivityService.class);
        mParentActivity.startService(intentAlarm);
    }


    private void showKeyboardOnAddCustomActivityEditText()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(customActivityEditText, InputMethodManager.SHOW_IMPLICIT);
    }


    private void setCustomActivityEditTextChangeListener()
    {
        customActivityEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The speed is read in km/h on every text change. Example: 5.0 km/h is above the
                // 4.828 threshold and shows the warning, while 4.0 km/h only logs.
                double currentSpeed = getCurrentSpeed();
                if (currentSpeed > SPEED_THRESHOLD_FOR_TYPINGIN_KMPH)
                {
                    showDontTypeWhenDrivingWarning();
                    Log.i(TAG, "Show \"DO NOT DRIVE\" warning dialog. Current speed is " + currentSpeed + " kmph.");
                }
                else
                {
                    Log.i(TAG, "No need for showing \"DO NOT DRIVE\" warning dialog. Current speed is " + currentSpeed + " kmph.");
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    private void showDontTypeWhenDrivingWarning()
    {
        // A new dialog is built only when none is showing, so fast typing does not stack dialogs.
        if (dontTypeWarningAlertDialog == null || !dontTypeWarningAlertDialog.isShowing())
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mParentActivity);
            alertDialogBuilder.setTitle(R.string.warning);
            alertDialogBuilder.setMessage(R.string.dont_type_when_driving);
            // The dialog cannot be cancelled with back or an outside tap; the OK button closes it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);
            dontTypeWarningAlertDialog = alertDialogBuilder.show();
        }
    }

    private double getCurrentSpeed()
    {
        // createInstance is called with the application before getInstance is read.
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());
        return VLLocationManager.getInstance().getLastComputedSpeed();
    }


    private void showEmptyActivityMessageWarning()
    {
        Toast.makeText(mParentActivity, R.string.complete_activity_message_field, Toast.LENGTH_LONG).show();
    }


    final void scrollToTop()
    {
        // Posting lets the scroll run after pending list layout, for example after new items are
        // added.
        activityStreamListView.post(new Runnable()
        {
            @Override
            public void run()
            {
                activityStreamListView.smoothScrollToPosition(0);
            }
        });
    }

}
