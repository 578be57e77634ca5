/*
 * Base dialog fragment that keeps a reference to the activity it attaches to and tells the New
 * Relic application state monitor when the dialog starts and stops. Subclasses can read mActivity
 * once onAttach has run; before that it is null.
 */
package com.velteza.routeoptimizer.lib.dialogs;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AbstractFragmentDialog extends DialogFragment implements TraceFieldInterface {

    // ------------------------------------------------------
    // Protected members
    //-------------------------------------------------------

    protected Activity mActivity;

    // ------------------------------------------------------
    // Constructors and signature methods
    //-------------------------------------------------------

    public AbstractFragmentDialog() {
    }

    // ------------------------------------------------------
    // Lifecycle
    //-------------------------------------------------------

    @Override
	public void onAttach(Activity activity) {
		// Set before the superclass call and never cleared in this class, so the reference
		// outlives detach.
		this.mActivity = activity;
		super.onAttach(activity);
	}

    /**
     * Reports the start to the New Relic application state monitor
     */
    @Override
    public void onStart() {
        super.onStart();

        // Runs after super.onStart, and onStop reports in the same order, so each start is paired
        // with a stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    /**
     * Reports the stop to the New Relic application state monitor
     */
    @Override
    public void onStop() {
        super.onStop();

        ApplicationStateMonitor.getInstance().activityStopped();
    }
	
}
