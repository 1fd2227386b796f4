// Stand-in for the Peltezo survey SDK, which is not served; only the members this project calls. No survey service is reachable, so no invitation is ever made.
package de.peltezo.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class DataStorage {
    private static final String PREFERENCES = "peltezo_session";

    private DataStorage() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void clearData(Context context) {
        preferences(context).edit().clear().apply();
    }
}
