package com.velteza.routeoptimizer.data;

/**
 * A member's last known position as the team list sends it, under the same keys as UserLocation.
 */
public class UserPosition extends UserLocation {

    private static final long serialVersionUID = -3630170312487307541L;

    public UserLocation toUserLocation() {
        return this;
    }
}
