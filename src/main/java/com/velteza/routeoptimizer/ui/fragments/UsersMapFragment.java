/*
 * Shows team members as pins on a Google map and keeps them current. onResume and
 * requestNewUserCoordinates both register this fragment as an observer with the parent activity
 * and ask it to run the user-list work; the OK response reaches onOkResponseResult. There the map
 * is cleared and one pin per located user is drawn, each tagged with its User so that a tap can
 * open that user's map. isFirstRequest makes the camera fit the pins only on the first response
 * after the activity is created.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.data.UserLocation;
import com.velteza.routeoptimizer.lib.service.responsedata.GetUsersResponseData;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class UsersMapFragment extends UserMapFragmentBase {

    private List<Marker> markerList;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.users_map_fragment;
    }

    @Override
    protected void requestNewUserCoordinates() {
        requestUserList(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after super so the first user list after creation moves the camera; later responses
        // leave the camera where the user put it.
        isFirstRequest = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestUserList(false);
    }

    /**
     * isRefresh is false from onResume and true from requestNewUserCoordinates, and doWork
     * receives its negation.
     */
    private void requestUserList(boolean isRefresh) {
        mParentActivity.registerFragmentObserver(this);
        // 52: get users work id
        mParentActivity.doWork(Work.WORK_GET_USER_LIST, !isRefresh);
    }

    @Override
    public void onOkResponseResult(ServerResponse response) {
        switch (response.getWorkID()) {

            case Work.WORK_GET_USER_LIST:
                // Responses that isMapReadyFor rejects are dropped without touching the map.
                if (isMapReadyFor(response)) {
                    handleUserLisServerResponse(response);
                }
                break;

            default:
                break;
        }
    }

    private void handleUserLisServerResponse(ServerResponse response) {

        GetUsersResponseData getUsersResponseData = (GetUsersResponseData) response.getData();
        List<User> userList = getUsersResponseData.getUserList();

        List<UserLocation> userLocationList = new ArrayList<>();

        // A null or empty list leaves the old pins and markerList as they were, and
        // userLocationList stays empty for the camera step below.
        if (userList != null &&  !userList.isEmpty()) {

            googleMap.clear();
            resetMarkerList();

            for (User user : userList) {

                UserLocation userLocation = user.getUserLocation();

                if (userLocation != null) {

                    userLocationList.add(userLocation);

                    Marker marker = addPinMarker(userLocation.toLatLng(), user);
                    // The tag lets onMarkerClick recover the User from the tapped pin.
                    marker.setTag(user);
                    markerList.add(marker);
                }
            }
        }

        // Set on every response, including empty ones.
        googleMap.setOnMarkerClickListener(this);

         if (isFirstRequest) {
            MapUtils.animateCameraToTrackedLocations(userLocationList, googleMap);
            isFirstRequest = false;
        }
    }

    /**
     * Created lazily; clearing it together with googleMap.clear keeps markerList holding exactly
     * the pins now on the map.
     */
    private void resetMarkerList() {
        if (markerList != null) {

            markerList.clear();
        } else {
            markerList = new ArrayList<>();
        }
    }

    /**
     * Returning null here and from getInfoContents makes the Maps library use its default info
     * window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object tag = marker.getTag();
        // A marker without a User tag opens nothing, but the event below is still recorded.
        if (tag != null && tag instanceof User) {
            User user = (User) tag;
            openUserMapActivity(user);
        }

        AppUsageStatisticsUtils.recordEventWithUserDetails("Click Team Member Marker On Team Map");
        // Returning true consumes the click, so the map does not do its default centering or
        // info-window display.
        return true;
    }

    @Override
    public void onCameraMove() {
    }




}
