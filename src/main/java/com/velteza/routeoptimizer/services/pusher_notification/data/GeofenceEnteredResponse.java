/*
 * Carries a geofence-entered push event: the route and destination that were entered, display
 * text, and a flag asking the app to open the notes screen. Gson maps the snake_case keys onto the
 * fields. The primitive flag stays false when its key is absent.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

import com.google.gson.annotations.SerializedName;

public class GeofenceEnteredResponse {

    @SerializedName("route_id") private String routeId;
    @SerializedName("route_destination_id") private String destinationId;
    @SerializedName("info") private String info;
    @SerializedName("user_info") private String userInfo;
    @SerializedName("custom_trigger_open_notes_dialog") private boolean shouldOpenNotesScreen;
    public String getUserInfo() {
        return userInfo;
    }

    public String getInfo() {
        return info;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public boolean shouldOpenNotesScreen() {
        return shouldOpenNotesScreen;
    }
}
