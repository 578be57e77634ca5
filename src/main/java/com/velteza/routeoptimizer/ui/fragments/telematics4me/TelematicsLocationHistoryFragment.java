/*
 * Extends MainFragment, and both required overrides, initViews and onOkResponseResult, are empty,
 * so the fragment sets up no views and handles no responses.
 */
package com.velteza.routeoptimizer.ui.fragments.telematics4me;

import android.view.View;

import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;

public class TelematicsLocationHistoryFragment extends MainFragment {
    @Override
    public void initViews(View v) {

    }

    @Override
    public void onOkResponseResult(ServerResponse serverResponse) {

    }
}
