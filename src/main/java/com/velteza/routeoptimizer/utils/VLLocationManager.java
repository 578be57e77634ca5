/*
 * Singleton around the system LocationManager that caches the latest fix from each of the GPS,
 * network and passive providers and derives a speed in mph between successive reads.
 * createInstance must run before getInstance returns anything but null. startLocationUpdates
 * registers the three listeners, which fill the per-provider caches on the main looper.
 * getCurLocation chooses one cached fix by provider priority, compares it with the previous read
 * to compute speed, and remembers it for the next call.
 * setMinimumTimeAndDistanceBetweenLocationUpdates changes the request intervals and re-registers
 * the listeners.
 */
package com.velteza.routeoptimizer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class VLLocationManager {

    private static final String TAG = VLLocationManager.class.getSimpleName();
    /**
     * Null until createInstance is called; later createInstance calls keep the first instance.
     */
    private static VLLocationManager instance;
    private final LocationManager locationManager;
    private Location lastReceivedLocation;
    private Location lastReceivedGpsLocation;
    private Location lastReceivedNetworkLocation;
    private Location lastReceivedPassiveLocation;
    /**
     * Fix returned by the previous getCurLocation call; compared by reference to detect a new fix.
     */
    private Location previousLocation;
    /**
     * Threshold in mph, since getSpeedBetweenLocations works in mph; lower speeds are reported as
     * 0.
     */
    private static final int MINIMUM_DISPLAYABLE_SPEED = 1;


    /**
     * Each listener only overwrites its provider's cached fix; the status and enable/disable
     * callbacks are ignored.
     */
    private LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d(TAG, "New gps location received: lat=" + location.getLatitude()
                    + "; lng=" + location.getLongitude());
            lastReceivedGpsLocation = location;
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    private LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            lastReceivedNetworkLocation = location;
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    private LocationListener passiveListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            lastReceivedPassiveLocation = location;
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Defaults used by the first startLocationUpdates call until the setter replaces them.
     */
    private long minimumTimeBetweenLocationUpdates = LocationTrackingUtils.standardMinimumTimeBetweenLocationUpdatesInMiliseconds;
    private long minimumDistnaceBetweenLocationUpdatesInMeters = 1;

    /**
     * Speed from the last getCurLocation call that saw a different Location object; repeated reads
     * of the same fix leave it unchanged.
     */
    private double lastComputedSpeed = 0;

    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new VLLocationManager(context);
        }
    }

    public static VLLocationManager getInstance() {
        return instance;
    }

    private VLLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only providers listed by the device are requested. A failure while registering, such as a
     * SecurityException when location permission is missing, is logged and swallowed, so callers
     * get no error.
     */
    public void startLocationUpdates() {
        Log.i(TAG, "Starting location updates ...");
        try {
            if (locationManager != null) {
                List<String> providers = locationManager.getAllProviders();
                if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            minimumTimeBetweenLocationUpdates, minimumDistnaceBetweenLocationUpdatesInMeters,
                            this.gpsListener, Looper.getMainLooper());
                }
                if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            minimumTimeBetweenLocationUpdates, minimumDistnaceBetweenLocationUpdatesInMeters,
                            this.networkListener, Looper.getMainLooper());
                }
                if (providers != null && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                            minimumTimeBetweenLocationUpdates, minimumDistnaceBetweenLocationUpdatesInMeters,
                            this.passiveListener, Looper.getMainLooper());
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                Log.w(TAG, "Start location updates:", ex);
            }
        }
    }

    /**
     * Unregisters the listeners of the providers the device lists; the cached fixes are kept.
     */
    public void stopLocationUpdates() {
        Log.i(TAG, "Stopping location updates");
        if (locationManager != null) {
            List<String> providers = locationManager.getAllProviders();
            if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
                locationManager.removeUpdates(this.gpsListener);
            }
            if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.removeUpdates(this.networkListener);
            }
            if (providers != null && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.removeUpdates(this.passiveListener);
            }
        }
    }

    /**
     * While staying, fixed constants are used. While moving, the interval is a third of the given
     * time, floored at the lowest allowed constant; e.g. 30000 ms gives 10000 ms unless that floor
     * is higher. The division is integer, so 10 ms gives 3 ms before the floor applies.
     */
    public void setMinimumTimeAndDistanceBetweenLocationUpdates(long ttlTimeInMiliesconds, boolean isStaying) {
        this.minimumTimeBetweenLocationUpdates = isStaying
                ? LocationTrackingUtils.minimumTimeBetweenLocationUpdatesWhenStayingInMiliseconds
                : Math.max(ttlTimeInMiliesconds/3, LocationTrackingUtils.lowestMinimumTimeBetweenLocationUpdatesInMuliseconds);
        this.minimumDistnaceBetweenLocationUpdatesInMeters = isStaying
                ? (long) LocationTrackingUtils.minimumDistanceBetweenLocationUpdatesInMetersWhenStaying
                : LocationTrackingUtils.minimumDistanceBetweenLocationUpdatesInMetersWhenMoving;
        Log.d(TAG, "Minimum time and distance modified to "
                + this.minimumTimeBetweenLocationUpdates + "ms / "
                + this.minimumDistnaceBetweenLocationUpdatesInMeters + "m");
        // Registers the same listener objects again so the new time and distance take effect.
        startLocationUpdates();
    }

    /**
     * Priority is GPS, then network, then passive, and a cached fix counts only while its provider
     * is enabled. If none qualifies, the system's last known fix from the best enabled
     * fine-accuracy provider is used. The result may be null.
     */
    private Location getLastBestLocation() {
        Location kbnownLocation = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (lastReceivedGpsLocation != null) kbnownLocation = lastReceivedGpsLocation;
        }
        if (kbnownLocation == null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (lastReceivedNetworkLocation != null) kbnownLocation = lastReceivedNetworkLocation;
            }
        }
        if (kbnownLocation == null) {
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                if (lastReceivedPassiveLocation != null) kbnownLocation = lastReceivedPassiveLocation;
            }
        }
        if (kbnownLocation == null) {
            Criteria c = new Criteria();
            c.setAccuracy(android.location.Criteria.ACCURACY_FINE);
            String provider = locationManager.getBestProvider(c, true);
            MyLog.info(TAG, "Current best provider = "+provider);
            if (provider != null) {
                kbnownLocation = locationManager.getLastKnownLocation(provider);
            }
        }
        return kbnownLocation;
    }

    public Location getCurLocation()    {
        boolean isNewLocation;
        // Each call replaces the previous reading, so the speed always spans two consecutive
        // calls, not two consecutive provider updates.
        lastReceivedLocation = getLastBestLocation();
        isNewLocation = (lastReceivedLocation != previousLocation);
        if (lastReceivedLocation != null) {
            // On the first call previousLocation is null and the speed is 0. If the same object
            // comes back, the duration is 0 and so is the speed.
            double speed = getSpeedBetweenLocations(previousLocation, lastReceivedLocation);
            if (isNewLocation) lastComputedSpeed = speed;
            // Writes the computed mph value into the Location object itself, so the provider's own
            // speed field is overwritten.
            lastReceivedLocation.setSpeed((float)speed);
        }

        // A null reading also becomes the new previous fix, so the next non-null fix gets speed 0.
        previousLocation = lastReceivedLocation;
        return lastReceivedLocation;
    }

    /**
     * Example: 180 degrees gives π.
     */
    static double toRadian(double deg) {
        return Math.PI * deg / 180.0;
    }

    /**
     * Distance in metres via Location.distanceTo, or 0 when either location is null.
     */
    public static double getDistanceBetweenLocations(Location loc1, Location loc2) {
        double distance = 0;
        if (loc1 != null && loc2 != null) {
            distance = loc1.distanceTo(loc2);
        }

        return distance;
    }

    public static double getSpeedBetweenLocations(Location loc1, Location loc2)
    {
        double speed = 0;
        if (loc1 != null && loc2 != null) {
            double distance = getDistanceBetweenLocations(loc1, loc2);
            // The millisecond difference is divided as a long, so fractions of a second are
            // dropped: 1999 ms counts as 1 s, and anything under 1000 ms gives 0 and leaves the
            // speed at 0.
            double duration = (loc2.getTime() - loc1.getTime())/1000;

            if (duration != 0) {
                // Converts m/s to mph through km/h. Example: 100 m in 10 s is 10 m/s, which is 36
                // km/h and about 22.369 mph.
                speed = (distance / duration) * UnitConversion.MPS_TO_KMPH * UnitConversion.KMPH_TO_MPH;
                // Also zeroes negative results from a second fix older than the first.
                if (speed < MINIMUM_DISPLAYABLE_SPEED) speed = 0;
                BigDecimal decimalSpeed = new BigDecimal(speed);
                // Rounds to three decimals, half up, e.g. 22.36936 becomes 22.369.
                decimalSpeed = decimalSpeed.setScale(3, RoundingMode.HALF_UP);
                speed = decimalSpeed.doubleValue();
            }
        } else MyLog.info(TAG, "No first or second location => speed = 0");
        return speed;
    }

    public double getLastComputedSpeed() {
        return lastComputedSpeed;
    }

    /**
     * Returns true only when both fine and coarse location permissions are granted.
     */
    public static boolean checkLocationPermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

}
