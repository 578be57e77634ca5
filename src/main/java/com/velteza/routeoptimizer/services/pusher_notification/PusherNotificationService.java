/*
 * Keeps one Pusher websocket connection to the user's update channel. It turns the server's route
 * events into local database changes, UI refresh broadcasts and status-bar notifications.
 * performAction calls connectToPusher, which builds the client once, subscribes, binds every event
 * name to onEvent and schedules connection attempts on a shared single-thread executor. onEvent
 * parses each payload and skips events whose socket id matches the one stored at subscription. For
 * most events it starts a WorkService request for the current route, throttled to one request per
 * two seconds, and onOkHandle saves route-by-id responses and posts a notification. The fields
 * info, event and problemID carry data from the latest event into those later steps.
 */
package com.velteza.routeoptimizer.services.pusher_notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.GetRouteByIdRequestPusherWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.AbstractService;
import com.velteza.routeoptimizer.services.pusher_notification.data.ActivityInsertResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.BasePusherData;
import com.velteza.routeoptimizer.services.pusher_notification.data.GeofenceEnteredResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.InsertDestinationResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.MarkDestinationDepartedResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.MarkDestinationVisitedResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.MoveDestinationResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.OwnerChangedResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.RouteOptimizedResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.RouteUpdateResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.RoutesDeleteResponse;
import com.velteza.routeoptimizer.services.pusher_notification.data.UpdateDestinationsResponse;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.NoteAddActivity;
import com.velteza.routeoptimizer.ui.fragments.DestinationsFragment;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.ServerUrlUtil;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as both the connection listener and the channel listener, so state changes and bound
 * events all arrive on this same instance.
 */
public class PusherNotificationService extends AbstractService implements ConnectionEventListener, ChannelEventListener {
    private static final String TAG = PusherNotificationService.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two current-route fetches in
     * requestRouteUpdateIfCurrent; a request inside the gap schedules one deferred fetch instead
     * of fetching at once.
     */
    private static final long MIN_TIME_BETWEEN_CURRENT_ROUTE_UPDATES = 2000;

    /**
     * App key passed to the Pusher constructor when ServerUrlUtil.isLiveServer is true.
     */
    private static final String PRODUCTION_ACCESS_TOKEN = "YOUR_PUSHER_PRODUCTION_APP_KEY";
    /**
     * App key used when ServerUrlUtil.isLiveServer is false.
     */
    private static final String BROONO_ACCESS_TOKEN = "YOUR_PUSHER_STAGING_APP_KEY";

    /**
     * Event names bound on the channel in connectToPusher and matched in onEvent; thirteen of them
     * also key a title in notificationTitles.
     */
    private static final String EVENT_MOVE_DESTINATION = "move-destination";
    private static final String EVENT_ROUTE_OPTIMIZED = "route-optimized";
    private static final String EVENT_ROUTE_OWNER_CHANGED = "route-owner-changed";
    private static final String EVENT_OPTIMIZED_ERROR = "route-optimized-error";
    private static final String EVENT_OPTIMIZED_FINAL_STATE = "optimization-final-state";
    private static final String EVENT_OPTIMIZED_TRACK_DEVICE = "track-device";
    private static final String EVENT_MARK_DESTINATION_AS_VISITED = "mark-destination-visited";
    private static final String EVENT_MARK_DESTINATION_AS_DEPARTED = "mark-destination-departed";
    private static final String EVENT_INSERT_DESTINATION = "insert-destination";
    private static final String EVENT_DELETE_DESTINATION = "delete-destination";
    private static final String EVENT_DELETE_ROUTE = "route-delete";
    private static final String EVENT_NOTE_INSERT = "note-insert";
    private static final String EVENT_ROUTE_UPDATE = "route-update";
    private static final String EVENT_DELETE_ROUTES = "routes-delete";
    private static final String EVENT_UPDATE_DESTINATIONS = "update-destinations";
    private static final String EVENT_GEOFENCE_ENTERED = "geofence-entered";
    private static final String EVENT_INSERT_ACTIVITY = "insert-activity";
    private static final String EVENT_RECOMPUTE_DIRECTIONS = "recomputed-directions";

    /**
     * Shared by route and route-list notifications, so each new one replaces the previous one in
     * the status bar rather than adding another.
     */
    private static final int NOTIFICATION_ID = 54353;

    /**
     * Id of the geofence notes notification and request code of its pending intent; public, so
     * other classes can refer to the same notification.
     */
    public static final int GEOFENCE_NOTIFICATION_ID = 54354;

    /**
     * Id of chat message notifications and request code of their pending intent.
     */
    private static final int USER_MESSAGE_NOTIFICATION_ID = 54355;

    private Pusher pusher;
    /**
     * Set by onDestroy. Pusher disconnects only a connected client, so a connection that comes up
     * later is closed then.
     */
    private volatile boolean destroyed;
    /**
     * Static, so it outlives this instance; connectToPusher reads it from account settings and
     * unSubscribe leaves the same channel by this name.
     */
    private static String publicChannelName;
    /**
     * Maps an event name to a notification title; filled in connectToPusher and read by
     * sendNotifNew using the name of the latest event.
     */
    private Map<String, String> notificationTitles = new HashMap<>();


