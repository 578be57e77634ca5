package com.velteza.routeoptimizer.ui.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its host when its activity has been created, so the host can set
 * the map up from there.
 */
public class CustomMapFragment extends SupportMapFragment {

    public interface OnActivityCreatedListener {
        void onCreated();
    }

    private OnActivityCreatedListener onActivityCreatedListener;

    public void setOnActivityCreatedListener(OnActivityCreatedListener onActivityCreatedListener) {
        this.onActivityCreatedListener = onActivityCreatedListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (onActivityCreatedListener != null) {
            onActivityCreatedListener.onCreated();
        }
    }
}
