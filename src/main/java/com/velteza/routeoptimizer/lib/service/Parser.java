/*
 * Turns response bodies from the route server into AbstractServerResponse objects, with
 * parseServerResponse choosing the parser from a work id. Most parsers read the whole stream into
 * one string with getResponseString, then either walk it with org.json or map it onto a response
 * data class with Gson through the instrumentation wrappers. Failed replies usually come back as
 * an ERROR response built by getServerErrorResponse, while malformed JSON or a missing required
 * key throws out of the parser to the caller. Several parsers also change shared state: login and
 * validation write account values to the settings store and to static configuration fields, and
 * the route, address and contact parsers update the local database. Each stream is read once, so a
 * parser must take everything it needs in that single pass.
 */
package com.velteza.routeoptimizer.lib.service;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.data.AddressList;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Direction;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.data.Path;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.data.StreetAddress;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.data.ocr.OCRAmazonAddress;
import com.velteza.routeoptimizer.data.ocr.OCRFedexRouteData;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.ActivityStreamResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.AmazonOCRReaderResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.BulkGeocodeResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.DownloadImageResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.DuplicateRouteResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.FedexOCRReaderResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindAddressResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.GetTeamMemberLastPositionsResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.GetUsersResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.LinkRoutesResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.NoteAddedResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.NoteDeletedResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.PreviewUploadedAddressesResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.PurchaseResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.RemoveUserResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.SendCurrentLocationResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.ServerError;
import com.velteza.routeoptimizer.lib.service.responsedata.StreetAddressResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.UploadAddressesFileResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.RouteInfo;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems.OptimizationProblemRoute;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems.ProblemsData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.current_location.SendCurrentLocationService;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppGeneralDataUtil;
import com.velteza.routeoptimizer.utils.AppUIConfigurator;
import com.velteza.routeoptimizer.utils.BitmapUtils;
import com.velteza.routeoptimizer.utils.LocationTrackingUtils;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.ScheduleManager;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.WebSocketUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements parsing of the server responses.
 */
@SuppressWarnings("deprecation")
public class Parser {
    /**
     * Log tag used by every Log and MyLog call in this class; it is the simple class name.
     */
    private static final String TAG = Parser.class.getSimpleName();

    /**
     * Reads a license check reply. A true "status" stores this month's planned and remaining route
     * counts in the account settings and returns a plain response. A false or missing status
     * returns the error built by getServerErrorResponse, and nothing is stored.
     */
    public AbstractServerResponse parseVerificationDeviceLicense(InputStream is, AbstractRequestData requestData) throws Exception {
        String response = getResponseString(is);
        System.out.println("Verification Device License response:\n" + response);
        AbstractServerResponse serverResponse = new ServerResponse();

        JSONObject verificationRootJsonObject = JSONObjectInstrumentation.init(response);
        boolean isOperationSuccessful = verificationRootJsonObject.optBoolean("status", false);

        if (isOperationSuccessful) {
            Context context = RouteForMeApplication.getInstance();
            Settings settingsUserAccount = new Settings(context, "settingsUserAccount");

            // Both counts default to 0 when absent. A negative remaining count is stored as 0, so
            // a reply of -3 leaves 0 in the settings and the stored quota is never negative.
            int totalRoutes = verificationRootJsonObject.optInt("routes_planned_this_month", 0);
            int routesRemain = verificationRootJsonObject.optInt("routes_remaining_this_month", 0);
            if (routesRemain < 0) {
                routesRemain = 0;
            }

            settingsUserAccount.putInt("keyUserAccountRoutesPlanned", totalRoutes);
            settingsUserAccount.putInt("keyUserAccountRoutesRemain", routesRemain);
        } else {
            serverResponse = getServerErrorResponse(verificationRootJsonObject);
        }

        return serverResponse;
    }

    /**
     * Reads a session validation reply, where success is signalled by "authenticated" rather than
     * "status". On success it stores session, quota, member and account values, recomputes the
     * remaining routes, and reconfigures location tracking and geofence support for the member
     * type. Otherwise it returns the error from getServerErrorResponse and stores nothing.
     */
    public AbstractServerResponse parseValidationRequest(InputStream is, AbstractRequestData requestData) throws Exception {
        AbstractServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject loginRootJsonObject = JSONObjectInstrumentation.init(response);
        boolean isOperationSuccessful = loginRootJsonObject.optBoolean("authenticated", false);
        if (isOperationSuccessful) {
            Context context = RouteForMeApplication.getInstance();
            Settings settingsUserAccount = new Settings(context, "settingsUserAccount");

            String sessionId = loginRootJsonObject.optString("session_id", "");
            long memberId = loginRootJsonObject.optLong("member_id", -1);
            int accountTypeId = loginRootJsonObject.optInt("account_type_id", -1);
            String accountAlias = loginRootJsonObject.optString("account_type_alias", "");
            int accountMaxStopsPerRoute = loginRootJsonObject.optInt("max_stops_per_route", 0);
            int maxRoutes = loginRootJsonObject.optInt("max_routes", 0);
            int numberOfPlannedRoutes = loginRootJsonObject.optInt("routes_planned", 0);
            String userChannelName = loginRootJsonObject.optString("update_channel_name", "");

            // READONLY_USER arrives as a number, and only the value 1 marks the account read-only;
            // 0, 2 or a missing key all store false.
            boolean isReadonlyUser = loginRootJsonObject.optInt("READONLY_USER", 0) == 1;

            String validatedBy = loginRootJsonObject.optString("validated_by");
            String accountType = loginRootJsonObject.optString("member_type");
            boolean isTrial = loginRootJsonObject.optBoolean("is_trial", true); // by default true when value not exists in JSON response
            String memberFirstName = loginRootJsonObject.optString("member_first_name", "");
            String memberLastName = loginRootJsonObject.optString("member_last_name", "");

            int subuserCount = loginRootJsonObject.optInt("max_subusers_cnt", 0);
            String memberEmail = loginRootJsonObject.optString("member_email", "");

            settingsUserAccount.putString("KEY_USER_UPDATE_CHANNEL_NAME", userChannelName);
            settingsUserAccount.putString("keyUserAccountSessionId", sessionId);
            settingsUserAccount.putString("keyUserAccountTypeAlias", accountAlias);
            settingsUserAccount.putInt("keyUserAccountTypeId", accountTypeId);
            settingsUserAccount.putInt("keyUserAccountMaxStopsPerRoute", accountMaxStopsPerRoute);

            // calculate routes remaining
            MyLog.info(TAG, "Max routes from server = " + maxRoutes);
            // Local reoptimizations count against the quota along with planned routes. With
            // max_routes 10, routes_planned 7 and 5 reoptimizations the result is -2, and the
            // clamp below stores 0.
            int numberOfRouteReoptimizations = AccountUtils.getNumberOfReoptimizations();
            int routesRemaining = maxRoutes - numberOfPlannedRoutes - numberOfRouteReoptimizations;
            if (routesRemaining < 0) {
                routesRemaining = 0;
            }
            settingsUserAccount.putInt("keyUserAccountRoutesRemain", routesRemaining);

            settingsUserAccount.putInt("keyUserAccountMaxRoutes", maxRoutes);
            settingsUserAccount.putInt("keyUserAccountRoutesPlanned", numberOfPlannedRoutes);
            settingsUserAccount.putLong("keyUserAccountMemberId", memberId);
            settingsUserAccount.putBoolean("keyUserAccountLoginStatus", true);
            settingsUserAccount.putString("keyUserAccountValidatedBy", validatedBy);
            settingsUserAccount.putBoolean("keyUserAccountReadonly", isReadonlyUser);
            settingsUserAccount.putBoolean("keyUserAccountIsTrial", isTrial);
            settingsUserAccount.putString("keyUserAccountMemberType", accountType);
            settingsUserAccount.putString("keyUserAccountMemberFirstName", memberFirstName);
            settingsUserAccount.putString("keyUserAccountMemberLastName", memberLastName);
            settingsUserAccount.putInt("keyUserAccountMaxSubuserCount", subuserCount);
            settingsUserAccount.putString("keyUserAccountMemberEmail", memberEmail);

            // A read-only account has the long-press preference switched off in the separate user
            // preferences store. Other accounts keep whatever long-press value is already stored.
            if (AccountUtils.isReadOnlyUser()) {
                Settings settingsUserPreferences = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
                settingsUserPreferences.putBoolean("keySettingsLongPress", false);
            }

            // Location tracking is configured from the member type just read, and geofence support
            // from both that type and the account type id.
            LocationTrackingUtils.setLocationTrackingParameters(accountType);

            GeofenceProcessor.getInstance().setGeofenceSupportedForCurrentUser(accountType, accountTypeId);

            // A reply with zero planned routes resets the local reoptimization counter. The
            // remaining count above was computed before this reset, so the reset shows up only in
            // the next calculation.
            if (numberOfPlannedRoutes == 0) {
                AccountUtils.resetNumberOfReoptimizations();
            }
        } else {
            serverResponse = getServerErrorResponse(loginRootJsonObject);
        }

        return serverResponse;
    }

