/*
 * Static helpers that draw route data on a GoogleMap and turn coordinates into addresses. The
 * drawing methods build polyline, marker and circle options inside AsyncTasks run through the
 * instrumentation wrapper. Background work either posts map changes through the supplied Handler
 * or returns options that onPostExecute adds and styles on the UI thread. Address lookup goes from
 * getCurrentLocationAddress to getLocation, which asks the platform Geocoder first and falls back
 * to the web geocoding JSON service in getStringFromLocation. isUserInUSA keeps its country answer
 * in two static fields and geocodes again only after an hour has passed, or after reset clears the
 * timer.
 */
package com.velteza.routeoptimizer.utils;

import android.database.Cursor;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBSchema;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.UserGeofence;
import com.velteza.routeoptimizer.data.UserLocation;
import com.velteza.routeoptimizer.ui.fragments.MapFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {

    public static final float STREET_ZOOM_LEVEL = 15f;
    public static final float BUILDINGS_ZOOM_LEVEL = 20f;
    static final String TAG = MapUtils.class.getSimpleName();
    /**
     * Ten minutes; addTrackedLocationsWithPath multiplies this by 1000 to compare it against
     * millisecond timestamps.
     */
    private static final long MAX_TIME_DIFFERENCE_BETWEEN_TRACKED_POINTS_IN_SECONDS = 600;
    /**
     * Degrees of latitude or longitude, compared per axis rather than as a true distance; a jump
     * above this on either axis starts a new path segment.
     */
    private static final double DISTANCE_THRESHOLD = 0.08;
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms between country lookups.
     */
    private static final long COUNTRY_CHECK_PERIOD_IN_MS = 60 * 60 * 1000;
    /**
     * Shared by isUserInUSA and reset; 0 forces the next isUserInUSA call to geocode, because any
     * current time minus 0 exceeds the period.
     */
    private static long lastCountryCheckTime = 0L;
    /**
     * Cached answer that isUserInUSA returns between lookups; it is false until the first lookup
     * runs.
     */
    private static boolean isUserInUSA;

    /**
     * Centres the camera on the given point with tilt and bearing 0. A zoom below 8 is replaced by
     * 20, so zoom 5 becomes 20 while zoom 12 is kept.
     */
    public static void moveToAdress(LatLng currentAdress, GoogleMap googleMap) {

        final float DEFAULT_ZOOM = 20;

        float currentZoom = googleMap.getCameraPosition().zoom;
        float zoom = currentZoom < 8 ? DEFAULT_ZOOM : currentZoom;

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(currentAdress.latitude,
                        currentAdress.longitude), zoom, 0, 0)));
    }

    /**
     * Splits the tracked points into separate polylines wherever consecutive points are more than
     * ten minutes apart or too far apart, so gaps in tracking are not drawn as straight jumps.
     * Points are taken in list order, and the list is iterated on the background thread. Styling
     * and camera movement happen on the UI thread in onPostExecute.
     */
    public static void addTrackedLocationsWithPath(List<UserLocation> trackedLocationsList,
                                                   GoogleMap googleMap, boolean isLoadedFirstTime, boolean isUserNavigating, int lineColor) {
        AsyncTask<Void, Void, List<PolylineOptions>> loadTrackedPathAsyncTask = new AsyncTask<Void, Void, List<PolylineOptions>>() {

            @Override
            protected List<PolylineOptions> doInBackground(Void... params) {
                List<PolylineOptions> polylineOptionsList = new ArrayList<PolylineOptions>();
                PolylineOptions polylineOptions = new PolylineOptions();
                Iterator<UserLocation> trackedLocationIterator = trackedLocationsList.iterator();
                UserLocation previousTrackedLocation = null;
                UserLocation trackedLocation;
                while (trackedLocationIterator.hasNext()) {
                    trackedLocation = trackedLocationIterator.next();
                    if (previousTrackedLocation != null) {
                        // A gap counts whichever way the list is ordered. For example, previous
                        // 1,000,000 ms and current 1,900,000 ms gives 900,000 > 600,000, so the
                        // segment breaks.
                        if (Math.abs(previousTrackedLocation.getDate().getTime() - trackedLocation.getDate().getTime()) >
                                MAX_TIME_DIFFERENCE_BETWEEN_TRACKED_POINTS_IN_SECONDS * 1000 || areTrackedLocationsTooFarFromEachOther(previousTrackedLocation, trackedLocation)) {
                            // A finished segment is kept only if it has points; the new empty
                            // options then receive the current point as their first point.
                            if (polylineOptions.getPoints().size() > 0) {
                                polylineOptionsList.add(polylineOptions);
                            }
                            polylineOptions = new PolylineOptions();
                        }
                    }
                    // The current point always goes into the active segment, so a break point
                    // opens the next segment; an isolated point becomes a one-point segment.
                    polylineOptions.add(trackedLocation.getLatLng());
                    previousTrackedLocation = trackedLocation;
                }

                // Flushes the last open segment; an empty input list yields an empty result and
                // nothing is drawn.
                if (polylineOptions.getPoints().size() > 0) {
                    polylineOptionsList.add(polylineOptions);
                }
                return polylineOptionsList;
            }

            @Override
            protected void onPostExecute(List<PolylineOptions> polylineOptions) {
                for (PolylineOptions singlePolylineOptions : polylineOptions) {
                    Polyline polyline = googleMap.addPolyline(singlePolylineOptions);
                    polyline.setWidth((int) AppUtils.convertDpToPixel(AppUtils.LINE_WIDTH, RouteForMeApplication.getInstance()));
                    polyline.setColor(lineColor);
                    polyline.setGeodesic(true);
                    polyline.setZIndex(1000);
                }

                // The camera fits the path only on the first load and only when the user is not
                // navigating, so later refreshes leave the view where it is.
                if (!isUserNavigating && isLoadedFirstTime) {
                    MapUtils.animateCameraToTrackedLocations(trackedLocationsList, googleMap);
                }
            }
        };
        AsyncTaskInstrumentation.execute(loadTrackedPathAsyncTask);
    }

    /**
     * Grows a bounds box point by point, starting from the first location, then animates to fit it
     * with 110 px padding. An empty list leaves the bounds null and the camera does not move.
     */
    public static void animateCameraToTrackedLocations(List<UserLocation> trackedLocationsList, GoogleMap googleMap) {
        LatLngBounds latLngBounds = null;
        for (UserLocation trackedLocation : trackedLocationsList) {
            if (latLngBounds == null) {
                LatLng latLng = new LatLng(trackedLocation.getLatitude(), trackedLocation.getLongitude());
                latLngBounds = new LatLngBounds(latLng, latLng);
            } else {
                latLngBounds = latLngBounds.including(new LatLng(trackedLocation.getLatitude(), trackedLocation.getLongitude()));
            }
        }

        if (latLngBounds != null) {
            // newLatLngBounds with padding throws IllegalStateException when the map has not been
            // laid out yet; here the failure is only logged.
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 110));
            } catch (IllegalStateException e) {
                if (e != null) {
                    Log.w(TAG, "Map animation problem", e);
                }
            }
        }
    }

    /**
     * Reads route stops from the cursor on a background thread, starting at its first row; it
     * needs the latitude, longitude and route name columns. For a non-empty cursor it posts a map
     * clear and a switch to the normal map type, then one marker per row. All points form a single
     * polyline that onPostExecute adds. With an empty cursor the map is not cleared and an empty
     * polyline is still added.
     */
    public static void addOptimazedRoutes(final Cursor cursor, final GoogleMap googleMap, final Handler handler) {
        AsyncTask<Void, Void, PolylineOptions> loadRoutePathAsyncTask = new AsyncTask<Void, Void, PolylineOptions>() {

            @Override
            protected PolylineOptions doInBackground(Void... params) {
                final PolylineOptions polylineOptions = new PolylineOptions();
                if (cursor.moveToFirst()) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            googleMap.clear();
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    });
                    do {
                        // Column indexes are looked up by name again for every row.
                        double latitude = cursor.getDouble(cursor
                                .getColumnIndex(DBSchema.ROUTES.LATITUDE));
                        double longtitude = cursor.getDouble(cursor
                                .getColumnIndex(DBSchema.ROUTES.LONGTITUDE));
                        polylineOptions.add(new LatLng(latitude, longtitude));
                        String address = cursor.getString(cursor
                                .getColumnIndex(DBSchema.ROUTES.ROUTE_NAME));

                        final Address addressItem = new Address(address, latitude,
                                longtitude);
                        // post queues this after the clear posted above, so the clear runs first.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                googleMap.addMarker(addressItem.getMarkerOptions());
                            }
                        });

                    } while (cursor.moveToNext());

                }
                return polylineOptions;
            }

            @Override
            protected void onPostExecute(PolylineOptions polylineOptions) {

                // Styled like the tracked path (width, geodesic, z-index 1000) but always in the
                // blue colour resource.
                Polyline polyline = googleMap.addPolyline(polylineOptions);
                polyline.setWidth(AppUtils.convertDpToPixel(AppUtils.LINE_WIDTH, RouteForMeApplication.getInstance()));
                polyline.setColor(RouteForMeApplication.getInstance().getResources().getColor(R.color.blue));
                polyline.setGeodesic(true);
                polyline.setZIndex(1000);
            }
        };
        AsyncTaskInstrumentation.execute(loadRoutePathAsyncTask);
    }

    /**
     * For each address this posts a marker and adds two points to one shared polyline: the address
     * itself, and a point shifted 0.000085 degrees north and east. Because every pair goes into
     * the same polyline, the line also continues from each shifted point to the next address, as
     * in A, A+offset, B, B+offset.
     */
    public static void addLinesFromRoofToCurbside(final List<Address> addressItemList, final GoogleMap googleMap,
                                                  final Handler handler) {

        AsyncTask<Void, Void, PolylineOptions> loadCurbsidePathsAsyncTask = new AsyncTask<Void, Void, PolylineOptions>() {

            @Override
            protected PolylineOptions doInBackground(Void... params) {
                final PolylineOptions polylineOptionsCurbside = new PolylineOptions();
                for (final Address addressItem : addressItemList) {
                    LatLng curLatLng = new LatLng(addressItem.getLatitude(),
                            addressItem.getLongtitude());
                    double offset = 0.0000850;
                    double latX = curLatLng.longitude + offset;
                    double latY = curLatLng.latitude + offset;

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            googleMap.addMarker(addressItem.getMarkerOptions());

                        }
                    });
                    LatLng newLatLng = new LatLng(latY, latX);
                    polylineOptionsCurbside.add(new LatLng(addressItem.getLatitude(),
                            addressItem.getLongtitude()));
                    polylineOptionsCurbside.add(newLatLng);
                }
                return polylineOptionsCurbside;
            }

            @Override
            protected void onPostExecute(PolylineOptions polylineOptionsCurbside) {
                // Nothing is drawn when the address list was empty.
                if (polylineOptionsCurbside.getPoints().size() > 0) {
                    Polyline polyline = googleMap.addPolyline(polylineOptionsCurbside);
                    polyline.setWidth(AppUtils.convertDpToPixel(AppUtils.LINE_WIDTH,
                            RouteForMeApplication.getInstance()));
                    polyline.setColor(RouteForMeApplication.getInstance().getResources().getColor(R.color.blue));
                    polyline.setGeodesic(true);
                    polyline.setZIndex(1000);
                }
            }
        };

        AsyncTaskInstrumentation.execute(loadCurbsidePathsAsyncTask);
    }

    /**
     * Loads the user's geofences through DataProvider on a background thread. For each geofence it
     * builds a circle from the geofence's centre and radius, with a stroke in the geofence colour
     * and a fill from AppUtils.getAlphaColour of that colour. It then posts the circle and the
     * geofence marker to the handler.
     */
    public static void addGeofenceAreas(final GoogleMap googleMap, final Handler handler) {
        AsyncTask<Void, Void, Void> addGeofenceAreaAsyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<UserGeofence> geofenceList = DataProvider.getInstance().getUserGeofencesAsyncList();
                for (final UserGeofence userGeofence : geofenceList) {
                    int colour = AppUtils.getGeofenceColor(userGeofence);
                    final CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(new LatLng(userGeofence.getCenterLat(), userGeofence.getCenterLon()));
                    circleOptions.radius(userGeofence.getRadius());
                    circleOptions.fillColor(AppUtils.getAlphaColour(colour));
                    circleOptions.strokeColor(colour);

                    // map objects have to be added on the UI thread
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            googleMap.addCircle(circleOptions);
                            googleMap.addMarker(userGeofence.getMarkerOptions());
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        };

        AsyncTaskInstrumentation.execute(addGeofenceAreaAsyncTask);
    }

    /**
     * Joins non-empty address lines with ", ", so the lines "1 Main St", "" and "Town" give "1
     * Main St, Town". With no lines the maximum index is -1, the loop does not run and the empty
     * string is returned. Any exception is printed, and whatever was joined so far is returned.
     */
    public static String getFullAddressName(android.location.Address returnedAddress) {
        String fullAdressName = "";

        try {
            // Join every address line into one string
            for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                String newPartOfName = returnedAddress.getAddressLine(i);
                if (newPartOfName != null && newPartOfName.length() > 0) {
                    if (fullAdressName.length() > 0) {
                        fullAdressName += ", ";
                    }
                    fullAdressName += newPartOfName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullAdressName;
    }

    /**
     * An empty list only sets MapFragment.isPanNeeded and leaves the camera alone; otherwise the
     * camera fits all destinations with 70 px padding.
     */
    public static void showDestinationsArea(final List<Address> destinations, final GoogleMap googleMap) {
        if (destinations.size() == 0) {
            MapFragment.isPanNeeded = true;
        } else {
            LatLngBounds latLngBounds = null;
            for (Address address : destinations) {
                if (latLngBounds == null) {
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongtitude());
                    latLngBounds = new LatLngBounds(latLng, latLng);
                } else {
                    latLngBounds = latLngBounds.including(new LatLng(address.getLatitude(), address.getLongtitude()));
                }
            }
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
            } catch (IllegalStateException e) {
                if (e != null) {
                    Log.w(TAG, "Map animation problem", e);
                }
            }
        }
    }

    /**
     * createInstance runs before getInstance so that the location manager exists. Returns null
     * when no current location is known; otherwise it returns the result of getLocation, which may
     * also be null.
     */
    public static Address getCurrentLocationAddress() {
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());

        Location curLoc = VLLocationManager.getInstance().getCurLocation();

        Address address = null;
        if (curLoc != null) {
            address = MapUtils.getLocation(curLoc.getLatitude(), curLoc.getLongitude());
        }

        return address;
    }

    /**
     * Reverse-geocodes one result with the platform Geocoder in English. Its address lines are
     * joined as in getFullAddressName and wrapped in an Address that keeps the requested
     * coordinates. A null or empty result returns null without trying the web service. Only an
     * IOException from the Geocoder triggers the web fallback, and a failure there is printed and
     * also returns null.
     */
    public static Address getLocation(double latitude, double longitude) {
        VLLocationManager.getInstance().getCurLocation();

        Address returnAddress = null;
        Geocoder geocoder = new Geocoder(RouteForMeApplication.getInstance(), Locale.ENGLISH);
        try {
            List<android.location.Address> returnedAddresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (returnedAddresses != null && returnedAddresses.size() > 0) {
                android.location.Address returnedAddress = returnedAddresses.get(0);

                // Join every address line into one string
                String sAddress = "";
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    String sPart = returnedAddress.getAddressLine(i);
                    if (sPart != null && sPart.length() > 0) {
                        if (sAddress.length() > 0) {
                            sAddress += ", ";
                        }
                        sAddress += sPart;
                    }
                }
                returnAddress = new Address(sAddress, latitude, longitude);

                ArrayList<Address> addresses = new ArrayList<Address>();

                addresses.add(returnAddress);
                returnAddress = null;

                for (Address addr : addresses) {
                    float dLat = (float) Math.abs(addr.getLatitude() - latitude);
                    float dLon = (float) Math.abs(addr.getLongtitude() - longitude);
                    if (dLat < 0.1f && dLon < 0.1f) {
                        returnAddress = addr;
                        break;
                    }
                }
            } else {
                MyLog.info("Map Utils", "No address returned");
            }
        } catch (IOException e) {

            // Fall back to the web geocoding service
            try {
                returnAddress = getStringFromLocation(latitude, longitude);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return returnAddress;
    }

    /**
     * Sends a GET to the geocoding JSON endpoint and returns an Address holding the first result's
     * formatted_address and the requested coordinates. It returns null unless the status is OK and
     * at least one result exists. Coordinates are formatted with the English locale, so the
     * decimal separator is a point, and %f gives six decimals (51.5 becomes 51.500000). The
     * response language follows the device's default locale. Network and parse errors propagate to
     * the caller.
     */
    public static Address getStringFromLocation(double lat, double lng)
            throws IOException, JSONException {
        String urlString = String.format(
                Locale.ENGLISH,
                "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
                        + Locale.getDefault().getLanguage(), lat, lng);
        HttpGet httpGet = new HttpGet(urlString);
        HttpClient httpClient = new DefaultHttpClient();
        String jsonText;
        try {
            HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpGet);
            HttpEntity entity = httpResponse.getEntity();

            // The body is decoded as UTF-8 and the reader is closed in the inner finally. The
            // outer finally shuts down the client's connection manager even when reading fails.
            InputStream contentStream = entity.getContent();
            Charset charset = Charset.forName("UTF-8");
            BufferedReader rd = new BufferedReader(new InputStreamReader(contentStream, charset));
            try {
                jsonText = readAll(rd);
            } finally {
                rd.close();
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        JSONObject json = JSONObjectInstrumentation.init(jsonText);

        Address result = null;

        // A missing status key makes getString throw JSONException.
        if ("OK".equalsIgnoreCase(json.getString("status"))) {
            JSONArray resultSet = json.getJSONArray("results");
            // this will extract formatted address from the result set of
            // address
            for (int i = 0; i < resultSet.length(); i++) {
                String formattedAddress = resultSet.getJSONObject(i).getString(
                        "formatted_address");
                result = new Address(formattedAddress, lat, lng);
                break; // only the first result is used
            }
        }
        return result;
    }

    /**
     * Reads one char at a time until read returns -1, so the whole response is held in memory.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Returns the cached flag unless more than an hour has passed since lastCountryCheckTime. A
     * recheck geocodes the current location with the US locale and compares the country code with
     * "US". The flag becomes false when there is no location, no address or an IOException. When a
     * location exists, the timestamp is updated even if geocoding failed, so a false result is
     * kept for the next hour. With no location, the timestamp is not updated and the next call
     * checks again.
     */
    public static boolean isUserInUSA() {
        if (System.currentTimeMillis() - lastCountryCheckTime > COUNTRY_CHECK_PERIOD_IN_MS) {
            Log.d(TAG, "Checking if user is in USA");
            boolean isInUSA = false;
            VLLocationManager.createInstance(RouteForMeApplication.getInstance());
            Location currentLocation = VLLocationManager.getInstance().getCurLocation();
            if (currentLocation != null) {
                try {
                    Geocoder geocoder = new Geocoder(RouteForMeApplication.getInstance(), Locale.US);
                    List<android.location.Address> addressList = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        android.location.Address address = addressList.get(0);
                        isInUSA = "US".equals(address.getCountryCode());
                        lastCountryCheckTime = System.currentTimeMillis();
                    }
                } catch (IOException e) {
                    // USA flag will be false
                }
                lastCountryCheckTime = System.currentTimeMillis();
            }
            MapUtils.isUserInUSA = isInUSA;
            Log.d(TAG, "Is user in USA? ->" + isInUSA);
        }
        return isUserInUSA;
    }

    /**
     * Zeroing the timestamp makes the next isUserInUSA call geocode again.
     */
    public static void reset() {
        lastCountryCheckTime = 0L;
    }

    /**
     * Compares each axis separately against 0.08 degrees. For example, latitudes 40.00 and 40.10
     * differ by 0.10, so the points count as too far apart even when their longitudes are equal.
     */
    static boolean areTrackedLocationsTooFarFromEachOther(UserLocation firstUserLocation, UserLocation secondUserLocation) {
        return Math.abs(firstUserLocation.getLatitude() - secondUserLocation.getLatitude()) > DISTANCE_THRESHOLD ||
                Math.abs(firstUserLocation.getLongitude() - secondUserLocation.getLongitude()) > DISTANCE_THRESHOLD;
    }
}
