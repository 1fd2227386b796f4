// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
package com.here.android.mpa.internal;

import android.os.Handler;
import android.os.Looper;

public final class ek {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ek() {
    }

    /** Runs the runnable on the main thread, after the current call. */
    public static void a(Runnable runnable) {
        MAIN.post(runnable);
    }
}
