/* Stand-in for the New Relic agent's ApplicationStateMonitor: the agent is not served here, so
 * start and stop reports are dropped. */
package com.newrelic.agent.android.background;

public final class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
