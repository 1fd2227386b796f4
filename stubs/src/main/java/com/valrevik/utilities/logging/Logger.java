// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.utilities.logging;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Valrevik";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
