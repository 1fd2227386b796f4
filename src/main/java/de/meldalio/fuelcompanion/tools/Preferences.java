/*
 * Wraps the app's private SharedPreferences file, named after the package, in a process-wide
 * singleton that checks every read and write against a fixed table of known keys and their value
 * types. Each typed getter first confirms that the key is registered for that type, then reads
 * with either the caller's fallback or a zero, false or empty-string default. The generic set
 * takes the type from the value's runtime class, checks it the same way and writes through apply.
 * A mismatched key or type fails with IllegalArgumentException before the store is touched.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;

import java.util.HashMap;

public class Preferences {

    public static final String PRICE_AGE    = "price_age";
    public static final String RANGE        = "range";
    public static final String FUEL_TYPE        = "fuel";
    public static final String SORT_BY = "sortBy";
    public static final String FIRST_START = "firststart";
    public static final String DEFAULT_LAT = "lat";
    public static final String DEFAULT_LNG = "lng";
    public static final String GCM_CLIENT_ID = "gcmId";
    public static final String NOTIFICATION_TIME_STAMP = "notificationNew";
    public static final String OPT_OUT = "optOut";
    public static final String DISTANCE_TO_UPDATE = "distance_to_update";



    private SharedPreferences sharedPreferences = null;
    private static Preferences preferences = null;
    /**
     * Holds the registered type for each key constant; sanityCheck rejects any key missing here,
     * so a new preference needs an entry in the static block as well as a constant.
     */
    private static HashMap<String, Class<?>> preferencesMap;

    static {
        preferencesMap = new HashMap<String, Class<?>>();
        preferencesMap.put(RANGE, Float.class);
        preferencesMap.put(PRICE_AGE, Integer.class);
        preferencesMap.put(FUEL_TYPE, String.class);
        preferencesMap.put(SORT_BY, Integer.class);
        preferencesMap.put(FIRST_START, Boolean.class);
        preferencesMap.put(DEFAULT_LAT, Float.class);
        preferencesMap.put(DEFAULT_LNG, Float.class);
        preferencesMap.put(GCM_CLIENT_ID, String.class);
        preferencesMap.put(NOTIFICATION_TIME_STAMP, Long.class);
        preferencesMap.put(OPT_OUT, Boolean.class);
        preferencesMap.put(DISTANCE_TO_UPDATE, Float.class);
    }

    /**
     * Only the SharedPreferences obtained through the application context is kept; the Context
     * passed in is not stored.
     */
    private Preferences(final Context ctx) {
        final String appName = ctx.getPackageName();
        this.sharedPreferences = ctx.getApplicationContext().
                getSharedPreferences(appName, Context.MODE_PRIVATE);
    }

    /**
     * Creates the single instance on the first call, and later calls ignore their Context
     * argument. The method is synchronized so two threads cannot each create one.
     */
    public static synchronized Preferences getInstance(final Context ctx) {
        if (preferences == null)
            preferences = new Preferences(ctx);
        return preferences;
    }

    /**
     * An unknown key fails in Guava's checkArgument; a known key with another class fails with a
     * message naming both. Classes must be equal, so Integer.class does not pass for a key
     * registered as Long.
     */
    private static <T> void sanityCheck(final String key, final Class<T> clazz) {
        Preconditions.checkArgument(preferencesMap.containsKey(key));
        if (!preferencesMap.get(key).equals(clazz)) {
            throw new IllegalArgumentException("Invalid type " + clazz.getName() + " for key " + key);
        }
    }

    public boolean getBoolean(final String key) {
        return this.getBoolean(key, false);
    }

    public boolean getBoolean(final String key, final boolean fallback) {
        sanityCheck(key, Boolean.class);
        return this.sharedPreferences.getBoolean(key, fallback);
    }

    /**
     * Returns 0 when the key has never been written, like the other single-argument getters' zero,
     * false or empty defaults.
     */
    public float getFloat(final String key) {
        sanityCheck(key, Float.class);
        return this.sharedPreferences.getFloat(key, 0);
    }

    public float getFloat(final String key, final float fallback) {
        sanityCheck(key, Float.class);
        return this.sharedPreferences.getFloat(key, fallback);
    }

    public int getInt(final String key) {
        sanityCheck(key, Integer.class);
        return this.sharedPreferences.getInt(key, 0);
    }

    public int getInt(final String key, final int fallback) {
        sanityCheck(key, Integer.class);
        return this.sharedPreferences.getInt(key, fallback);
    }

    public long getLong(final String key) {
        sanityCheck(key, Long.class);
        return this.sharedPreferences.getLong(key, 0);
    }

    public long getLong(final String key, final long fallback) {
        sanityCheck(key, Long.class);
        return this.sharedPreferences.getLong(key, fallback);
    }

    public String getString(final String key) {
        sanityCheck(key, String.class);
        return this.sharedPreferences.getString(key, "");
    }

    public String getString(final String key, final String fallback) {
        sanityCheck(key, String.class);
        return this.sharedPreferences.getString(key, fallback);
    }

    public <T> void set(final String key, final T value) {
        // The generic value arrives boxed, so getClass gives the wrapper: set(RANGE, 5f) yields
        // Float.class and passes, while set(RANGE, 5) yields Integer.class and is rejected. A null
        // value throws NullPointerException here.
        final Class<?> clazz = value.getClass();
        Preferences.sanityCheck(key, clazz);
        final SharedPreferences.Editor editor = this.sharedPreferences.edit();
        if (String.class.equals(clazz)) {
            editor.putString(key, (String) value);
        } else if (Integer.class.equals(clazz) || int.class.equals(clazz)) {
            editor.putInt(key, (Integer) value);
        } else if (Float.class.equals(clazz) || float.class.equals(clazz)) {
            editor.putFloat(key, (Float) value);
        } else if (Boolean.class.equals(clazz) || boolean.class.equals(clazz)) {
            editor.putBoolean(key, (Boolean) value);
        } else if (Long.class.equals(clazz) || long.class.equals(clazz)) {
            editor.putLong(key, (Long) value);
        } else {
            throw new IllegalArgumentException("Unsupported type " + value.getClass().toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after set sees the new value.
        editor.apply();
    }

}
