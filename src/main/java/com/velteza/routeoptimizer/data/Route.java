/*
 * Holds one route's stops, notes, schedule, options and computed results in memory, and mirrors
 * several changes into the local database through DBAdapter, keyed by tableId. Stop edits such as
 * move, delete and add end in invalidate(), which drops the computed path and directions and tells
 * the database. The setters for the server route id, the problem id and the stop list write
 * straight through to storage. Distance and travel time are kept per mode, driving and walking,
 * and the mode-neutral getters and setters pick one by reading the saved travel-mode preference on
 * each call, with 0 meaning driving. Start date and time are stored as seconds and recombined into
 * milliseconds for callers.
 */
package com.velteza.routeoptimizer.data;

import android.content.Context;
import android.text.TextUtils;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.ui.fragments.MapFragment;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class Route {

    private static final String TAG = Route.class.getSimpleName();

    private String routeName;
    private boolean isFavorite = false;
    private boolean isLinked;
    private boolean isCurrent;
    private long position = 0;
    private double distance;
    private boolean isRoundTrip = false;
    private boolean lockLast = false;
    /**
     * Key passed to the DBAdapter calls made here; it stays -1 until setTableId is called, so
     * writes made before that carry -1.
     */
    private long tableId = -1;
    /**
     * Both values are seconds: startDate is a UTC day start (or the current time) and timeStart
     * the offset into that day, both set by setStartDateAndTime.
     */
    private long timeStart = 0;
    private long startDate = 0;
    private String travelMode;
    private long timeEnd = 0;
    private String optimize;
    private String avoid;
    private ArrayList<Note> noteList;
    private long timestamp = 0;
    private String distanceUnit;
    private int metric;
    private boolean isOptimizationDisabled = false;
    private double geofencePolygonSize;
    private String geofencePolygonType;
    private double distanceDriving;
    private double distanceWalking;
    private String memberEmail;
    private String memberFirstName;
    private String memberLastName;
    private long memberId;


    public boolean isLinked() {
        return isLinked;
    }

    public void setIsLinked(boolean isLinked) {
        this.isLinked = isLinked;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    private boolean isGotFromServer;

    /**
     * Updates the field and at once writes the id to the database row for tableId; passing null
     * also makes isOptimized false, since that method only tests this field.
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).
                updateRouteID(routeId, tableId);
    }

    public String getRouteId() {
        return routeId;
    }

    /**
     * A non-null value marks the route optimized, and together with both direction lists being
     * null it makes getRecomputeDirections true.
     */
    private String routeId = null;
    /**
     * Ordered stop list; setAddreses and the constructor can replace it wholesale, and they keep
     * the caller's list object rather than copying it.
     */
    private List<Address> addreses = new ArrayList<Address>();
    private Path routePath = new Path();
    private double pathSavings;
    private long totalTravelTime;
    private String problemID;

    private ArrayList<Direction> directionsDriving;
    private ArrayList<Direction> directionsWalking;
    private long totalTravelTimeDriving;
    private long totalTravelTimeWalking;

    public Route(){}

    public String getProblemID() {
        return problemID;
    }

    /**
     * Same write-through pattern as setRouteId, keyed by tableId.
     */
    public void setProblemID(String problemId) {
        this.problemID = problemId;
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).
                updateProblemID(problemId, tableId);
    }

    public boolean isGotFromServer() {
        return isGotFromServer;
    }

    public void setGotFromServer(boolean gotFromServer) {
        isGotFromServer = gotFromServer;
    }

    public double getDistanceDriving() {
        return distanceDriving;
    }

    public void setDistanceDriving(double distanceDriving) {
        this.distanceDriving = distanceDriving;
    }

    public double getDistanceWalking() {
        return distanceWalking;
    }

    public void setDistanceWalking(double distanceWalking) {
        this.distanceWalking = distanceWalking;
    }

    public long getTotalTravelTimeDriving() {
        return totalTravelTimeDriving;
    }

    public void setTotalTravelTimeDriving(long totalTravelTimeDriving) {
        this.totalTravelTimeDriving = totalTravelTimeDriving;
    }

    public long getTotalTravelTimeWalking() {
        return totalTravelTimeWalking;
    }

    public void setTotalTravelTimeWalking(long totalTravelTimeWalking) {
        this.totalTravelTimeWalking = totalTravelTimeWalking;
    }

    /**
     * Assigns fields directly, so unlike setAddreses or setRouteId this constructor writes nothing
     * to the database.
     */
    public Route(String routeId, ArrayList<Address> addresses, Path routePath, ArrayList<Direction> directionsDriving,
                 ArrayList<Direction> directionsWalking, double pathSavings) {
        this();
        this.routeId = routeId;
        this.addreses = addresses;
        this.routePath = routePath;
        setPathSavings(pathSavings);
        setDistance(distance);
        setTotalTravelTime(totalTravelTime);
        this.directionsDriving = directionsDriving;
        this.directionsWalking = directionsWalking;
    }

    public void setDirectionsDriving(ArrayList<Direction> directionsDriving) {
        this.directionsDriving = directionsDriving;
    }

    public void setDirectionsWalking(ArrayList<Direction> directionsWalking) {
        this.directionsWalking = directionsWalking;
    }

    public double getPathSavings() {
        return pathSavings;
    }

    /**
     * Reads the preference on every call, so the result follows the mode the user has now: 0
     * returns the driving time and any other value the walking time.
     */
    public long getTotalTravelTime() {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
        int preferenceType = settings.getInt("keySettingsTravelMode"
                ,0);
        if (preferenceType == 0) {

            return totalTravelTimeDriving;
        }
        else
        {
            return totalTravelTimeWalking;
        }
    }

    /**
     * toPosition indexes the list after the removal: for [A, B, C], moving 0 to 2 removes A to
     * leave [B, C], then inserts it at 2, giving [B, C, A]. An out-of-range fromPosition throws
     * from get before anything changes.
     */
    public void moveAddress(int fromPosition, int toPosition) {

        Address temp = getAddresses().get(fromPosition);
        getAddresses().remove(fromPosition);
        getAddresses().add(toPosition, temp);
        invalidate();
    }

    /**
     * Only an index below the list size removes a stop and invalidates; a larger index returns
     * with the route unchanged.
     */
    public void deleteAddress(int index) {
        if (addreses.size() > index) {
            addreses.remove(index);
        } else {
            return;
        }
        invalidate();
    }

    /**
     * The stop is added in memory first, then handed to DBAdapter wrapped in a one-element list
     * because that call takes a list, and finally invalidate clears the computed results.
     */
    public void addAddressToRoute(Address address) {
        addreses.add(address);
        ArrayList<Address> arrayList = new ArrayList<>();
        arrayList.add(address);
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).addAddressesToRoute(tableId, arrayList);
        invalidate();
    }

    /**
     * Appends the stops in list order, and passes the same list to the database before invalidate
     * runs.
     */
    public void addAddressesToRoute(List<Address> addressList) {
        addreses.addAll(addressList);
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).addAddressesToRoute(tableId, addressList);
        invalidate();
    }

    public void addNote(Note note) {
        getNotes().add(note);
    }

    public void setNoteList(ArrayList<Note> noteList) {
        this.noteList = noteList;
    }

    /**
     * Effects happen in this order: the optimized flag is cleared in the database, favorite is
     * cleared in memory only, the path and both direction lists become null, the map's current
     * address position is reset to -1, and DBAdapter.invalidateRoute receives this route. routeId
     * is left as it is, so an optimized route stays isOptimized and getRecomputeDirections turns
     * true.
     */
    public void invalidate() {
        setOptimization(false);
        setFavorite(false);
        routePath = null;
        directionsDriving = null;
        directionsWalking = null;
        MapFragment.setCurrentAdressPosition(-1);
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).invalidateRoute(this);
    }

    /**
     * A changed name, compared with equals on getName, clears the server route id both in memory
     * and in the database; otherwise the id is kept. The swap itself touches only the in-memory
     * list.
     */
    public void replaceAddressInRoute(Address address, int position) {
        if (!getAddresses().get(position).getName().equals(address.getName())) {
            setRouteId(null); // If name has been changed, invalidate the route
        }
        getAddresses().remove(position);
        getAddresses().add(position, address);
    }

    /**
     * Compares the stop now at position with addressOld by name and clears routeId when they
     * differ. After the swap the whole list goes back through setAddreses, which deletes this
     * route's stored addresses and inserts the current list.
     */
    public void editAddressInRoute(Address address, Address addressOld, int position) {
        if (!getAddresses().get(position).getName().equals(addressOld.getName())) {
            setRouteId(null);
        }
        addreses.remove(position);
        addreses.add(position, address);
        setAddreses(addreses);
    }

    /**
     * Replaces the list reference, then rewrites storage in order: it deletes every address row
     * for tableId, then adds the new list, so the stored stops match the list.
     */
    public void setAddreses(List<Address> addreses) {
        this.addreses = addreses;
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).deleteAddressesByRoute(tableId);
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).addAddressesToRoute(tableId, addreses);
    }

    /**
     * Clears only the in-memory list; storage and the computed results are untouched.
     */
    public void clearAddresses() {
        addreses.clear();
    }

    /**
     * Creates an empty list on first use, so addNote and other callers never see null.
     */
    public ArrayList<Note> getNotes() {
        if (noteList == null) noteList = new ArrayList<>();
        return noteList;
    }

    public List<Address> getAddresses() {
        return addreses;
    }

    private ArrayList<Direction> getDirectionsDriving() {
        return directionsDriving;
    }

    private ArrayList<Direction> getDirectionsWalking() {
        return directionsWalking;
    }

    /**
     * Mode 1 gives walking directions, and any other value, not just 0, gives driving. Either list
     * may be null after invalidate.
     */
    public ArrayList<Direction> getDirections(int directionsMode) {
        if(directionsMode==1){
            return getDirectionsWalking();
        }
        return getDirectionsDriving();
    }

    /**
     * Returns a new list with the driving steps before the walking ones, skipping any null list;
     * it is empty when both are null.
     */
    public ArrayList<Direction> getAllDirections() {
        ArrayList<Direction> directions = new ArrayList<>();
        if (directionsDriving != null) directions.addAll(directionsDriving);
        if (directionsWalking != null) directions.addAll(directionsWalking);
        return directions;
    }
    public void setRoutePath(Path path) {
        this.routePath = path;
    }

    public Path getRoutePath() {
        return routePath;
    }

    public void setRouteName(String name) {
        this.routeName = name;
    }

    /**
     * Without a set name the title is derived: stops named X, Y, Z give "X to Z", and fewer than
     * two stops give "New Route".
     */
    public String getRouteName() {
        if (routeName == null) {
            return addreses.size() >= 2 ? addreses.get(0).getName() + " to " +
                    addreses.get(addreses.size() - 1).getName() : "New Route";
        } else return routeName;
    }

    /**
     * Unlike getRouteName, an unnamed route here gets the localized new-route title whatever its
     * stops are.
     */
    public String getRouteSavedName(Context ctx) {
        if (routeName == null) {
            return ctx.getString(R.string.title_new_route);
        } else {
            return routeName;
        }
    }

    /**
     * Uses the same preference lookup as getTotalTravelTime: 0 returns distanceDriving and any
     * other value distanceWalking.
     */
    public double getDistance() {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
        int preferenceType = settings.getInt("keySettingsTravelMode"
                , 0);
        return preferenceType == 0 ? distanceDriving : distanceWalking;
    }

    /**
     * Writes only to the database; no field in this class records the flag.
     */
    public void setOptimization(boolean optimized) {
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).setRouteOptimized(optimized, tableId);
    }

    /**
     * Updates memory first so that the database write below receives the new value.
     */
    public void updateTimestamp(long newTs) {
        setTimestamp(newTs);
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).updateRouteTimestamp(tableId, timestamp);
    }

    /**
     * Route counts as optimized when it has a {@link #getRouteId() routeId}
     */
    public boolean isOptimized() {
        return routeId != null;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public long getTableId() {
        return tableId;
    }

    public void setPathSavings(double pathSavings) {
        this.pathSavings = pathSavings;
    }

    /**
     * Stores the value in the slot for the mode saved now, and the other mode's distance keeps its
     * old value. With mode 1 saved, setDistance(5) sets distanceWalking to 5 and leaves
     * distanceDriving alone.
     */
    public void setDistance(double distance) {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
        int preferenceType = settings.getInt("keySettingsTravelMode",
                0);
        if (preferenceType == 0) {
            distanceDriving = distance;
        } else {
            distanceWalking = distance;
        }
    }

    /**
     * Applies the same mode choice as setDistance to the travel times.
     */
    public void setTotalTravelTime(long totalTravelTime) {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
        int travelType = settings.getInt("keySettingsTravelMode",0);
        if (travelType == 0) {
           totalTravelTimeDriving = totalTravelTime;
        } else {
            totalTravelTimeWalking = totalTravelTime;
        }
    }

    /**
     * Travel time of the route in seconds, for the travel mode currently set.
     */
    public long getDuration() {
        return getTotalTravelTime();
    }

    /**
     * A round trip ends where it starts, and that end is not kept as a stop of its own: a last
     * stop that repeats the first is dropped from the list in memory.
     */
    public void check_for_start_end_locations() {
        // Stops are compared by toString, and only for round trips with at least two stops; each
        // call removes at most one trailing copy.
        if (isRoundTrip && addreses != null && addreses.size() > 1) {
            String startName = addreses.get(0).toString();
            int lastIndex = addreses.size() - 1;
            if (startName != null && startName.equals(addreses.get(lastIndex).toString())) {
                addreses.remove(lastIndex);
            }
        }
    }

    /**
     * True for a route known to the server whose directions were dropped by invalidate() after a
     * change of its stops, so the server should compute them again.
     */
    public boolean getRecomputeDirections() {
        return routeId != null && directionsDriving == null && directionsWalking == null;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Orders routes by getRouteName, so unnamed routes sort by their derived "first to last"
     * title, and String.compareTo makes the order case-sensitive.
     */
    public static class CustomComparator implements Comparator<Route> {
        @Override
        public int compare(Route lhs, Route rhs) {
            return lhs.getRouteName().compareTo(rhs.getRouteName());
        }
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setDateStart(long date) {
        startDate = date;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDateStart() {
        return startDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public boolean isRoundTrip() {
        return isRoundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        isRoundTrip = roundTrip;
    }

    public boolean isLockLast() {
        return lockLast;
    }

    public void setLockLast(boolean lockLast) {
        this.lockLast = lockLast;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getOptimize() {
        return optimize;
    }

    public void setOptimize(String optimize) {
        this.optimize = optimize;
    }

    public String getAvoid() {
        return avoid;
    }

    public void setAvoid(String avoid) {
        this.avoid = avoid;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public int getMetric() {
        return metric;
    }

    public void setMetric(int metric) {
        this.metric = metric;
    }

    public boolean isOptimizationDisabled() {
        return isOptimizationDisabled;
    }

    public void setOptimizationAsDisabled(boolean isOptimizationDisabled) {
        this.isOptimizationDisabled = isOptimizationDisabled;
    }

    /**
     * Adds the day start and the time offset, both in seconds, then scales to milliseconds:
     * startDate 86400 and timeStart 3600 give 90000000, the value setStartDateAndTime split.
     */
    public long getStartTimeStampInMs() {
        return (startDate + timeStart) * 1000;
    }

    public double getGeofencePolygonSize() {
        return geofencePolygonSize;
    }

    public void setGeofencePolygonSize(double geofencePolygonSize) {
        this.geofencePolygonSize = geofencePolygonSize;
    }

    public String getGeofencePolygonType() {
        return geofencePolygonType;
    }

    public void setGeofencePolygonType(String geofencePolygonType) {
        this.geofencePolygonType = geofencePolygonType;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public String getMemberFirstName() {
        return memberFirstName;
    }

    public void setMemberFirstName(String memberFirstName) {
        this.memberFirstName = memberFirstName;
    }

    public String getMemberLastName() {
        return memberLastName;
    }

    public void setMemberLastName(String memberLastName) {
        this.memberLastName = memberLastName;
    }

    /**
     * Each part that is present adds its text with a separator: first name "F", no last name and
     * email "E" give "F - E". Without an email the result ends in a space, and with nothing set it
     * is empty.
     */
    public String getMemberNameAndEmail() {
        StringBuilder memberNamesAndEmail = new StringBuilder();
        if (!TextUtils.isEmpty(memberFirstName)) {
            memberNamesAndEmail.append(memberFirstName);
            memberNamesAndEmail.append(" ");
        }

        if (!TextUtils.isEmpty(memberLastName)) {
            memberNamesAndEmail.append(memberLastName);
            memberNamesAndEmail.append(" ");
        }

        if (!TextUtils.isEmpty(memberEmail)) {
            memberNamesAndEmail.append("- ");
            memberNamesAndEmail.append(memberEmail);
        }

        return memberNamesAndEmail.toString();
    }

    /**
     * Input is in milliseconds. 0 means now: startDate becomes the current time in seconds and
     * timeStart is set to 0. Otherwise the value is split at UTC midnight. Example: 90000000
     * ms gives startDate 86400 and timeStart 3600.
     */
    public void setStartDateAndTime(long startDateAndTime) {
        if (startDateAndTime == 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            this.startDate = calendar.getTimeInMillis() / 1000;
            this.timeStart = 0;
        } else {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(startDateAndTime);
            // Zeroing the fields truncates the time to the UTC day start, and the remainder, in
            // seconds, becomes timeStart.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            this.startDate = calendar.getTimeInMillis() / 1000;
            this.timeStart = (startDateAndTime - calendar.getTimeInMillis()) / 1000;
        }
    }

    /**
     * Treats a null list as zero stops instead of throwing.
     */
    public int getNumberOfAddresses() {

        int size = 0;

        if(addreses != null) {
            size = addreses.size();
        }

        return size;
    }

    /**
     * Uses the raw fields, not getRouteName, so an unnamed route shows "null": 3 stops, no id and
     * no name give "RouteSize=3->RouteId=null->RouteName=null".
     */
    public String getRouteTrackingData() {

        String trackingData = "";
        String routeSize = "RouteSize=" + getNumberOfAddresses();
        String savedRouteIdInfo = routeId != null ? routeId : "null";
        String routeIdInfo = "RouteId=" + savedRouteIdInfo;
        String savedRouteNameInfo = routeName != null ? routeName : "null";
        String routeNameInfo = "RouteName=" + savedRouteNameInfo;

        trackingData += routeSize;
        trackingData += "->" + routeIdInfo;
        trackingData += "->" + routeNameInfo;

        return trackingData;
    }
}
