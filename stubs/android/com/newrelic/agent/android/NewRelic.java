/* Stand-in for the New Relic Android agent's NewRelic entry point: the agent is not served here,
 * so starting it does nothing. */
package com.newrelic.agent.android;

import android.content.Context;

public final class NewRelic {

    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public void start(Context context) {
    }
}
