/*
 * Fragment whose initViews and onOkResponseResult bodies are empty, so it sets up no views and
 * ignores every server response passed to it.
 */
package com.velteza.routeoptimizer.ui.fragments.gps4me;

import android.view.View;

import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;

public class Gps4MeSingleUserMapFragment extends MainFragment {

    @Override
    public void initViews(View v) {

    }

    @Override
    public void onOkResponseResult(ServerResponse response) {

    }
}
