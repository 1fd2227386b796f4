// Stand-in for the Peltezo survey SDK, which is not served; only the members this project calls. No survey service is reachable, so no invitation is ever made.
package de.peltezo.lib.utils;

import android.util.Log;

import de.peltezo.lib.DebugMode;

public final class IRLogger {
    public static DebugMode mode = DebugMode.OFF;

    private IRLogger() {
    }

    public static void logDebugMessage(String tag, String message) {
        if (mode == DebugMode.ON) Log.d(tag, message);
    }

    public static void logInfoMessage(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logErrorMessage(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
