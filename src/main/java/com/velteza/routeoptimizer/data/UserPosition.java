package com.velteza.routeoptimizer.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member's last known position as the team list sends it, under the same keys as UserLocation.
 */
public class UserPosition implements Serializable {

    private static final long serialVersionUID = -3630170312487307541L;

    @SerializedName("lat")
    private double latitude;

    @SerializedName("lng")
    private double longitude;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("speed")
    private double speed;

    public UserLocation toUserLocation() {
        return new UserLocation(latitude, longitude, timestamp, speed);
    }
}
