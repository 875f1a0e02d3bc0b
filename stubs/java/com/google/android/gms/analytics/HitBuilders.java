/*
 * Stand-in for Google Analytics' HitBuilders: not the real library; the builders make plain hit
 * maps ("&t" hit type, "&ec" category, "&ea" action, "&el" label) for Tracker.send.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public AppViewBuilder() {}

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("&t", "appview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new LinkedHashMap<>();

        public EventBuilder() {
            mHit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        /** A null label leaves the hit without one. */
        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }

        private EventBuilder set(String key, String value) {
            if (value == null) {
                mHit.remove(key);
            } else {
                mHit.put(key, value);
            }
            return this;
        }
    }
}
