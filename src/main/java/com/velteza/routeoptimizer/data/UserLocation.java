package com.velteza.routeoptimizer.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One tracked position of a team member: coordinates, the time of the fix in Unix seconds and
 * the speed.
 */
public class UserLocation implements Serializable {

    private static final long serialVersionUID = 2518046453370126375L;

    @SerializedName("lat")
    private double latitude;

    @SerializedName("lng")
    private double longitude;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("speed")
    private double speed;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Time of the fix in seconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
        return new Date(timestamp * 1000);
    }

    public double getSpeed() {
        return speed;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public LatLng toLatLng() {
        return getLatLng();
    }
}
