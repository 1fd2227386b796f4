// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
// The ad-quality monitoring service is not served, so marked ads are never checked or reloaded.
package com.valrevik.plugins.monitoring.confiant;

import com.valrevik.plugins.monitoring.IAdReloader;

public final class ConfiantLoader {
    private static final ConfiantLoader instance = new ConfiantLoader();

    private ConfiantLoader() {
    }

    public static ConfiantLoader getInstance() {
        return instance;
    }

    public void mark(IAdReloader adReloader) {
    }
}
