// Stand-in for Google Analytics' hit builders: each builds a hit's parameters as a Map.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The maps use plain keys such as "hit" and "category"; the library's builders use Measurement
 * Protocol keys such as "&t" and "&ec".
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public EventBuilder() {
            mParams.put("hit", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mParams.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public ScreenViewBuilder() {
            mParams.put("hit", "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            mParams.put("session", "start");
            return this;
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            mParams.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }
    }
}