    /**
     * Static single-thread executor that runs both delayed connection attempts and deferred route
     * fetches, so these tasks run one after another, never in parallel, and are shared by every
     * instance of the service.
     */
    private static final ScheduledExecutorService connectionAttemptsWorker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Number of scheduled connection attempts after which achieveExpectedConnectionState stops
     * scheduling more.
     */
    private static int MAX_RETRIES = 10;
    /**
     * Attempts scheduled since the connection was last found CONNECTED; its value is also the
     * delay in seconds for the next attempt.
     */
    private int failedConnectionAttempts = 0;
    /**
     * Last state reported by onConnectionStateChange; null until the first callback.
     */
    private ConnectionState currentConnectionState;

    /**
     * Text of the next notification, set by the event handlers and never cleared, so sendNotifNew
     * reuses it until another event replaces it.
     */
    private String info;
    /**
     * Name of the most recent event, set first thing in onEvent; it selects the notification
     * title.
     */
    private String event;
    /**
     * Optimization problem id from the latest route-optimized event; onOkHandle stamps it on each
     * fetched route.
     */
    private String problemID;

    /**
     * Wall-clock time in milliseconds of the last current-route fetch; it starts at 0.
     */
    private long lastCurrentRouteUpdateEventTime;
    /**
     * True while a deferred fetch is scheduled, so further requests inside the gap add no second
     * task; volatile because the executor thread clears it.
     */
    private volatile boolean currentRouteUpdatePending;

