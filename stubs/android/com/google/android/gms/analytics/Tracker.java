/* Stand-in for Google Analytics' Tracker (play-services-analytics, not served by any registry):
 * a tracking service, so hits go nowhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
