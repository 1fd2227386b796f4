// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
// The engine needs nothing here: init reports success on the main thread.
package com.here.android.mpa.common;

import com.here.android.mpa.internal.ek;

public final class MapEngine {
    private static final MapEngine INSTANCE = new MapEngine();
    private static volatile boolean initialized;

    private MapEngine() {
    }

    public static MapEngine getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void init(ApplicationContext context, OnEngineInitListener listener) {
        ek.a(() -> {
            initialized = true;
            listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
        });
    }
}
