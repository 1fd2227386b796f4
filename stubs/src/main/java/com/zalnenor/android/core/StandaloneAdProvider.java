// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.core;

import com.zalnenor.android.StandaloneAd;

public final class StandaloneAdProvider implements FeedAdCore.AdProvider<StandaloneAd> {
    private static final StandaloneAdProvider instance = new StandaloneAdProvider();

    private StandaloneAdProvider() {
    }

    public static StandaloneAdProvider getInstance() {
        return instance;
    }
}
