// Stand-in for Google Analytics v4 (see GoogleAnalytics.java); only the members this project calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker() {
        fields.put("&cid", UUID.randomUUID().toString());
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /** The hit is not sent anywhere. */
    public void send(Map<String, String> params) {
    }
}
