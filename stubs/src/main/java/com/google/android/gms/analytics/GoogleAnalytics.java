// Stand-in for Google Analytics v4 (play-services-analytics): the served 8.4.0 needs the internals of
// play-services-basement 8.4, which the other Play services replace with 18.x, so it cannot run here.
// Only the members this project calls; hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
