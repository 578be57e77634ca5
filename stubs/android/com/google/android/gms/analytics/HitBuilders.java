/* Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served by any
 * registry): builds the parameter map of a hit. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * ScreenViewBuilder returns a map holding only a screenview hit type; EventBuilder gathers
 * category, action, label and value, and its build returns a copy.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
