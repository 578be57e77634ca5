/*
 * Gson-mapped step of route directions. Most fields are bound by their own names; duration_sec and
 * compass_direction use SerializedName keys. Text fields start as "" so that a step read from JSON
 * without them holds empty strings instead of null, and distance stays 0.
 */
package com.velteza.routeoptimizer.data.model;

import com.google.gson.annotations.SerializedName;

public class Steps {
    private String directions = "";
    private String direction = "";
    private double distance;
    /**
     * The duration stays a string here; nothing in this class turns it into a number.
     */
    @SerializedName("duration_sec")
    private String durationSec = "";
    private String maneuverType = "";
    @SerializedName("compass_direction")
    private String compassDirection = "";

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(String durationSec) {
        this.durationSec = durationSec;
    }

    public String getManeuverType() {
        return maneuverType;
    }

    public void setManeuverType(String maneuverType) {
        this.maneuverType = maneuverType;
    }

    public String getCompassDirection() {
        return compassDirection;
    }

    public void setCompassDirection(String compassDirection) {
        this.compassDirection = compassDirection;
    }
}