    /**
     * Assigned in performAction before connectToPusher runs; sendNotifNew calls notify on it.
     */
    NotificationManager nm;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers onWorkDoneReceiver with the local broadcast manager for the actions of both
        // pusher work types, the same two actions onOkHandle tells apart.
        LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver, new IntentFilter(Work.workActionMap.get(Integer.valueOf(Work.WORK_GET_ROUTE_BY_ID_PUSHER))));
        LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver, new IntentFilter(Work.workActionMap.get(Integer.valueOf(Work.WORK_GET_MY_ROUTES_PUSHER))));
    }

    @Override
    protected void performAction() {
        // currentConnectionState is null before the first state callback, so the first call always
        // takes the else branch and sets nm.
        if(currentConnectionState != null && ConnectionState.CONNECTED.equals(currentConnectionState)) {
            Log.d(TAG, "No need to connect to pusher, because it is connected.");
        } else {
            // Fetched before connecting, since the event handlers post notifications through nm
            // once events arrive.
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            connectToPusher();
            Log.d(TAG, "Connecting to pusher ...");
        }
    }

    @Override
    protected void onErrorHandle(AbstractServerResponse data) {

    }

    @Override
    protected void onOkHandle(AbstractServerResponse data) {
        System.out.println("Pusher action: " + data.getAction());
        // A null or empty action is ignored entirely.
        if (!TextUtils.isEmpty(data.getAction())) {
            // Route list results are not parsed here: the list is refreshed by broadcast and a
            // notification with the latest event's text is posted.
            if (data.getAction().equals(Work.getAction(Work.WORK_GET_MY_ROUTES_PUSHER))) {
                updateRouteList();
                sendNotifNew(null, NOTIFICATION_ID);
            } else if (data.getAction().equals(Work.getAction(Work.WORK_GET_ROUTE_BY_ID_PUSHER))) {
                // The response must be a ServerResponse carrying FindRouteByIdResponseData,
                // otherwise the casts throw ClassCastException. The route gets problemID from the
                // latest route-optimized event before it is saved and the UI refreshed.
                ServerResponse response = (ServerResponse) data;
                FindRouteByIdResponseData findRouteByIdResponseData = (FindRouteByIdResponseData) response.getData();
                Route route = findRouteByIdResponseData.getRoute();
                route.setProblemID(problemID);

                updateRoute(route);
                updateUI();
                sendNotifNew(null, NOTIFICATION_ID);
            } else {
                ServerResponse response = (ServerResponse) data;
                FindRouteByIdResponseData findRouteByIdResponseData = (FindRouteByIdResponseData) response.getData();
                Route route = findRouteByIdResponseData.getRoute();
                route.setProblemID(problemID);

                updateRoute(route);
                updateUI();
                sendNotifNew(null, NOTIFICATION_ID);
            }
        }
    }

    @Override
    protected String getAction() {
        // workActionMap is keyed by Integer; the int constant is autoboxed here, matching the
        // Integer.valueOf lookup in onCreate.
        return Work.workActionMap.get(Work.WORK_GET_ROUTE_BY_ID_PUSHER);
    }

    /**
     * synchronized so two calls cannot both find pusher null and build two clients.
     */
    private synchronized void connectToPusher() {
        // One connection per service: a later start only reconnects it.
        if (pusher != null) {
            achieveExpectedConnectionState();
            return;
        }
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        publicChannelName = settings.getString("KEY_USER_UPDATE_CHANNEL_NAME", "");

        Log.d(TAG, "Channel name: " + publicChannelName);

        // Host, websocket port and encryption all come from app resources.
        PusherOptions options = new PusherOptions().setHost(getString(R.string.pusher_host))
                .setWsPort(getResources().getInteger(R.integer.pusher_ws_port))
                .setEncrypted(getResources().getBoolean(R.bool.pusher_encrypted));

        // ServerUrlUtil.isLiveServer is read only when the client is built; a later change of that
        // flag does not affect an existing client.
        pusher = new Pusher(ServerUrlUtil.isLiveServer ? PRODUCTION_ACCESS_TOKEN : BROONO_ACCESS_TOKEN, options);

        try {
            // subscribe registers this as channel listener for move-destination and the binds
            // below add the other events, so every bound event reaches onEvent. An exception here
            // skips the remaining binds but not the titles or the connection attempt below.
            Channel publicChannel = pusher.subscribe(publicChannelName, this, EVENT_MOVE_DESTINATION);
            publicChannel.bind(EVENT_MOVE_DESTINATION, this);
            publicChannel.bind(EVENT_ROUTE_OPTIMIZED, this);
            publicChannel.bind(EVENT_ROUTE_OWNER_CHANGED, this);
            publicChannel.bind(EVENT_OPTIMIZED_ERROR, this);
            publicChannel.bind(EVENT_OPTIMIZED_FINAL_STATE, this);
            publicChannel.bind(EVENT_OPTIMIZED_TRACK_DEVICE, this);
            publicChannel.bind(EVENT_MARK_DESTINATION_AS_VISITED, this);
            publicChannel.bind(EVENT_MARK_DESTINATION_AS_DEPARTED, this);
            publicChannel.bind(EVENT_INSERT_DESTINATION, this);
            publicChannel.bind(EVENT_DELETE_ROUTE, this);
            publicChannel.bind(EVENT_DELETE_ROUTES, this);
            publicChannel.bind(EVENT_DELETE_DESTINATION, this);
            publicChannel.bind(EVENT_ROUTE_UPDATE, this);
            publicChannel.bind(EVENT_NOTE_INSERT, this);
            publicChannel.bind(EVENT_UPDATE_DESTINATIONS, this);
            publicChannel.bind(EVENT_GEOFENCE_ENTERED, this);
            publicChannel.bind(EVENT_INSERT_ACTIVITY, this);
            publicChannel.bind(EVENT_RECOMPUTE_DIRECTIONS, this);
        } catch (Exception e) {
            if (e != null) {
                Log.w(TAG, "Push notification subscribe error", e);
            }
        }

        if (notificationTitles == null) {
            notificationTitles = new TreeMap<>();
        }

        // Titles for thirteen events; the other five bound events (track-device,
        // mark-destination-departed, route-update, routes-delete, update-destinations) fall back
        // to the app name in sendNotifNew. This runs only on the first call, since later calls
        // return early above.
        notificationTitles.put(EVENT_MOVE_DESTINATION, getString(R.string.notification_destination_moved));
        notificationTitles.put(EVENT_ROUTE_OPTIMIZED, getString(R.string.notification_route_optimized));
        notificationTitles.put(EVENT_OPTIMIZED_ERROR, getString(R.string.notification_route_optimized_error));
        notificationTitles.put(EVENT_ROUTE_OWNER_CHANGED, getString(R.string.notification_route_owner_changed));
        notificationTitles.put(EVENT_OPTIMIZED_FINAL_STATE, getString(R.string.notification_route_added));
        notificationTitles.put(EVENT_MARK_DESTINATION_AS_VISITED, getString(R.string.notification_destination_visited));
        notificationTitles.put(EVENT_INSERT_DESTINATION, getString(R.string.notification_destination_added));
        notificationTitles.put(EVENT_DELETE_ROUTE, getString(R.string.notification_route_removed));
        notificationTitles.put(EVENT_DELETE_DESTINATION, getString(R.string.notification_destination_removed));
        notificationTitles.put(EVENT_NOTE_INSERT, getString(R.string.notification_note_added));
        notificationTitles.put(EVENT_GEOFENCE_ENTERED, getString(R.string.app_name));
        notificationTitles.put(EVENT_INSERT_ACTIVITY, getString(R.string.notification_message_received));
        notificationTitles.put(EVENT_RECOMPUTE_DIRECTIONS, getString(R.string.directions_recomputed));
        // First connection attempt; a connect is only scheduled if the new client reports
        // DISCONNECTED.
        achieveExpectedConnectionState();
    }

    /**
     * Leaves the channel only while CONNECTED; in any other state it does nothing.
     */
    public void unSubscribe() {
        if (pusher != null && pusher.getConnection() != null) {
            ConnectionState currentState = pusher.getConnection().getState();
            if (currentState == ConnectionState.CONNECTED) {
                pusher.unsubscribe(publicChannelName);
            }
        }
    }

    /**
     * Requires pusher to be non-null. When the client is DISCONNECTED it schedules a connect after
     * as many seconds as attempts already made: ten calls give delays 0, 1, 2 up to 9, after which
     * the counter equals MAX_RETRIES and nothing more is scheduled. Finding the client CONNECTED
     * resets the counter. Other states, such as CONNECTING, schedule nothing and leave the counter
     * unchanged. It runs only from connectToPusher, so each further attempt needs another
     * performAction call.
     */
    private void achieveExpectedConnectionState() {
        ConnectionState currentState = pusher.getConnection().getState();

        if (currentState == ConnectionState.CONNECTED) {
            failedConnectionAttempts = 0;
            return;
        }

        if (failedConnectionAttempts == MAX_RETRIES) {
            MyLog.info(TAG, "failed to connect after " + failedConnectionAttempts + " attempts. Reconnection attempts stopped.");
            return;
        }

        if (currentState == ConnectionState.DISCONNECTED) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // A service destroyed meanwhile keeps its connection closed.
                    if (!destroyed) {
                        // ConnectionState.ALL makes every state change reach
                        // onConnectionStateChange, which keeps currentConnectionState up to date.
                        pusher.connect(PusherNotificationService.this, ConnectionState.ALL);
                    }
                }
            };


            MyLog.info(TAG, "Connecting in " + failedConnectionAttempts + " seconds");
            connectionAttemptsWorker.schedule(task, failedConnectionAttempts, TimeUnit.SECONDS);
            failedConnectionAttempts++;
            return;
        }
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {
        String msg = String.format("Subscription succeeded for [%s]", channelName);
        MyLog.info(TAG, msg);
        // The socket id is stored so onEvent can skip events that carry this connection's id; each
        // successful subscription overwrites it, so a reconnection replaces the old id.
        String socketId = pusher.getConnection().getSocketId();
        MyLog.info(TAG, "socket Subscription succeeded " + socketId);
        AccountUtils.setPusherSocketID(socketId);
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
        if (connectionStateChange != null) {
            // performAction reads this to skip connecting while CONNECTED.
            currentConnectionState = connectionStateChange.getCurrentState();
            if (destroyed && currentConnectionState == ConnectionState.CONNECTED) {
                pusher.disconnect();
            }
            Log.i(TAG, "Conntection state changed from " + connectionStateChange.getPreviousState() + " to " + connectionStateChange.getCurrentState());
        }
    }

    @Override
    public void onError(String message, String errorCode, Exception e) {
        if (e != null) {
            Log.w(TAG, "Push notification (subscription error) ", e);
        }
    }

    @Override
    public void onEvent(String channelName, String eventName, String data) {
        // Set before parsing, so even a payload that fails to parse changes the title used by the
        // next notification.
        event = eventName;
        String msg = String.format("Event received: [%s] [%s] [%s]", channelName, eventName, data);
        Log.d(TAG, msg);

        // A fresh Gson per event; each handled payload is parsed once as BasePusherData for the
        // socket id and again as the event's own response type.
        Gson gson = new GsonBuilder().create();
        String pushSocketID;

        BasePusherData basePusherData;
        try {
            String cleanedData = cleanData(data);

            basePusherData = gson.fromJson(cleanedData, BasePusherData.class);
        } catch (JsonSyntaxException jsonException) {
            return;
        }

        pushSocketID = basePusherData.getSocket_id();

        String registeredSocketID = AccountUtils.getPusherSocketID();
        // The current route is read from the database once per event and passed to each handler.
        Route currentRoute = DBAdapter.getInstance(this).getCurrentRoute();

        // Events whose socket id equals this connection's stored id are skipped; an event without
        // a socket id is always handled. Event names not matched below are ignored.
        if (pushSocketID == null || !pushSocketID.equals(registeredSocketID)) {

            if (eventName.equals(EVENT_MOVE_DESTINATION)) {
                String cleanedData = cleanData(data);
                MoveDestinationResponse moveDestinationResponse = gson.fromJson(cleanedData, MoveDestinationResponse.class);

                // When the destination moved between two routes both ids are checked, since either
                // may be the current route; requestRouteUpdateIfCurrent ignores the one that is
                // not current.
                if (moveDestinationResponse.getFrom_route_id() != moveDestinationResponse.getTo_route_id()) {
                    requestRouteUpdateIfCurrent(currentRoute, moveDestinationResponse.getFrom_route_id());
                    requestRouteUpdateIfCurrent(currentRoute, moveDestinationResponse.getTo_route_id());
                } else {
                    requestRouteUpdateIfCurrent(currentRoute, moveDestinationResponse.getFrom_route_id());
                }

                info = moveDestinationResponse.getUserInfo();

            } else if (eventName.equals(EVENT_ROUTE_OPTIMIZED)) {
                // The flag on DestinationsFragment is set before the payload is parsed.
                DestinationsFragment.setOptimizationFinished(true);

                String cleanedData = cleanData(data);

                RouteOptimizedResponse routeOptimizedResponse = gson.fromJson(cleanedData, RouteOptimizedResponse.class);
                // Kept for onOkHandle, which stamps it on the route fetched as a result of this
                // event.
                problemID = routeOptimizedResponse.getOptimization_problem_id();
                info = routeOptimizedResponse.getUser_info();

                // A route already stored locally is refetched only if it is the current one; an
                // unknown route triggers a route list refresh instead.
                if (DBAdapter.getInstance(this).isRouteAlreadyAdded(routeOptimizedResponse.getRoute_id())) {
                    if (currentRoute != null && !TextUtils.isEmpty(currentRoute.getRouteId())) {
                        Log.d(TAG, "Updating current route ...");

                        requestRouteUpdateIfCurrent(currentRoute, routeOptimizedResponse.getRoute_id());
                    }
                } else {
                    Log.d(TAG, "Route was added from the server. Updating route list...");
                    updateRouteList();
                }

            } else if (eventName.equals(EVENT_ROUTE_OWNER_CHANGED)) {
                String cleanedData = cleanData(data);

                OwnerChangedResponse ownerChangedResponse = gson.fromJson(cleanedData, OwnerChangedResponse.class);
                info = ownerChangedResponse.getUserInfo();

                // Ownership changes refresh the whole route list rather than fetching a single
                // route.
                updateRouteList();

            } else if (eventName.equals(EVENT_OPTIMIZED_ERROR) || eventName.equals(EVENT_OPTIMIZED_TRACK_DEVICE) || eventName.equals(EVENT_OPTIMIZED_FINAL_STATE)) {
                // These events are received but need no handling.

            } else if (eventName.equals(EVENT_MARK_DESTINATION_AS_VISITED)) {
                // Parsing happens only when a current route with a non-empty id exists;
                // requestRouteUpdateIfCurrent then also requires the event's route id to match it.
                if (currentRoute != null && !TextUtils.isEmpty(currentRoute.getRouteId())) {
                    String cleanedData = cleanData(data);

                    MarkDestinationVisitedResponse markDestinationVisitedResponse = gson.fromJson(cleanedData, MarkDestinationVisitedResponse.class);
                    info = markDestinationVisitedResponse.getUser_info();

                    requestRouteUpdateIfCurrent(currentRoute, markDestinationVisitedResponse.getRoute_id());
                }

            } else if (eventName.equals(EVENT_MARK_DESTINATION_AS_DEPARTED)) {
                if (currentRoute != null && !TextUtils.isEmpty(currentRoute.getRouteId())) {
                    String cleanedData = cleanData(data);

                    MarkDestinationDepartedResponse markDestinationDepartedResponse = gson.fromJson(cleanedData, MarkDestinationDepartedResponse.class);
                    info = markDestinationDepartedResponse.getUserInfo();

                    requestRouteUpdateIfCurrent(currentRoute, markDestinationDepartedResponse.getRouteId());
                }


            } else if (eventName.equals(EVENT_INSERT_DESTINATION)) {
                if (currentRoute != null && !TextUtils.isEmpty(currentRoute.getRouteId())) {
                    String cleanedData = cleanData(data);

                    InsertDestinationResponse insertDestinationResponse = gson.fromJson(cleanedData, InsertDestinationResponse.class);
                    info = insertDestinationResponse.getUser_info();

                    requestRouteUpdateIfCurrent(currentRoute, insertDestinationResponse.getRoute_id());
                }

            } else if (eventName.equals(EVENT_DELETE_DESTINATION)) {
                if (currentRoute != null && !TextUtils.isEmpty(currentRoute.getRouteId())) {
                    String cleanedData = cleanData(data);

                    // Deletion payloads are read with the insert response type; only user_info and
                    // route_id are taken from it.
                    InsertDestinationResponse insertDestinationResponse = gson.fromJson(cleanedData, InsertDestinationResponse.class);
                    info = insertDestinationResponse.getUser_info();

                    requestRouteUpdateIfCurrent(currentRoute, insertDestinationResponse.getRoute_id());
                }

            } else if (eventName.equals(EVENT_DELETE_ROUTE)) {
                String cleanedData = cleanData(data);

                // Read with the route-optimized type for its route_id and user_info. The route is
                // removed locally whether or not it is current, and only the UI is refreshed here,
                // with no notification.
                RouteOptimizedResponse routeOptimizedResponse = gson.fromJson(cleanedData, RouteOptimizedResponse.class);
                Route deletedRoute = DBAdapter.getInstance(this).getRouteByRouteID(routeOptimizedResponse.getRoute_id());
                info = routeOptimizedResponse.getUser_info();

                if (deletedRoute != null) {
                    // Route info is cleared by table id before the route row itself is deleted.
                    DBAdapter.getInstance(this).clearRouteInfo(deletedRoute.getTableId());
                    DBAdapter.getInstance(this).deleteRoute(deletedRoute.getTableId());

                    updateUI();
                }
            } else if (eventName.equals(EVENT_NOTE_INSERT)) {
                String cleanedData = cleanData(data);

                // Read with the route update type; no current-route check is needed here because
                // requestRouteUpdateIfCurrent handles a null route.
                RouteUpdateResponse routeUpdateResponse = gson.fromJson(cleanedData, RouteUpdateResponse.class);
                info = routeUpdateResponse.getUser_info();

                requestRouteUpdateIfCurrent(currentRoute, routeUpdateResponse.getRoute_id());
            } else if (eventName.equals(EVENT_ROUTE_UPDATE)) {
                handleRouteUpdateEvent(data, gson, currentRoute);
            } else if (eventName.equals(EVENT_DELETE_ROUTES)) {
                String cleanedData = cleanData(data);

                RoutesDeleteResponse routesDeleteResponse = gson.fromJson(cleanedData, RoutesDeleteResponse.class);
                // info is set before the deletions, so the notification posted by
                // handleRoutesDelete shows this event's text.
                info = routesDeleteResponse.getUser_info();

                handleRoutesDelete(routesDeleteResponse, currentRoute);
            } else if (eventName.equals(EVENT_UPDATE_DESTINATIONS)) {
                String cleanedData = cleanData(data);

                UpdateDestinationsResponse updateDestinationsResponse = gson.fromJson(cleanedData, UpdateDestinationsResponse.class);
                info = updateDestinationsResponse.getUserInfo();

                requestRouteUpdateIfCurrent(currentRoute, updateDestinationsResponse.getRouteId());
            } else if (eventName.equals(EVENT_GEOFENCE_ENTERED)) {
                String cleanedData = cleanData(data);

                GeofenceEnteredResponse geofenceEnteredResponse = gson.fromJson(cleanedData, GeofenceEnteredResponse.class);
                handleGeofenceEnteredEvent(geofenceEnteredResponse, currentRoute);
            } else if (eventName.equals(EVENT_INSERT_ACTIVITY)) {
                String cleanedData = cleanData(data);

                ActivityInsertResponse activityInsertResponse = gson.fromJson(cleanedData, ActivityInsertResponse.class);
                handleActivityInsertEvent(activityInsertResponse, currentRoute);
            }
            else if (eventName.equals(EVENT_RECOMPUTE_DIRECTIONS)) {
                // Recomputed directions are handled exactly like route-update.
                handleRouteUpdateEvent(data, gson, currentRoute);
            }
        }
    }

    /**
     * Fetches the route only when the event does not flag reoptimisation; with isReoptimize true
     * it only updates info.
     */
    private void handleRouteUpdateEvent(String data, Gson gson, Route currentRoute) {
        String cleanedData = cleanData(data);

        RouteUpdateResponse routeUpdateResponse = gson.fromJson(cleanedData, RouteUpdateResponse.class);
        info = routeUpdateResponse.getUser_info();

        if (!routeUpdateResponse.isReoptimize()) {
            requestRouteUpdateIfCurrent(currentRoute, routeUpdateResponse.getRoute_id());
        }
    }


    private void handleGeofenceEnteredEvent(GeofenceEnteredResponse geofenceEnteredResponse, Route currentRoute) {

        // Acts only when the payload asks to open the notes screen; info changes only in that
        // case.
        if (geofenceEnteredResponse != null && geofenceEnteredResponse.shouldOpenNotesScreen()) {
            info = geofenceEnteredResponse.getUserInfo();
            String routeId = geofenceEnteredResponse.getRouteId();
            String addressId = geofenceEnteredResponse.getDestinationId();

            // Events for an address GeofenceProcessor has already recorded are ignored, so
            // repeated pushes for one destination give one notes prompt.
            if (!GeofenceProcessor.getInstance().wasGeofenceEnteredEventAlreadyHandled(addressId)) {

                // Maps the server destination id to a local address id; the branch below needs a
                // positive value and a route id equal to the current route's.
                long localAddressId = DBAdapter.getInstance(this).getLocalAddressId(addressId);

                if (currentRoute != null && routeId.equals(currentRoute.getRouteId()) && localAddressId > 0) {
                    Log.d(GeofenceProcessor.TAG, "Geofence entered push notification - Notes screen should be shown");

                    // The address is marked entered before anything is shown, so a later event for
                    // it stops at the check above.
                    GeofenceProcessor.getInstance().markAddressAsGeofenceEntered(addressId);
                    Intent intent = new Intent("ACTION_SHOW_NOTES");
                    intent.putExtra("INTENT_KEY_ADDRESS_ID", addressId);
                    // setPackage limits the notes broadcast to this app's own receivers.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                    Intent intentToExecuteOnNotificationPress = new Intent(RouteForMeApplication.getInstance(), NoteAddActivity.class);
                    // The destination id is parsed with Long.valueOf, which throws
                    // NumberFormatException for a non-numeric id.
                    intentToExecuteOnNotificationPress.putExtra("addressId", Long.valueOf(addressId));
                    intentToExecuteOnNotificationPress.putExtra("INTENT_KEY_OPENED_FROM_GEOFENCE", true);
                    intentToExecuteOnNotificationPress.putExtra("INTENT_KEY_OPENED_FROM_GEOFENCE_NOTIFICATION", true);

                    PendingIntent pendingIntent = GeofenceProcessor.getInstance().getNotificationPendingIntent(intentToExecuteOnNotificationPress, GEOFENCE_NOTIFICATION_ID, this);
                    // The pending intent from the first call is cancelled, and the second call
                    // builds the one the notification actually uses.
                    pendingIntent.cancel();
                    pendingIntent = GeofenceProcessor.getInstance().getNotificationPendingIntent(intentToExecuteOnNotificationPress, GEOFENCE_NOTIFICATION_ID, this);

                    // The notes screen opened from the notification marks this event handled.
                    GeofenceProcessor.getInstance().saveEnteredGeofenceAddressInBackground(addressId);
                    sendNotifNew(pendingIntent, GEOFENCE_NOTIFICATION_ID);

                    GeofenceProcessor.getInstance().startAlarmAboutMandatoryNote();

                } else {
                    Log.d(GeofenceProcessor.TAG, "Geofenc entered push notification- Address doesn't belong to current route");
                }
            }

        }
    }



    private void handleActivityInsertEvent(ActivityInsertResponse activityInsertResponse, Route currentRoute) {
        // Only user_message activities with non-empty text that the current user did not send are
        // handled; every other activity is ignored.
        if (activityInsertResponse != null &&
                "user_message".equals(activityInsertResponse.getActivityType()) &&
                !TextUtils.isEmpty(activityInsertResponse.getActivityMessage()) &&
                !activityInsertResponse.isMessageSentByCurrentUser()) {
            String messageSenderName = activityInsertResponse.getMemberName();
            StringBuilder notificationMessageStringBuilder = new StringBuilder();

            // Example: sender "driver" and message "on my way" give "driver: on my way"; without a
            // sender name only the message is shown.
            if (!TextUtils.isEmpty(messageSenderName)) {
                notificationMessageStringBuilder.append(messageSenderName);
                notificationMessageStringBuilder.append(": ");
            }

            notificationMessageStringBuilder.append(activityInsertResponse.getActivityMessage());

            info = notificationMessageStringBuilder.toString();

            /*Broadcast the incoming message so the activity stream can show it*/
            Intent updateActivityStreamIntent = new Intent("ACTION_NEW_MESSAGE_RECEIVED");
            // The whole response object travels as the extra, and setPackage keeps the broadcast
            // within this app.
            updateActivityStreamIntent.putExtra("INENT_KEY_NEW_MESSAGE_ID", activityInsertResponse);
            updateActivityStreamIntent.setPackage(getPackageName());
            sendBroadcast(updateActivityStreamIntent);

            Intent intentToExecuteOnNotificationPress = new Intent(RouteForMeApplication.getInstance(), MainTabActivity.class);
            intentToExecuteOnNotificationPress.putExtra("INTENT_KEY_OPEN_ACTIVITY_STREAM", true);

            // getNotificationPendingIntent uses this request code with FLAG_CANCEL_CURRENT;
            // cancelling the first result and asking again leaves a fresh pending intent, so an
            // older one for this code no longer fires.
            PendingIntent pendingIntent = getNotificationPendingIntent(intentToExecuteOnNotificationPress, USER_MESSAGE_NOTIFICATION_ID, this, MainTabActivity.class);
            pendingIntent.cancel();
            pendingIntent = getNotificationPendingIntent(intentToExecuteOnNotificationPress, USER_MESSAGE_NOTIFICATION_ID, this, MainTabActivity.class);

            sendNotifNew(pendingIntent, USER_MESSAGE_NOTIFICATION_ID);

        }
    }

    /**
     * Fetches the route only when the event concerns the route currently open on this device, and
     * at most once per MIN_TIME_BETWEEN_CURRENT_ROUTE_UPDATES (2000 ms).
     * lastCurrentRouteUpdateEventTime starts at 0, so the first request always passes. Example:
     * with requests at t=0 and t=1500 ms, the one at 1500 is deferred and sent once 2000 ms have
     * passed since t=0. Further requests in the meantime are covered by that deferred one.
     */
    private void requestRouteUpdateIfCurrent(Route currentRoute, final String receivedRouteId) {
        // Ids are compared with equals; a null current route, a null route id or a different id
        // does nothing.
        if (currentRoute != null && currentRoute.getRouteId() != null && currentRoute.getRouteId().equals(receivedRouteId)) {

            long timeSinceLastUpdateRequest = System.currentTimeMillis() - lastCurrentRouteUpdateEventTime;

            // The comparison is strict, so a gap of exactly 2000 ms is still deferred.
            if (timeSinceLastUpdateRequest > MIN_TIME_BETWEEN_CURRENT_ROUTE_UPDATES) {
                /*Request current route update to save the changes into the database.*/
                Log.d(TAG, "Requesting current route update ...");
                getRouteInfo(receivedRouteId);

                lastCurrentRouteUpdateEventTime = System.currentTimeMillis();

            } else {
                Log.d(TAG, "No need for a new route update. Last update was " + timeSinceLastUpdateRequest + " miliseconds ago");
                // The deferred task fetches the route id of the request that scheduled it, and its
                // delay is whatever remains of the 2000 ms window.
                if (!currentRouteUpdatePending) {
                    currentRouteUpdatePending = true;
                    connectionAttemptsWorker.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before fetching, so a request arriving while the task runs
                            // can schedule a new one; once the service is destroyed the task skips
                            // the fetch and leaves the timestamp unchanged.
                            currentRouteUpdatePending = false;
                            if (!destroyed) {
                                getRouteInfo(receivedRouteId);
                                lastCurrentRouteUpdateEventTime = System.currentTimeMillis();
                            }
                        }
                    }, MIN_TIME_BETWEEN_CURRENT_ROUTE_UPDATES - timeSinceLastUpdateRequest, TimeUnit.MILLISECONDS);
                }
            }
        }
    }


    private void handleRoutesDelete(RoutesDeleteResponse routesDeleteResponse, Route currentRoute) {
        // A null id list does nothing, not even the notification or the UI refresh.
        String[] deletedRouteIds = routesDeleteResponse.getRoute_ids();

        if (deletedRouteIds != null) {
            DBAdapter dbAdapter = DBAdapter.getInstance(this);

            for (String deletedRouteId : routesDeleteResponse.getRoute_ids()) {
                // Ids not stored locally are skipped.
                if (dbAdapter.isRouteAlreadyAdded(deletedRouteId)) {

                    Route deletedRoute = dbAdapter.getRouteByRouteID(deletedRouteId);

                    // The current-route broadcast is sent before the rows are removed, while the
                    // route is still in the database.
                    if (currentRoute != null && deletedRoute != null
                            && currentRoute.getRouteId() != null && currentRoute.getRouteId().equals(deletedRoute.getRouteId())) {
                        onCurrentRouteDeleted();
                    }

                    if (deletedRoute != null) {
                        dbAdapter.clearRouteInfo(deletedRoute.getTableId());
                        dbAdapter.deleteRoute(deletedRoute.getTableId());

                        MyLog.info(TAG, "Routes deleted ...");
                    }
                }
            }

            // One notification and one UI refresh cover the whole list, even when none of the ids
            // was stored locally.
            sendNotifNew(null, NOTIFICATION_ID);
            updateUI();
        }
    }

    /**
     * Turns the event payload into plain JSON that Gson can parse. data must not be null. A
     * payload wrapped in quotes is a JSON string literal and is decoded, which also resolves its
     * escapes. Example: the payload "{\"route_id\":\"A1\"}", including its outer quotes, is decoded
     * to {"route_id":"A1"}.
     */
    private String cleanData(String data) {
        if (data.startsWith("\"") && data.endsWith("\"")) {
            data = new Gson().fromJson(data, String.class);
        }

        return data;
    }

    /**
     * Posts a notification with the text in info and the title for the latest event, or the app
     * name when that event has none, and does nothing while info is null. Geofence and chat
     * callers pass a pending intent; route callers pass null, so those notifications have no tap
     * action.
     */
    void sendNotifNew(PendingIntent intentToExecuteOnNotificationPress, int notificationId) {
        if (info != null) {
            // The replaced text is stored back in info, so later notifications that reuse it get
            // the same text.
            info = info.replace("u0027", "'");
            android.support.v4.app.NotificationCompat.Builder ncomp = new android.support.v4.app.NotificationCompat.Builder(getBaseContext());
            ncomp.setSmallIcon(R.drawable.icon);

            String norificationTitle = notificationTitles.get(this.event);

            if (TextUtils.isEmpty(norificationTitle)) {
                norificationTitle = getString(R.string.app_name);

            }

            ncomp.setContentTitle(norificationTitle);
            ncomp.setContentText(info);
            ncomp.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            ncomp.setAutoCancel(true);

            // Without a content intent tapping does nothing, and FLAG_AUTO_CANCEL is also set
            // directly on the built notification in that case.
            if (intentToExecuteOnNotificationPress != null) {
                ncomp.setContentIntent(intentToExecuteOnNotificationPress);
            }

            Notification notification = ncomp.build();
            if (intentToExecuteOnNotificationPress == null) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }

            // Posting with an id already shown replaces that notification rather than adding
            // another.
            nm.notify(notificationId, notification);

        }
    }

    /**
     * Saves the fetched route and its path points, then swaps it in as DataProvider's current
     * route when the table ids match. The id from addOrUpdateRoute is set on the route before the
     * points are stored and before the comparison; route.getRoutePath() must be non-null.
     */
    private void updateRoute(Route route) {
        long routeTableId = DBAdapter.getInstance(RouteForMeApplication.getInstance()).addOrUpdateRoute(route);
        route.setTableId(routeTableId);

        DBAdapter.getInstance(this).addPointsWithTransactions(routeTableId, this, route.getRoutePath().getLatLngPoints());

        // This compares against DataProvider's in-memory current route, not the database one read
        // in onEvent.
        Route currentRoute = DataProvider.getInstance().getCurrentRoute();

        if (currentRoute != null && currentRoute.getTableId() == routeTableId) {
            Log.d(TAG, "Refreshing current route in DataProvider");
            // Marked current so the replacement keeps that flag once it is stored in DataProvider.
            route.setCurrent(true);
            DataProvider.getInstance().setCurrentRoute(route);
        }
    }

    /**
     * Starts WorkService with a get-route-by-id work for routeId and returns at once. The travel
     * mode from user preferences goes with the request and is 0 when it is unset.
     */
    public void getRouteInfo(String routeId) {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
        int travelMode = settings.getInt("keySettingsTravelMode", 0);

        GetRouteByIdRequestData data = new GetRouteByIdRequestData();

        data.setTravelMode(travelMode);
        data.setRouteID(routeId);

        Intent i = new Intent(RouteForMeApplication.getInstance(), WorkService.class);
        Work work = new GetRouteByIdRequestPusherWork();
        work.setData(data);
        i.putExtra("DATA", work);
        i.setAction(work.getAction());
        RouteForMeApplication.getInstance().startService(i);
    }

    public void updateRouteList() {
        Log.d(TAG, "Updating route list ...");
        // Local broadcast, so it reaches only receivers registered with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.r4me.shared.refresh"));
    }

    @Override
    public void onDestroy() {
        // unSubscribe acts only while CONNECTED, so it must run before disconnect; destroyed is
        // set before disconnect so connect or fetch tasks still queued on the executor do nothing
        // when they run.
        unSubscribe();
        destroyed = true;
        if (pusher != null) {
            pusher.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Sends the local route-list refresh plus five app-wide broadcasts for the destinations,
     * agenda, map and settings screens.
     */
    private void updateUI() {
        Log.d(TAG, "Updating UI ...");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.r4me.shared.refresh"));
        sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.ACTION_UPDATE_ADAPTER"));
        sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.RELOAD"));
        sendBroadcast(new Intent("AGENDA_ACTION_REFRESH"));
        sendBroadcast(new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.UPDATE_MAP_BROADCAST"));
        sendBroadcast(new Intent("ACTION_SETTINGS_CHANGE"));
    }


    /**
     * Called from handleRoutesDelete just before the current route's rows are removed.
     */
    private void onCurrentRouteDeleted() {
        MyLog.info(TAG, "Current route deleted");
        sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.ACTION_CURRENT_ROUTE_DELETED"));
    }



    /**
     * Builds a pending intent that opens activityToBeOpenedClass on top of its declared parent
     * activities; notificationId doubles as the request code.
     */
    public PendingIntent getNotificationPendingIntent(Intent intentToExecuteOnNotificationPress, int notificationId, Context context, Class<?> activityToBeOpenedClass) {

        // The stack builder object will contain an artificial back stack for the
// started Activity.
// This ensures that navigating backward from the Activity leads out of
// your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(activityToBeOpenedClass);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intentToExecuteOnNotificationPress);
        // FLAG_CANCEL_CURRENT cancels any existing pending intent with this request code before
        // the new one is made.
        return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