    /**
     * Handles both login and registration replies; the dispatcher routes both work ids here. On a
     * true status it stores session, key and quota values, updates static UI and geocoding
     * settings, and reconfigures tracking, auto logout and geofence thresholds. A failed reply
     * takes its message from the last "errors" entry, or else from session.error, or else becomes
     * a generic server error, checked in that order.
     */
    public AbstractServerResponse parseAuthentication(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse serverResponse = new ServerResponse();
        // outServerResponse starts as the same object as serverResponse, so the status and message
        // set on serverResponse in the error branches are what gets returned. Only the final else
        // branch swaps in a different object.
        AbstractServerResponse outServerResponse = serverResponse;
        String response = getResponseString(is);

        JSONObject loginRootJsonObject = JSONObjectInstrumentation.init(response);
        boolean isLoginSuccessful = loginRootJsonObject.optBoolean("status", false);
        if (isLoginSuccessful) {
            Context context = RouteForMeApplication.getInstance();
            Settings settingsUserAccount = new Settings(context, "settingsUserAccount");

            String sessionId = loginRootJsonObject.optString("session_id", "");
            String sessionGuid = loginRootJsonObject.optString("session_guid", "");
            long memberId = loginRootJsonObject.optLong("member_id", -1);
            String apiKey = loginRootJsonObject.optString("api_key", "YOUR_API_KEY");
            int accountTypeId = loginRootJsonObject.optInt("account_type_id", -1);
            String accountAlias = loginRootJsonObject.optString("account_type_alias", "");
            int accountMaxStopsPerRoute = loginRootJsonObject.optInt("max_stops_per_route", 0);
            int maxRoutes = loginRootJsonObject.optInt("max_routes", 0);
            int numberOfPlannedRoutes = loginRootJsonObject.optInt("routes_planned", 0);
            // The tracking period defaults to 60 seconds when tracking_ttl is absent, and the same
            // value goes to settings and to a running tracking service.
            int locationTrackingPeriodInSecond = loginRootJsonObject.optInt("tracking_ttl", 60);

            AppUIConfigurator.isLongPressEnabled = loginRootJsonObject.optBoolean("long_press_enabled", true); // by default true
            AppUIConfigurator.isVisitedDepartedEnabled = loginRootJsonObject.optBoolean("visited_departed_enabled", true); // by default true
            // These three values are static fields, so they apply process-wide to every later
            // reader until the next login overwrites them. geocoding_service becomes null when the
            // reply omits it.
            WebSocketUtils.geocodingServiceUrl = loginRootJsonObject.optString("geocoding_service", null);

            // auto_logout_ts defaults to 0 when missing and is passed unchanged to
            // ScheduleManager.scheduleLogout below.
            int logoutScheduleTimeInSeconds = loginRootJsonObject.optInt("auto_logout_ts");

            // Seconds become milliseconds, so the default of 60 gives 60000 ms. The multiplication
            // is done in int and the result is then widened to long.
            long geofenceTimeInsideAreaBeforeTriggerEventInMs = loginRootJsonObject.optInt("geofence_time_onsite_trigger_secs", 60) * 1000;

            // The speed threshold falls back to the GeofenceProcessor default when absent, and it
            // is narrowed to float when stored below.
            double geofenceSpeedThresholdValue = loginRootJsonObject.optDouble("geofence_minimum_trigger_speed", GeofenceProcessor.DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_MPH);

            String preferredUnits = loginRootJsonObject.optString("preferred_units", "MI");

            // When the server reports no last payment device, this device's own type is stored
            // instead.
            String lastPaymentDeviceType = loginRootJsonObject.optString("last_known_member_payment_device", AppGeneralDataUtil.getDeviceType());

            settingsUserAccount.putString("keyUserAccountSessionId", sessionId);
            settingsUserAccount.putString("keyUserAccountSessionGuid", sessionGuid);
            settingsUserAccount.putString("keyUserAccountApiKey", apiKey);
            settingsUserAccount.putString("keyUserAccountTypeAlias", accountAlias);
            settingsUserAccount.putInt("keyUserAccountTypeId", accountTypeId);
            settingsUserAccount.putInt("keyUserAccountMaxStopsPerRoute", accountMaxStopsPerRoute);
            settingsUserAccount.putInt("keyUserAccountMaxRoutes", maxRoutes);
            settingsUserAccount.putInt("keyUserAccountRoutesPlanned", numberOfPlannedRoutes);
            settingsUserAccount.putLong("keyUserAccountMemberId", memberId);
            settingsUserAccount.putBoolean("keyUserAccountLoginStatus", true);
            settingsUserAccount.putInt("keyUserAccountLocationTrackingPeriod", locationTrackingPeriodInSecond);
            settingsUserAccount.putLong("KEY_GEOFENCE_ENTERED_TIME_THRESHOLD", geofenceTimeInsideAreaBeforeTriggerEventInMs);

            settingsUserAccount.putString("KEY_PREFERRED_UNITS", preferredUnits);
            settingsUserAccount.putFloat("KEY_GEOFENCE_TRIGGER_SPEED_THRESHOLD_IN_PREFERRED_UNIT", (float)geofenceSpeedThresholdValue);
            settingsUserAccount.putString("keyLastKnownPaymentDeviceType", lastPaymentDeviceType);

            // The tracking service may not be running. When getInstance returns null, the new
            // period reaches only the settings entry written above.
            SendCurrentLocationService service = SendCurrentLocationService.getInstance();
            if (service != null) {
                service.setLocationTrackingPeriod(locationTrackingPeriodInSecond);
            }

            // These calls run after all settings writes above. Auto logout is scheduled with the
            // raw auto_logout_ts value, and the geofence speed and time thresholds are then
            // refreshed with argument-less calls.
            ScheduleManager.scheduleLogout(logoutScheduleTimeInSeconds);
            GeofenceProcessor.getInstance().setGeofenceSpeedThreshold();
            GeofenceProcessor.getInstance().setGeofenceTimeThreshold();

        } else if (loginRootJsonObject.has("errors")) {
            // The last message in the errors array is reported, so ["a","b"] yields "b". An empty
            // array makes getString(-1) throw JSONException out of this method.
            JSONArray errorsJSONArray = loginRootJsonObject.getJSONArray("errors");
            serverResponse.setStatus(AbstractServerResponse.Statuses.ERROR);
            serverResponse.setMessage(errorsJSONArray.getString(errorsJSONArray.length() - 1));
        } else if (loginRootJsonObject.has("session")) {
            // session must hold an "error" string; getString throws JSONException when it is
            // absent.
            JSONObject sessionErrorJSONObject = loginRootJsonObject.getJSONObject("session");
            serverResponse.setStatus(AbstractServerResponse.Statuses.ERROR);
            serverResponse.setMessage(sessionErrorJSONObject.getString("error"));
        } else {
            outServerResponse = AbstractServerResponse.buildServerErrorResponse();
        }

        return outServerResponse;
    }

    /**
     * Reads a top-level JSON array of geocoding results into one Address per element, in server
     * order, each with main and curbside coordinates and a name. An empty array yields an empty
     * address list. The request data is attached to the returned response.
     */
    private AbstractServerResponse parseGeoCodeAddress(InputStream is, AbstractRequestData requestData) throws Exception {
        ArrayList<Address> addresses = new ArrayList<Address>();
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(is);
        JSONArray geocodeRoot = JSONArrayInstrumentation.init(response);

        JSONObject geocoding;
        for (int i = 0; i < geocodeRoot.length(); i++) {
            geocoding = geocodeRoot.getJSONObject(i);
            // Both coordinate objects are read with optJSONObject, which returns null when the key
            // is absent. The optDouble calls below then throw NullPointerException, so each
            // element must carry both objects, though lat and lng inside them default to 0.
            JSONObject coordinates = geocoding.optJSONObject("coordinates");
            JSONObject curbsideCoordinates = geocoding.optJSONObject("curbside_coordinates");
            double lat = coordinates.optDouble("lat", 0);
            double lng = coordinates.optDouble("lng", 0);
            double curbsideLat = curbsideCoordinates.optDouble("lat", 0);
            double curbsideLng = curbsideCoordinates.optDouble("lng", 0);

            String name = geocoding.optString("name");
            Address address = new Address(name, lat, lng);
            address.setCurbsideLatitude(curbsideLat);
            address.setCurbsideLongitude(curbsideLng);
            addresses.add(address);
        }

        FindAddressResponseData findAddressResponseData = new FindAddressResponseData();
        findAddressResponseData.setAddresses(addresses);
        outServerResponse.setData(findAddressResponseData);
        outServerResponse.setAbstractRequestData(requestData);
        return outServerResponse;
    }

