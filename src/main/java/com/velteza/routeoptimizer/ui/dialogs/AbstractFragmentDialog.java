/*
 * Base dialog fragment that keeps the host activity for subclasses and reports each start and stop
 * of the dialog to the shared application state monitor, as if an activity had started or stopped.
 */
package com.velteza.routeoptimizer.ui.dialogs;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AbstractFragmentDialog extends DialogFragment
        implements TraceFieldInterface {

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {

        // Kept for subclasses; the alert dialog builds its dialog with this activity.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
