// Stand-in for the UT analytics SDK's com.ut.mini.UTHitBuilders: a hit is a flat String map of its
// page, event id, three arguments and its properties.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTHitBuilder {
        private final Map<String, String> fields = new HashMap<>();

        /** Properties go in first, so they cannot overwrite the hit's own fields. */
        protected UTHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                               Map<String, String> properties) {
            if (properties != null) {
                fields.putAll(properties);
            }
            put("page", page);
            put("eventId", String.valueOf(eventId));
            put("arg1", arg1);
            put("arg2", arg2);
            put("arg3", arg3);
        }

        private void put(String key, String value) {
            if (value != null) {
                fields.put(key, value);
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