    /**
     * Acknowledges a purchase report. A true status is only logged, while a false or missing
     * status returns the error from getServerErrorResponse.
     */
    public AbstractServerResponse parseReportSubscription(InputStream is, AbstractRequestData requestData) throws Exception {
        AbstractServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        boolean status = jsonObject.optBoolean("status", false);
        if (status) {
            Log.d(TAG, "Subscription report was successful");
        } else {
            serverResponse = getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * Reads the reply to marking a destination departed, for both the immediate and the deferred
     * work id. Only the success response carries the request data; a false or missing status
     * returns a separate error response without it.
     */
    public AbstractServerResponse parseMarkAddressDeparted(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse serverResponse = new ServerResponse();
        serverResponse.setRequestData(requestData);
        String response = getResponseString(is);

        Log.d(TAG, "Mark as departed response: " + response);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        boolean status = jsonObject.optBoolean("status", false);
        if (!status) {
            return getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * Used for adding a note and for re-sending a note saved offline. note_id defaults to 0 when
     * missing. On a false status the freshly built error response is returned, so the id set on
     * responseData reaches the caller only on success.
     */
    public AbstractServerResponse parseAddNote(InputStream is, AbstractRequestData requestData) throws Exception {
        NoteAddedResponseData responseData = new NoteAddedResponseData();
        ServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        boolean status = jsonObject.optBoolean("status");
        long noteId = jsonObject.optLong("note_id");
        responseData.setNoteServerId(noteId);
        serverResponse.setData(responseData);

        if (!status) {
            return getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * On success the data carries status true. A failed reply returns the error response instead,
     * so a false status stored in responseData never reaches the caller.
     */
    public AbstractServerResponse parseDeleteNote(InputStream is, AbstractRequestData requestData) throws Exception {
        NoteDeletedResponseData responseData = new NoteDeletedResponseData();
        ServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        boolean status = jsonObject.optBoolean("status");
        responseData.setNoteStatus(status);
        serverResponse.setData(responseData);

        if (!status) {
            return getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * Builds a complete Route from one route JSON object: addresses with notes, manifest
     * timestamps and local visited/departed overrides, the map path, totals, parameters and
     * turn-by-turn directions. Notes are saved to the local database before the route itself is
     * assembled. Missing required keys such as addresses, parameters, rt, route_revenue,
     * trip_distance, route_duration_sec, route_name, optimize, avoid, distance_unit or lock_last
     * throw JSONException. Four work ids use this parser, including route by id, route info and
     * move address.
     */
    public AbstractServerResponse parseRouteView(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        Context context = RouteForMeApplication.getInstance();

        // IOUtils.toString keeps the body's line breaks, unlike getResponseString, and nothing
        // about the body is logged here.
        String response = IOUtils.toString(inputStream);

        JSONObject json = JSONObjectInstrumentation.init(response);

        // route id
        String routeId = json.optString("route_id");

        ArrayList<Note> notes = new ArrayList<Note>();
        JSONArray addressesJSONArray = json.getJSONArray("addresses");
        // One Gson instance is shared by every note, address and direction mapping below.
        Gson gson = new GsonBuilder().create();
        ArrayList<Address> addresses = new ArrayList<Address>();

        JSONObject parameters = json.getJSONObject("parameters");
        // rt is read before the address loop because it decides how many address entries are
        // turned into addresses.
        boolean isRoundTrip = parameters.getBoolean("rt");

        // The last element of the addresses JSON array is skipped when round trip option is enabled.
        int tripRouteSize;
        if (isRoundTrip) {
            // For example, 5 entries with rt true give tripRouteSize 4, so indices 0 to 3 become
            // addresses.
            tripRouteSize = addressesJSONArray.length() - 1;
        } else {
            tripRouteSize = addressesJSONArray.length();
        }

        // 'Visited' and 'Departed' states stored locally override the states received from server.
        Map<Long,Boolean> tempAddressVisitedStateMap = DBAdapter.getInstance(context).getTempAddressVisitedStates();

        // Both maps are read once before the loop and may be null; the null checks inside the loop
        // then skip the override.
        Map<Long,Boolean> tempAddressDepartedStateMap = DBAdapter.getInstance(context).getTempAddressDepartedStates();

        for (int i = 0; i < tripRouteSize; ++i) {
            JSONObject addObject = addressesJSONArray.getJSONObject(i);

            // notes is required on every address, and an address without it throws JSONException.
            // Each note is tagged with its address's route_destination_id and this route's id
            // before being collected.
            JSONArray notesJSONArray = addObject.getJSONArray("notes");
            for (int k = 0; k < notesJSONArray.length(); ++k) {
                JSONObject noteObject = notesJSONArray.getJSONObject(k);

                String jsonString;
                // noteObject is always a JSONObject and gson always a Gson, so the instrumented
                // toString and GsonInstrumentation.fromJson are the branches taken. The same
                // pattern repeats for addresses, direction locations and the other Gson mappings
                // in this class.
                if (!(noteObject instanceof JSONObject)) {
                    jsonString = noteObject.toString();
                } else {
                    jsonString = JSONObjectInstrumentation.toString(noteObject);
                }
                Note note = !(gson instanceof Gson) ? gson.fromJson(jsonString, Note.class) : GsonInstrumentation.fromJson(gson, jsonString, Note.class);
                note.setAddressId(addObject.getLong("route_destination_id"));
                note.setRouteId(routeId);
                notes.add(note);
            }
            long estimatedArrivalTimeTS = 0L;
            long projectedArrivalTimeTS = 0L;
            long projectedDepartureTimeTS = 0L;
            // Each timestamp stays 0 when the address has no manifest object or the manifest lacks
            // that key.
            JSONObject manifest = addObject.optJSONObject("manifest");
            if (manifest != null) {
                estimatedArrivalTimeTS = manifest.optLong("estimated_arrival_time_ts", 0L);
            }
            if (manifest != null) {
                projectedArrivalTimeTS = manifest.optLong("projected_arrival_time_ts", 0L);
            }
            if (manifest != null) {
                projectedDepartureTimeTS = manifest.optLong("projected_departure_time_ts", 0L);
            }
            String jsonString;
            if (!(addObject instanceof JSONObject)) {
                jsonString = addObject.toString();
            } else {
                jsonString = JSONObjectInstrumentation.toString(addObject);
            }
            // The whole address object is mapped by Gson, and the three timestamps read from
            // manifest are then set on the result explicitly.
            Address addr = !(gson instanceof Gson) ? gson.fromJson(jsonString, Address.class) : GsonInstrumentation.fromJson(gson, jsonString, Address.class);
            addr.setDynamicEstimatedArrivalTimestamp(estimatedArrivalTimeTS);
            addr.setProjectedArrivalTime(projectedArrivalTimeTS);
            addr.setProjectedDepartureTime(projectedDepartureTimeTS);

            // If a locally stored Visited state of the current address exists,
            // we override the address Visited state from server.
            long addressId = addr.getAddressID();
            // A local entry wins in either direction: a server address marked visited with a
            // stored false ends up not visited, and the departed map below works the same way.
            if (tempAddressVisitedStateMap != null && tempAddressVisitedStateMap.containsKey(addressId)) {
                boolean visitedState = tempAddressVisitedStateMap.get(addressId);
                addr.setVisited(visitedState);
            }

            // If a locally stored Departed state of the current address exists,
            // we override the address Departed state from server.
            if (tempAddressDepartedStateMap != null && tempAddressDepartedStateMap.containsKey(addressId)) {
                boolean departedState = tempAddressDepartedStateMap.get(addressId);
                addr.setDeparted(departedState);
            }

            Log.d(TAG, "Custom fields config for address " + addr.getName() + ": " + addr.getCustomFieldsConfig());

            addresses.add(addr);
        }

        // All notes from every address are written in one call after the loop. If any address
        // fails to parse, the exception leaves the loop first and no note from this reply is
        // written.
        DBAdapter.getInstance(context).addNoteList(notes, true);

        // path is optional; without it the route gets an empty Path. Each point is stored twice,
        // as a PointF with x as latitude and y as longitude, and as a LatLng built from the same
        // float values.
        JSONArray pathJSONArray = json.optJSONArray("path");
        Path path = new Path();
        if (pathJSONArray != null) {
            for (int i = 0; i < pathJSONArray.length(); ++i) {
                JSONObject point = pathJSONArray.getJSONObject(i);
                // Coordinates arrive as strings, so a non-numeric lat or lng throws
                // NumberFormatException.
                float lat = Float.parseFloat(point.getString("lat"));
                float lng = Float.parseFloat(point.getString("lng"));
                path.addPoint(new PointF(lat, lng));
                path.addLatLng(new LatLng(lat, lng));
            }
        }

        // These totals arrive as strings and are parsed here; a non-numeric value throws
        // NumberFormatException and a missing key throws JSONException.
        double pathSavings = Double.parseDouble(json.getString("route_revenue"));

        double distance = Double.parseDouble(json.getString("trip_distance"));

        long totalTime = Long.parseLong(json.getString("route_duration_sec"));

        String routeName = parameters.getString("route_name");

        // algorithm_type 100 marks the route as not optimized. Any other value, including the
        // default 1 when the key is missing, counts as optimized, so optimization and
        // disabledOptimization are always opposites.
        int optimized = parameters.optInt("algorithm_type", 1);
        boolean optimization = (optimized != 100);

        String travelMode = parameters.optString("travel_mode", "Driving");
        String optimize = parameters.getString("optimize");
        String avoid = parameters.getString("avoid");
        String distanceUnit = parameters.getString("distance_unit");
        boolean disabledOptimization = optimized == 100;
        boolean lockLast = parameters.getBoolean("lock_last");

        long routeDate = parameters.optLong("route_date", 0);

        // route_time is rounded to the nearest whole value, so 3599.6 becomes 3600 and 0 is used
        // when absent.
        double time = parameters.optDouble("route_time", 0);
        long routeTime = Math.round(time);

        // The geofence polygon size defaults to 0.0 when the reply omits it.
        double geofencePolygonSize = json.optDouble("geofence_polygon_size", 0.0);
        String geofencePolygonType = json.optString("geofence_polygon_type");

        // processing of directions
        ArrayList<Direction> directions = new ArrayList<Direction>();
        // Each element of directions adds one title entry built from its location object, followed
        // by one entry per step, all in a single flat list in order. For two legs with three steps
        // each the list holds 8 entries: title, 3 steps, title, 3 steps. Without a directions
        // array the list stays empty.
        JSONArray directionsJSONArray = json.optJSONArray("directions");
        if (directionsJSONArray != null) {
            for (int i = 0; i < directionsJSONArray.length(); ++i) {
                // Every element must hold both steps and location; getJSONArray and getJSONObject
                // throw JSONException otherwise.
                JSONArray stepsJSONArray = directionsJSONArray.getJSONObject(i).getJSONArray("steps");
                Direction lastDirectionInStepsArray = null;

                JSONObject locationNode = directionsJSONArray.getJSONObject(i).getJSONObject("location");

                String jsonString;
                if (!(locationNode instanceof JSONObject)) {
                    jsonString = locationNode.toString();
                } else {
                    jsonString = JSONObjectInstrumentation.toString(locationNode);
                }
                Direction directionLocationNode = !(gson instanceof Gson) ? gson.fromJson(jsonString, Direction.class) : GsonInstrumentation.fromJson(gson, jsonString, Direction.class);
                // The travel distance in miles times 1.60934 goes to the km field, so 10.0 gives
                // 16.0934. The distance field keeps the value exactly as received.
                directionLocationNode.setDistance_km((float)(directionLocationNode.getTravelDistance() * 1.60934));
                directionLocationNode.setDistance(directionLocationNode.getTravelDistance());
                directionLocationNode.setIsTitle(true);
                // The title entry's travel mode is set to the leg index i, while the step entries
                // below get 1 for walking and 0 otherwise.
                directionLocationNode.setTravelMode(i);
                directions.add(directionLocationNode);

                for (int j = 0; j < stepsJSONArray.length(); ++j) {
                    JSONObject obj = stepsJSONArray.getJSONObject(j);
                    String dir = obj.getString("direction");
                    // Each step needs direction, distance and maneuverType, and distance must be a
                    // numeric string. The same string is parsed twice, once kept as miles and once
                    // converted to kilometres.
                    Float dist_mil = Float.parseFloat(obj.getString("distance"));
                    // A step distance of 2.0 mi gives 2.0 * 1.60934 = 3.22 km here.
                    Float dist_km = (float) (Float.parseFloat(obj.getString("distance")) * 1.60934);
                    String maneuver_type = obj.getString("maneuverType");

                    // The step travel mode is 1 when the route's travel_mode equals walking in any
                    // letter case, else 0.
                    Direction direction = new Direction(dir, dist_mil, dist_km, "walking".equalsIgnoreCase(travelMode) ? 1 : 0, maneuver_type);
                    directions.add(direction);
                    lastDirectionInStepsArray = direction;
                }

                // The last step of each leg is replaced by a copy with the arriving flag set. A
                // leg with no steps keeps only its title entry, so nothing is replaced.
                if (lastDirectionInStepsArray != null) {
                    Direction updatedDirection = new Direction(lastDirectionInStepsArray.getName(), lastDirectionInStepsArray.getDistance(false), lastDirectionInStepsArray.getDistance(true),
                            lastDirectionInStepsArray.getTravelMode(), lastDirectionInStepsArray.getManeuver());
                    updatedDirection.setArriving(true);
                    // indexOf finds the entry being replaced, so the arriving copy takes its
                    // position in the flat list.
                    directions.set(directions.indexOf(lastDirectionInStepsArray), updatedDirection);
                }
            }
        }

        // The route is marked as received from the server and as the current route.
        Route route = new Route();
        route.setRouteId(routeId);
        route.setAddreses(addresses);
        route.setDistance(distance);
        route.setPathSavings(pathSavings);
        route.setTotalTravelTime(totalTime);
        route.setGotFromServer(true);
        route.setCurrent(true);
        route.setRoutePath(path);
        route.setOptimization(optimization);
        route.setTravelMode(travelMode);
        route.setOptimize(optimize);
        route.setAvoid(avoid);
        route.setDistanceUnit(distanceUnit);
        route.setOptimizationAsDisabled(disabledOptimization);
        route.setLockLast(lockLast);
        route.setDateStart(routeDate);
        route.setTimeStart(routeTime);
        route.setGeofencePolygonSize(geofencePolygonSize);
        route.setGeofencePolygonType(geofencePolygonType);

        // Directions and total time go to the walking or driving slot depending on travel_mode,
        // and the other slot is left unset here. A missing travel_mode defaults to Driving, so the
        // driving slot is filled.
        if ("walking".equalsIgnoreCase(travelMode)) {
            route.setTotalTravelTimeWalking(totalTime);
            route.setDirectionsWalking(directions);
        } else {
            route.setTotalTravelTimeDriving(totalTime);
            route.setDirectionsDriving(directions);
        }

        // Round trip is only ever switched on here; a reply with rt false leaves the Route's own
        // default in place.
        if (isRoundTrip) {
            route.setRoundTrip(true);
        }

        route.setRouteName(routeName);

        FindRouteByIdResponseData findRouteByIdResponseData = new FindRouteByIdResponseData();
        findRouteByIdResponseData.setRoute(route);
        outServerResponse.setData(findRouteByIdResponseData);
        outServerResponse.setAbstractRequestData(requestData);

        return outServerResponse;
    }

    /**
     * Reads the reply to sharing a route. A false or missing status returns the error from
     * getServerErrorResponse, and a true status returns an empty response.
     */
    public AbstractServerResponse parseShareRoute(InputStream is, AbstractRequestData requestData) throws Exception {
        AbstractServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        boolean status = jsonObject.optBoolean("status", false);
        if (!status) {
            serverResponse = getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * Parses optimized route response into {@link ProblemsData}.
     */
    public AbstractServerResponse parseOptimizeRouteV4(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String responseString = getResponseString(is);
        Gson gson = new GsonBuilder().create();

        // The whole body maps onto ProblemsData with no status check, and Gson ignores keys that
        // match no field, so an error body yields a ProblemsData with fields left at their
        // defaults.
        ProblemsData problemsData = !(gson instanceof Gson) ? gson.fromJson(responseString, ProblemsData.class) : GsonInstrumentation.fromJson(gson, responseString, ProblemsData.class);
        outServerResponse.setData(problemsData);

        return outServerResponse;
    }

    /**
     * Parses optimization problems response into {@link ProblemsData}.
     */
    public AbstractServerResponse parseOptimizationProblemsV4(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String responseString = getResponseString(is);
        Gson gson = new GsonBuilder().create();

        // Same mapping as parseOptimizeRouteV4, used here for the route optimization that converts
        // the older request format.
        ProblemsData routesResponse = !(gson instanceof Gson) ? gson.fromJson(responseString, ProblemsData.class) : GsonInstrumentation.fromJson(gson, responseString, ProblemsData.class);
        outServerResponse.setData(routesResponse);

        return outServerResponse;
    }

    /**
     * Parses a single optimization problem route response into {@link ProblemsData}.
     */
    public AbstractServerResponse parseOptimizationProblemsV4New(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String responseString = getResponseString(is);
        Gson gson = new GsonBuilder().create();

        // responseString contains a single route object, so it is wrapped into ProblemsData.
        OptimizationProblemRoute route = !(gson instanceof Gson) ? gson.fromJson(responseString, OptimizationProblemRoute.class) : GsonInstrumentation.fromJson(gson, responseString, OptimizationProblemRoute.class);

        // The single route becomes a one-element list, so the result has the same shape as the
        // multi-route ProblemsData parsers return. Reoptimize and recompute directions both use
        // this parser.
        List<OptimizationProblemRoute> routes = new ArrayList<>();
        routes.add(route);

        ProblemsData routesResponse = new ProblemsData();
        routesResponse.setRoutes(routes);

        outServerResponse.setData(routesResponse);

        return outServerResponse;
    }

    /**
     * The body is not read; the response only carries the request data back. The assign-user and
     * edit-start/end-time parsers below work the same way.
     */
    public AbstractServerResponse parseRenameRoute(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        outServerResponse.setAbstractRequestData(requestData);

        return outServerResponse;
    }

    public AbstractServerResponse parseAssignUserToRoute(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        outServerResponse.setAbstractRequestData(requestData);

        return outServerResponse;
    }

    public AbstractServerResponse parseEditRouteStartEndTime(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        outServerResponse.setAbstractRequestData(requestData);

        return outServerResponse;
    }

    /**
     * Maps a top-level JSON array of routes into ProblemsData. When the body is an object instead,
     * Gson throws JsonSyntaxException and the body is mapped again as a ServerError, whose error
     * string becomes the message of an ERROR response. So [{...},{...}] gives two routes, while an
     * object body takes the error branch. Three work ids use this parser, including the route list
     * and its search.
     */
    public AbstractServerResponse parseMyRoutesV4(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        AbstractServerResponse outServerResponse;

        String response = getResponseString(inputStream);

        Gson gson = new GsonBuilder().create();

        try {
            ServerResponse successfullServerResponse = new ServerResponse();
            OptimizationProblemRoute[] optimizationProblemsV4 = !(gson instanceof Gson) ? gson.fromJson(response, OptimizationProblemRoute[].class) : GsonInstrumentation.fromJson(gson, response, OptimizationProblemRoute[].class);
            ProblemsData problemsData = new ProblemsData();
            // Arrays.asList gives a fixed-size view over the array, so it is copied into an
            // ArrayList that later code can grow or shrink.
            problemsData.setRoutes(new ArrayList<>(Arrays.asList(optimizationProblemsV4)));
            successfullServerResponse.setData(problemsData);
            outServerResponse = successfullServerResponse;
        } catch (JsonSyntaxException e) {
            ServerError serverError = !(gson instanceof Gson) ? gson.fromJson(response, ServerError.class) : GsonInstrumentation.fromJson(gson, response, ServerError.class);
            outServerResponse = ServerResponse.buildResponse(AbstractServerResponse.Statuses.ERROR, serverError.getErrorString());
        }

        return outServerResponse;
    }

    /**
     * Used for adding an address, deleting all addresses and adding a contact to a route. The body
     * must be a route: convertRouteInfoToAddressesResponse returns its addresses and clears the
     * current route's stored addresses. When it returns null because there is no route_id, the
     * body is parsed again as a JSON object to build the error.
     */
    public AbstractServerResponse parseAddAddress(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(is);

        outServerResponse.setRequestData(requestData);
        FindAddressResponseData findAddressResponseData = convertRouteInfoToAddressesResponse(response, false);
        if (findAddressResponseData == null) {
            // JSONObjectInstrumentation.init throws JSONException if the body is not a JSON
            // object.
            return getServerErrorResponse(JSONObjectInstrumentation.init(response));
        }
        outServerResponse.setData(findAddressResponseData);
        return outServerResponse;
    }

    /**
     * The body maps straight onto SendCurrentLocationResponseData with a default Gson and no
     * status check. Both the immediate and the deferred location sends use this parser, and the
     * request data is attached.
     */
    public AbstractServerResponse parseSendCurrentLocation(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        outServerResponse.setRequestData(requestData);

        String response = getResponseString(is);

        Gson gson = new Gson();

        SendCurrentLocationResponseData scrResponseData = !(gson instanceof Gson) ? gson.fromJson(response, SendCurrentLocationResponseData.class) : GsonInstrumentation.fromJson(gson, response, SendCurrentLocationResponseData.class);

        outServerResponse.setData(scrResponseData);

        return outServerResponse;
    }

    /**
     * Reads the reply to marking a destination visited, for both the immediate and the deferred
     * work id. Only the success response carries the request data; a false or missing status
     * returns the error from getServerErrorResponse.
     */
    public AbstractServerResponse parseMarkDestinationVisited(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse serverResponse = new ServerResponse();
        serverResponse.setRequestData(requestData);
        String response = getResponseString(is);

        Log.d(TAG, "Mark as visited response: " + response);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        boolean status = jsonObject.optBoolean("status", false);
        if (!status) {
            return getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * Reads a RouteInfo from the body and returns its addresses. Also deletes the locally stored
     * addresses of the current route. A body that is not a route returns null and deletes nothing.
     */
    private FindAddressResponseData convertRouteInfoToAddressesResponse(String response, boolean isReoptimized) {
        Gson gson = new GsonBuilder().create();
        RouteInfo routeInfo = !(gson instanceof Gson) ? gson.fromJson(response, RouteInfo.class) : GsonInstrumentation.fromJson(gson, response, RouteInfo.class);
        if (routeInfo == null || routeInfo.getRoute_id() == null) {
            return null;
        }

        // delete old addresses for current route;
        Context context = RouteForMeApplication.getInstance();
        // A current route must exist here.
        Route currentRoute = DataProvider.getInstance().getCurrentRoute();
        // Deletion is keyed by the local table id of the current route, not by the route_id in the
        // body, so it clears whichever route is current when the reply arrives.
        long currentRouteId = currentRoute.getTableId();
        DBAdapter.getInstance(context).deleteAddressesByRoute(currentRouteId);

        List<Address> optimizedAddressesList = new ArrayList<Address>();
        if (routeInfo != null) {
            optimizedAddressesList = routeInfo.getAddresses();
        }

        FindAddressResponseData findAddressResponseData = new FindAddressResponseData();
        findAddressResponseData.setAddresses(optimizedAddressesList);
        return findAddressResponseData;
    }

    /**
     * Ignores the body and returns an empty response with no request data; the delete-all parser
     * below does the same.
     */
    public AbstractServerResponse parseDeleteAddress(InputStream is, AbstractRequestData requestData) throws Exception {
        return new ServerResponse();
    }

    public AbstractServerResponse parseDeleteAllAddresses(InputStream is, AbstractRequestData requestData) throws Exception {
        return new ServerResponse();
    }

    /**
     * Success is signalled by "deleted" rather than "status"; a false or missing value returns the
     * error from getServerErrorResponse.
     */
    public AbstractServerResponse parseDeleteRoute(InputStream is, AbstractRequestData requestData) throws Exception {
        AbstractServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        boolean status = jsonObject.optBoolean("deleted", false);
        if (!status) {
            serverResponse = getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * Only requires the body to parse as a JSON object, since init throws otherwise. The returned
     * response carries no data.
     */
    public AbstractServerResponse parseAddressSuggestions(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response.toString());
        jsonObject.optBoolean("status", false);

        return outServerResponse;
    }

    /**
     * Parses address book response contact list in json stream.
     */
    public AbstractServerResponse parseGetAddressBookContacts(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        Gson gson = new GsonBuilder().create();

        AddressBookContact contact;
        List<AddressBookContact> contacts = new ArrayList<AddressBookContact>();

        // Streams the body with UTF-8 decoding instead of loading it into a string. Only the
        // results array of the top-level object is mapped, and every other key's value is skipped
        // with skipValue.
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("results".equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Each fromJson call consumes one array element from the shared reader and
                    // advances it, so the loop ends once the array has no next element.
                    contact = !(gson instanceof Gson) ? gson.fromJson(reader, AddressBookContact.class) : (AddressBookContact) GsonInstrumentation.fromJson(gson, reader, AddressBookContact.class);
                    contacts.add(contact);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        reader.close();

        Context context = RouteForMeApplication.getInstance();
        // The stored contacts are cleared only after the whole stream has parsed, so a malformed
        // body throws before the old contacts are removed. An empty results array leaves the store
        // empty.
        DBAdapter.getInstance(context).clearAddressBookContactList();
        MyLog.info(TAG, "Address book contacts amount: " + contacts.size());

        if (contacts != null && contacts.size() > 0) {
            DBAdapter.getInstance(context).addAddressBookContactList(contacts);
        }

        return outServerResponse;
    }

    /**
     * Maps the body onto one AddressBookContact and returns it with the request data, with no
     * status check. The edit parser below does the same.
     */
    public AbstractServerResponse parseAddAddressBookContact(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(is);

        Gson gson = new GsonBuilder().create();
        AddressBookContact contact = !(gson instanceof Gson) ? gson.fromJson(response, AddressBookContact.class) : GsonInstrumentation.fromJson(gson, response, AddressBookContact.class);

        outServerResponse.setRequestData(requestData);
        outServerResponse.setData(contact);

        return outServerResponse;
    }

    public AbstractServerResponse parseEditAddressBookContact(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(is);

        Gson gson = new GsonBuilder().create();
        AddressBookContact contact = !(gson instanceof Gson) ? gson.fromJson(response, AddressBookContact.class) : GsonInstrumentation.fromJson(gson, response, AddressBookContact.class);

        outServerResponse.setRequestData(requestData);
        outServerResponse.setData(contact);

        return outServerResponse;
    }

    /**
     * Request data is attached only on success; a false or missing status returns the error from
     * getServerErrorResponse.
     */
    public AbstractServerResponse parseDeleteAddressBookContact(InputStream is, AbstractRequestData requestData) throws Exception {
        AbstractServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(is);

        JSONObject jsonObject = JSONObjectInstrumentation.init(response);
        boolean status = jsonObject.optBoolean("status", false);
        if (status) {
            ((ServerResponse)serverResponse).setRequestData(requestData);
        } else {
            serverResponse = getServerErrorResponse(jsonObject);
        }

        return serverResponse;
    }

    /**
     * The status goes into the data as a success flag instead of producing an error response; a
     * missing status gives false.
     */
    public AbstractServerResponse parseLinkRoutes(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String response = getResponseString(is);

        JSONObject rootJSONObject = JSONObjectInstrumentation.init(response);

        boolean status = rootJSONObject.optBoolean("status");

        LinkRoutesResponseData linkRoutesResponseData = new LinkRoutesResponseData();

        linkRoutesResponseData.setSuccessfull(status);

        outServerResponse.setData(linkRoutesResponseData);

        return outServerResponse;
    }

    /**
     * Saves the body as a file in the captured image folder, named after the last path segment of
     * the note's upload URL, and returns that name and folder. requestData must be a Note, or the
     * cast throws ClassCastException. A null stream returns an empty response with no data.
     */
    public AbstractServerResponse parseDownloadImage(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        if (is != null) {
            // An upload URL ending in /img/photo.jpg gives the name photo.jpg. A URL without any
            // slash gives lastIndexOf -1, so the whole URL becomes the file name.
            String imageName = ((Note)requestData).getUploadUrl().substring(((Note)requestData).getUploadUrl().lastIndexOf("/") + 1);

            File dir = new File(BitmapUtils.getCapturedImagePath() + "/");
            // mkdirs creates any missing folders and does nothing when they already exist. Its
            // result is not checked, so a failure only surfaces when the output stream is opened.
            dir.mkdirs();

            // Create a File for saving an image
            File imageFile = new File(BitmapUtils.getCapturedImagePath() + "/", imageName);

            FileOutputStream fos = new FileOutputStream(imageFile);

            // completed stays false if a read or a write throws. The finally block then closes the
            // file and deletes the partial image, and the exception still propagates.
            boolean completed = false;
            try {
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream,
                // writing only the len bytes each read filled.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                completed = true;
            } finally {
                fos.close();
                if (!completed) {
                    imageFile.delete();
                }
            }

            DownloadImageResponseData responseData = new DownloadImageResponseData();
            responseData.setName(imageName);
            responseData.setPath(BitmapUtils.getCapturedImagePath() + "/");

            outServerResponse.setData(responseData);

            return outServerResponse;
        } else {
            return outServerResponse;
        }
    }

    public AbstractServerResponse parseEditAddress(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        outServerResponse.setRequestData(requestData);

        return outServerResponse;
    }

    public AbstractServerResponse parseEditCustomData(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String response = getResponseString(inputStream);
        Log.d(TAG, "Edit custom data response:" + response);
        outServerResponse.setRequestData(requestData);

        return outServerResponse;
    }

    /**
     * Used for lookups by zip code and by zip code with house number. It maps a top-level array of
     * street addresses, then sorts them by street name ascending with String.compareTo, which
     * orders uppercase letters before lowercase.
     */
    public AbstractServerResponse parseStreetAddressServerResponse(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(is);

        Gson gson = new GsonBuilder().create();
        ArrayList<StreetAddress> streetAddresses = new ArrayList<StreetAddress>();

        streetAddresses.addAll(Arrays.asList(!(gson instanceof Gson) ? gson.fromJson(response, StreetAddress[].class) : GsonInstrumentation.fromJson(gson, response, StreetAddress[].class)));

        Collections.sort(streetAddresses, new Comparator<StreetAddress>() {
            @Override
            public int compare(StreetAddress lhs, StreetAddress rhs) {
                int result = -1;
                try {
                    String lhsName = lhs.getStreetName();
                    String rhsName = rhs.getStreetName();
                    // Entries with a null name sort after all named ones: a null name against
                    // "Main" gives 1, and two nulls give 0.
                    if (lhsName == null || rhsName == null) {
                        return lhsName == null ? (rhsName == null ? 0 : 1) : -1;
                    }
                    result = lhsName.compareTo(rhsName);
                } catch (Exception e) {
                    Log.w(TAG, "Streed address comparison exception", e);
                }
                return result;
            }
        });

        StreetAddressResponseData streetAddressResponseData = new StreetAddressResponseData();
        streetAddressResponseData.setStreetAddressList(streetAddresses);

        outServerResponse.setData(streetAddressResponseData);

        return outServerResponse;
    }

    /**
     * Ignores the body of the session expiry reply and returns an empty response.
     */
    public AbstractServerResponse parseExpireSessionResponse(InputStream is, AbstractRequestData requestData) throws Exception {
        return new ServerResponse();
    }

    public AbstractServerResponse parseFedexOCRServerResponse(InputStream is, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(is);
        Log.d(TAG, "OCR Fedex response: " + response);

        JSONObject ocrRootJsonObject = JSONObjectInstrumentation.init(response);
        // Only a body with a manifest object gets data. Any other body returns the response with
        // no data and no error status.
        if (ocrRootJsonObject.has("manifest")) {
            Gson gson = new GsonBuilder().create();
            JSONObject manifestJsonOBject = ocrRootJsonObject.getJSONObject("manifest");
            String jsonString;
            if (!(manifestJsonOBject instanceof JSONObject)) {
                jsonString = manifestJsonOBject.toString();
            } else {
                jsonString = JSONObjectInstrumentation.toString(manifestJsonOBject);
            }
            OCRFedexRouteData ocrRouteData = !(gson instanceof Gson) ? gson.fromJson(jsonString, OCRFedexRouteData.class) : GsonInstrumentation.fromJson(gson, jsonString, OCRFedexRouteData.class);

            FedexOCRReaderResponseData ocrReaderResponseData = new FedexOCRReaderResponseData(ocrRouteData);
            outServerResponse.setData(ocrReaderResponseData);
        }

        return outServerResponse;
    }

    public AbstractServerResponse parseAmazonOCRServerResponse(InputStream inputStream, AbstractRequestData requestDataInput) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(inputStream);
        Log.d(TAG, "OCR Amazon response: " + response);

        Gson gson = new GsonBuilder().create();

        // The whole body maps onto a single OCR address object and is wrapped in the response
        // data, with no status check.
        OCRAmazonAddress ocrAmazonAddress = !(gson instanceof Gson) ? gson.fromJson(response, OCRAmazonAddress.class) : GsonInstrumentation.fromJson(gson, response, OCRAmazonAddress.class);

        AmazonOCRReaderResponseData amazonOCRReaderResponseData = new AmazonOCRReaderResponseData(ocrAmazonAddress);
        outServerResponse.setData(amazonOCRReaderResponseData);

        return outServerResponse;
    }

    /**
     * Parses response of bulk geocoding request.
     */
    public AbstractServerResponse parseBulkGeocoding(InputStream bulkGeocodingInputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(bulkGeocodingInputStream);
        Log.d(TAG, "Bulk geocode parsing response: " + response);

        Gson gson = new GsonBuilder().create();

        // The whole body maps onto BulkGeocodeResponseData. Single items are parsed separately by
        // parseBulkGeocodingAddressItem, each from its own string.
        BulkGeocodeResponseData bulkGeocodeResponseData = !(gson instanceof Gson) ? gson.fromJson(response, BulkGeocodeResponseData.class) : GsonInstrumentation.fromJson(gson, response, BulkGeocodeResponseData.class);

        outServerResponse.setData(bulkGeocodeResponseData);

        return outServerResponse;
    }

    /**
     * Parses one item of response of bulk geocoding request.
     */
    public AddressList parseBulkGeocodingAddressItem(String bulkAddressResponse) throws Exception {
        AddressList addressList = new AddressList();

        // The item must hold an address object with a geocodings array, and either missing throws
        // JSONException. route_destination_id defaults to 0, and alias and address to null.
        JSONObject bulkAddressJsonObject = JSONObjectInstrumentation.init(bulkAddressResponse);
        JSONObject addressJsonObject = bulkAddressJsonObject.getJSONObject("address");

        int routeDestinationId = addressJsonObject.optInt("route_destination_id", 0);
        String alias = addressJsonObject.optString("alias", null);
        String address = addressJsonObject.optString("address", null);

        addressList.setRouteDestinationId(routeDestinationId);
        addressList.setAlias(alias);
        addressList.setAddressName(address);

        JSONArray geocodingsJsonArray = addressJsonObject.getJSONArray("geocodings");
        if (geocodingsJsonArray.length() > 0) {
            // Each geocoding becomes one Address carrying the item's alias. An empty array leaves
            // the list holding only the item's id, alias and name.
            for (int i = 0; i < geocodingsJsonArray.length(); i++) {
                JSONObject geocodingJsonObject = geocodingsJsonArray.getJSONObject(i);

                // curbside_coordinates is required on each geocoding, because optDouble on the
                // null that optJSONObject returns for an absent key throws NullPointerException.
                JSONObject curbsideCoordinatesJsonObject = geocodingJsonObject.optJSONObject("curbside_coordinates");

                // Unlike parseGeoCodeAddress, lat and lng sit directly on the geocoding object
                // rather than inside a coordinates object.
                double lat = geocodingJsonObject.optDouble("lat", 0);
                double lng = geocodingJsonObject.optDouble("lng", 0);
                double curbsideLat = curbsideCoordinatesJsonObject.optDouble("lat", 0);
                double curbsideLng = curbsideCoordinatesJsonObject.optDouble("lng", 0);

                String name = geocodingJsonObject.optString("name");
                Address geocodedAddress = new Address(name, lat, lng);
                geocodedAddress.setAlias(alias);
                geocodedAddress.setCurbsideLatitude(curbsideLat);
                geocodedAddress.setCurbsideLongitude(curbsideLng);

                addressList.add(geocodedAddress);
            }
        }

        return addressList;
    }

    /**
     * Parses response of activity stream request.
     */
    public AbstractServerResponse parseActivityStreamResponse(InputStream activityStreamInputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(activityStreamInputStream);
        Log.d(TAG, "Activity stream response: " + response);

        Gson gson = new GsonBuilder().create();

        // The whole body maps onto ActivityStreamResponseData with no status check.
        ActivityStreamResponseData activityStreamResponseData = !(gson instanceof Gson) ? gson.fromJson(response, ActivityStreamResponseData.class) : GsonInstrumentation.fromJson(gson, response, ActivityStreamResponseData.class);

        outServerResponse.setData(activityStreamResponseData);

        return outServerResponse;
    }

    /**
     * Parses response of add custom activity request.
     */
    public AbstractServerResponse parseAddCustomActivityResponse(InputStream addCustomActivityInputStream, AbstractRequestData requestData) throws Exception {
        // The body is read only for the log line; the returned response carries no data.
        ServerResponse serverResponse = new ServerResponse();
        String response = getResponseString(addCustomActivityInputStream);
        Log.d(TAG, "Add custom activity response: " + response);

        return serverResponse;
    }

    /**
     * Parses response of duplicate route request.
     */
    public AbstractServerResponse parseDuplicateRouteResponse(InputStream duplicateRouteInputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(duplicateRouteInputStream);
        Log.d(TAG, "Duplicate route response: " + response);

        Gson gson = new GsonBuilder().create();

        // The whole body maps onto DuplicateRouteResponseData with no status check.
        DuplicateRouteResponseData duplicateRouteResponseData = !(gson instanceof Gson) ? gson.fromJson(response, DuplicateRouteResponseData.class) : GsonInstrumentation.fromJson(gson, response, DuplicateRouteResponseData.class);

        outServerResponse.setData(duplicateRouteResponseData);

        return outServerResponse;
    }

    /**
     * Maps the results array into a list of users. Without a results key the data holds no user
     * list, and it is still attached to the response.
     */
    public AbstractServerResponse parseGetUserList(InputStream getUserListInputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(getUserListInputStream);
        GetUsersResponseData getUsersResponseData = new GetUsersResponseData();
        Gson gson = new GsonBuilder().create();
        // A TypeToken keeps the List<User> element type for Gson; a raw list type would give Gson
        // no element type to map each entry onto.
        Type listType = new TypeToken<List<User>>() {
        }.getType();
        JSONObject rootJSONObject = JSONObjectInstrumentation.init(response);
        if (rootJSONObject.has("results")) {
            JSONArray resultsJSONArray = rootJSONObject.getJSONArray("results");
            String jsonString;
            if (!(resultsJSONArray instanceof JSONArray)) {
                jsonString = resultsJSONArray.toString();
            } else {
                // The results array is turned back into JSON text so Gson can map it with the
                // TypeToken above.
                jsonString = JSONArrayInstrumentation.toString(resultsJSONArray);
            }
            List<User> userList = !(gson instanceof Gson) ? gson.fromJson(jsonString, listType) : (List) GsonInstrumentation.fromJson(gson, jsonString, listType);

            getUsersResponseData.setUserList(userList);
        }
        outServerResponse.setData(getUsersResponseData);
        Log.d(TAG, "Get user list:" + response);

        return outServerResponse;
    }

    /**
     * A body with an errors array becomes an ERROR response whose message is the array's last
     * entry. Any other body leaves the response as created; an empty errors array throws
     * JSONException. The edit-user and move-subuser parsers below follow the same rule.
     */
    public AbstractServerResponse parseAddNewSubUser(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(inputStream);
        Log.d(TAG, "Add new subuser response:" + response);

        JSONObject errorsJSONObject = JSONObjectInstrumentation.init(response);
        if (errorsJSONObject.has("errors")) {
            JSONArray errorsJSONArray = errorsJSONObject.getJSONArray("errors");
            outServerResponse.setStatus(AbstractServerResponse.Statuses.ERROR);
            outServerResponse.setMessage(errorsJSONArray.getString(errorsJSONArray.length() - 1));
        }


        return outServerResponse;
    }

    public AbstractServerResponse parseEditUser(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String response = getResponseString(inputStream);
        Log.d(TAG, "Edit user response:" + response);

        JSONObject errorsJSONObject = JSONObjectInstrumentation.init(response);
        if (errorsJSONObject.has("errors")) {
            JSONArray errorsJSONArray = errorsJSONObject.getJSONArray("errors");
            outServerResponse.setStatus(AbstractServerResponse.Statuses.ERROR);
            outServerResponse.setMessage(errorsJSONArray.getString(errorsJSONArray.length() - 1));
        }

        return outServerResponse;
    }

    /**
     * Maps the body onto RemoveUserResponseData only when it has a status key. Otherwise an empty
     * instance is attached, so the data set here is never null.
     */
    public AbstractServerResponse parseRemoveUser(InputStream removeUserInputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String reponseString = getResponseString(removeUserInputStream);
        Gson gson = new GsonBuilder().create();
        JSONObject responseJSONObject = JSONObjectInstrumentation.init(reponseString);
        RemoveUserResponseData removeUserResponseData = new RemoveUserResponseData();

        if (responseJSONObject.has("status")) {
            removeUserResponseData = !(gson instanceof Gson) ? gson.fromJson(reponseString, RemoveUserResponseData.class) : GsonInstrumentation.fromJson(gson, reponseString, RemoveUserResponseData.class);
        }

        outServerResponse.setData(removeUserResponseData);

        return outServerResponse;
    }

    public AbstractServerResponse parseMoveSubUser(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(inputStream);

        JSONObject errorsJSONObject = JSONObjectInstrumentation.init(response);
        if (errorsJSONObject.has("errors")) {
            JSONArray errorsJSONArray = errorsJSONObject.getJSONArray("errors");
            outServerResponse.setStatus(AbstractServerResponse.Statuses.ERROR);
            outServerResponse.setMessage(errorsJSONArray.getString(errorsJSONArray.length() - 1));
        }

        return outServerResponse;
    }

    public AbstractServerResponse parseTeamMemberLastKnownPositions(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String response = getResponseString(inputStream);

        Gson gson = new GsonBuilder().create();

        // The whole body maps onto the team member's last positions data, which is returned with
        // the request data.
        GetTeamMemberLastPositionsResponseData getLastKnownLocationResponseData = !(gson instanceof Gson) ? gson.fromJson(response, GetTeamMemberLastPositionsResponseData.class) : GsonInstrumentation.fromJson(gson, response, GetTeamMemberLastPositionsResponseData.class);

        outServerResponse.setRequestData(requestData);
        outServerResponse.setData(getLastKnownLocationResponseData);

        return outServerResponse;
    }

    public AbstractServerResponse parseTeamLastKnownPositions(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();

        String response = getResponseString(inputStream);
        Gson gson = new GsonBuilder().create();

        return outServerResponse;
    }

    public AbstractServerResponse parseLastSubscription(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(inputStream);

        Gson gson = new GsonBuilder().create();

        // The whole body maps onto PurchaseResponseData, which is returned with the request data
        // and no status check.
        PurchaseResponseData purchaseResponseData = !(gson instanceof Gson) ? gson.fromJson(response, PurchaseResponseData.class) : GsonInstrumentation.fromJson(gson, response, PurchaseResponseData.class);

        outServerResponse.setRequestData(requestData);
        outServerResponse.setData(purchaseResponseData);

        return outServerResponse;
    }

    /**
     * Used both for uploading a route addresses file and for importing address data from cloud
     * storage. The whole body maps onto the upload response data.
     */
    public AbstractServerResponse parseUploadAddressesServerResponse(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(inputStream);

        Gson gson = new GsonBuilder().create();

        UploadAddressesFileResponseData uploadAddressesResponseData = !(gson instanceof Gson) ? gson.fromJson(response, UploadAddressesFileResponseData.class) : GsonInstrumentation.fromJson(gson, response, UploadAddressesFileResponseData.class);

        outServerResponse.setRequestData(requestData);
        outServerResponse.setData(uploadAddressesResponseData);

        return outServerResponse;
    }

    public AbstractServerResponse parsePreviewUploadedAddressesFile(InputStream inputStream, AbstractRequestData requestData) throws Exception {
        ServerResponse outServerResponse = new ServerResponse();
        String response = getResponseString(inputStream);

        Gson gson = new GsonBuilder().create();

        // The whole body maps onto the preview data of an uploaded spreadsheet file, returned with
        // the request data.
        PreviewUploadedAddressesResponseData previewUploadedAddressesResponseData = !(gson instanceof Gson) ? gson.fromJson(response, PreviewUploadedAddressesResponseData.class) : GsonInstrumentation.fromJson(gson, response, PreviewUploadedAddressesResponseData.class);

        outServerResponse.setRequestData(requestData);
        outServerResponse.setData(previewUploadedAddressesResponseData);

        return outServerResponse;
    }

    /**
     * Selects the parser for a work id, and several ids share one parser: login and registration
     * both use parseAuthentication, and four route ids use parseRouteView. An id without a case
     * returns a generic server error response without reading the stream. Exceptions thrown by a
     * parser propagate to the caller unchanged.
     */
    public AbstractServerResponse parseServerResponse(int idAction, InputStream is, AbstractRequestData requestData) throws Exception {
        AbstractServerResponse parsedObject;

        switch (idAction) {
            case Work.WORK_VERIFY_DEVICE_LICENSE:
                parsedObject = parseVerificationDeviceLicense(is, requestData);
                break;
            case Work.WORK_VALIDATION:
                parsedObject = parseValidationRequest(is, requestData);
                break;
            case Work.WORK_AUTHENTICATION:
                parsedObject = parseAuthentication(is, requestData);
                break;
            case Work.WORK_REGISTRATION:
                parsedObject = parseAuthentication(is, requestData);
                break;
            case Work.WORK_FIND_ADDRESS:
                parsedObject = parseGeoCodeAddress(is, requestData);
                break;
            case Work.WORK_PURCHASE_NOTIFICATION:
                parsedObject = parseReportSubscription(is, requestData);
                break;
            case Work.WORK_GET_ROUTE_BY_ID:
                parsedObject = parseRouteView(is, requestData);
                break;
            case Work.WORK_SHARE_ROUTE:
                parsedObject = parseShareRoute(is, requestData);
                break;
            case Work.WORK_GET_ROUTE_BY_ID_PUSHER:
                parsedObject = parseRouteView(is, requestData);
                break;
            case Work.WORK_SEND_CURRENT_LOCATION:
                parsedObject = parseSendCurrentLocation(is, requestData);
                break;
            case Work.WORK_MARK_DESTINATION_VISITED:
                parsedObject = parseMarkDestinationVisited(is, requestData);
                break;
            case Work.WORK_OPTIMIZE_ADDRESS_V4:
                parsedObject = parseOptimizeRouteV4(is, requestData);
                break;
            case Work.WORK_GET_MY_ROUTES:
                parsedObject = parseMyRoutesV4(is, requestData);
                break;
            case Work.WORK_GET_ROUTE_INFO:
                parsedObject = parseRouteView(is, requestData);
                break;
            case Work.WORK_SEND_CURRENT_LOCATION_DEFERRED:
                parsedObject = parseSendCurrentLocation(is, requestData);
                break;
            case Work.WORK_ADD_NOTE:
                parsedObject = parseAddNote(is, requestData);
                break;
            case Work.WORK_REOPTIMIZE_ROUTE:
                // Reoptimize receives a single route object, so it goes through the parser that
                // wraps that route in a ProblemsData.
                parsedObject = parseOptimizationProblemsV4New(is, requestData);
                break;
            case Work.WORK_ADD_ADDRESS:
                parsedObject = parseAddAddress(is, requestData);
                break;
            case Work.WORK_MARK_DESTINATION_VISITED_DEFERRED:
                parsedObject = parseMarkDestinationVisited(is, requestData);
                break;
            case Work.WORK_DELETE_ADDRESS:
                parsedObject = parseDeleteAddress(is, requestData);
                break;
            case Work.WORK_DELETE_ROUTE:
                parsedObject = parseDeleteRoute(is, requestData);
                break;
            case Work.WORK_GET_ADDRESS_BOOK_CONTACTS:
                parsedObject = parseGetAddressBookContacts(is, requestData);
                break;
            case Work.WORK_ADD_ADDRESS_BOOK_CONTACT:
                parsedObject = parseAddAddressBookContact(is, requestData);
                break;
            case Work.WORK_EDIT_ADDRESS_BOOK_CONTACT:
                parsedObject = parseEditAddressBookContact(is, requestData);
                break;
            case Work.WORK_DELETE_ADDRESS_BOOK_CONTACT:
                parsedObject = parseDeleteAddressBookContact(is, requestData);
                break;
            case Work.WORK_GET_ADDRESS_SUGGESTIONS:
                parsedObject = parseAddressSuggestions(is, requestData);
                break;
            case Work.WORK_DOWNLOAD_IMAGE:
                parsedObject = parseDownloadImage(is, requestData);
                break;
            case Work.WORK_LINK_ROUTES:
                parsedObject = parseLinkRoutes(is, requestData);
                break;
            case Work.WORK_OPTIMIZE_ROUTE_V3_TO_V4:
                parsedObject = parseOptimizationProblemsV4(is, requestData);
                break;

            case Work.WORK_MOVE_ADDRESS:
                parsedObject = parseRouteView(is, requestData);
                break;
            case Work.WORK_DELETE_NOTE:
                parsedObject = parseDeleteNote(is, requestData);
                break;
            // Deleting all addresses expects a route body like adding an address, so it goes
            // through parseAddAddress and also clears the current route's stored addresses.
            case Work.WORK_DELETE_ALL_ADDRESSES:
                parsedObject = parseAddAddress(is, requestData);
                break;
            case Work.WORK_MARK_ADDRESS_DEPARTED:
                parsedObject = parseMarkAddressDeparted(is, requestData);
                break;
            case Work.WORK_RENAME_ROUTE:
                parsedObject = parseRenameRoute(is, requestData);
                break;
            case Work.WORK_EDIT_ADDRESS:
                parsedObject = parseEditAddress(is, requestData);
                break;
            case Work.WORK_ADD_ADDRESS_BOOK_CONTACT_TO_ROUTE:
                parsedObject = parseAddAddress(is, requestData);
                break;
            case Work.WORK_GET_MY_ROUTES_PUSHER:
                parsedObject = parseMyRoutesV4(is, requestData);
                break;
            case Work.WORK_GET_MY_ROUTES_SEARCH:
                parsedObject = parseMyRoutesV4(is, requestData);
                break;
            case Work.WORK_MARK_ADDRESS_DEPARTED_DEFERRED:
                parsedObject = parseMarkAddressDeparted(is, requestData);
                break;
            case Work.WORK_EDIT_ROUTE_START_END_TIME:
                parsedObject = parseEditRouteStartEndTime(is, requestData);
                break;
            case Work.WORK_ADD_LOST_NOTE:
                parsedObject = parseAddNote(is, requestData);
                break;
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE:
                parsedObject = parseStreetAddressServerResponse(is, requestData);
                break;
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER:
                parsedObject = parseStreetAddressServerResponse(is, requestData);
                break;
            case Work.WORK_EXPIRE_SESSION:
                parsedObject = parseExpireSessionResponse(is, requestData);
                break;
            case Work.WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING:
                parsedObject = parseFedexOCRServerResponse(is, requestData);
                break;
            case Work.WORK_BULK_ADDRESS_GEOCODING:
                parsedObject = parseBulkGeocoding(is, requestData);
                break;
            case Work.WORK_GET_ACTIVITY_STREAM:
                parsedObject = parseActivityStreamResponse(is, requestData);
                break;
            case Work.WORK_DUPLICATE_ROUTE:
                parsedObject = parseDuplicateRouteResponse(is, requestData);
                break;
            case Work.WORK_EDIT_CUSTOM_DATA:
                parsedObject = parseEditCustomData(is, requestData);
                break;
            case Work.WORK_ADD_CUSTOM_ACTIVITY:
                parsedObject = parseAddCustomActivityResponse(is, requestData);
                break;
            case Work.WORK_UPLOAD_FILE_FOR_OCR_AMAZON_PARSING:
                parsedObject = parseAmazonOCRServerResponse(is, requestData);
                break;
            case Work.WORK_GET_USER_LIST:
                parsedObject = parseGetUserList(is, requestData);
                break;
            case Work.WORK_ADD_NEW_SUB_USER:
                parsedObject = parseAddNewSubUser(is, requestData);
                break;
            case Work.WORK_EDIT_USER:
                parsedObject = parseEditUser(is, requestData);
                break;
            case Work.WORK_REMOVE_USER:
                parsedObject = parseRemoveUser(is, requestData);
                break;
            case Work.WORK_MOVE_SUB_USER:
                parsedObject = parseMoveSubUser(is, requestData);
                break;
            case Work.WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER:
                parsedObject = parseTeamMemberLastKnownPositions(is, requestData);
                break;
            case Work.WORK_ASSIGN_USER_TO_ROUTE:
                parsedObject = parseAssignUserToRoute(is, requestData);
                break;
            case Work.WORK_GET_LAST_POSITIONS_FOR_TEAM:
                parsedObject = parseTeamLastKnownPositions(is, requestData);
                break;
            case Work.WORK_GET_LAST_SUBSCRIPTION:
                parsedObject = parseLastSubscription(is, requestData);
                break;
            case Work.WORK_UPLOAD_ROUTE_ADDRESSES_FILE:
                parsedObject = parseUploadAddressesServerResponse(is, requestData);
                break;
            case Work.WORK_PREVIEW_UPLOADED_CSV_XLS_FILE:
                parsedObject = parsePreviewUploadedAddressesFile(is, requestData);
                break;
            case Work.WORK_RECOMPUTE_DIRECTIONS:
                parsedObject = parseOptimizationProblemsV4New(is, requestData);
                break;
            case Work.WORK_IMPORT_ADDRESS_DATA_FROM_THE_CLOUD:
                parsedObject = parseUploadAddressesServerResponse(is, requestData);
                break;
            // Unknown ids get a generic server error response, and the stream is left unread.
            default:
                parsedObject = ServerResponse.buildServerErrorResponse();
                break;
        }

        return parsedObject;
    }

    /**
     * Reads the stream line by line with the platform default charset and joins the lines without
     * any separator, so the body's line breaks are dropped. Line breaks between JSON tokens carry
     * no meaning, so the string still parses the same.
     */
    public String getResponseString(InputStream instream) throws Exception {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(instream));
        StringBuilder builder = new StringBuilder();

        String line;
        while ((line = bReader.readLine()) != null) {
            builder.append(line);
        }

        // The response body may contain session ids and api keys, so only its length is logged.
        Log.d(TAG, "Response length: " + builder.length());
        return builder.toString();
    }

    /**
     * Builds an ERROR response from the most specific message available: a string "error" field
     * first, else the last entry of "errors", else a generic server error. For
     * {"errors":["a","b"]} the message is "b". An empty or non-array errors value makes
     * getJSONArray or getString throw JSONException, which falls back to the generic error.
     */
    private AbstractServerResponse getServerErrorResponse(JSONObject responseObject) {
        AbstractServerResponse serverResponse;
        // A null fallback makes optString return null only when the key is absent, and that null
        // is what sends the lookup on to the errors array.
        String error = responseObject.optString("error", null);
        if (error != null) {
            serverResponse = ServerResponse.buildResponse(AbstractServerResponse.Statuses.ERROR, error);
            return serverResponse;
        }

        if (responseObject.has("errors")) {
            try {
                JSONArray errorsJSONArray = responseObject.getJSONArray("errors");
                serverResponse = ServerResponse.buildResponse(AbstractServerResponse.Statuses.ERROR, errorsJSONArray.getString(errorsJSONArray.length() - 1));

                return serverResponse;
            } catch (JSONException e) {
                serverResponse = ServerResponse.buildServerErrorResponse();
                return serverResponse;
            }
        }

        serverResponse = ServerResponse.buildServerErrorResponse();
        return serverResponse;
    }
}
