// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.core;

import com.zalnenor.android.InterstitialAd;

public final class InterstitialAdProvider implements FeedAdCore.AdProvider<InterstitialAd> {
    private static final InterstitialAdProvider instance = new InterstitialAdProvider();

    private InterstitialAdProvider() {
    }

    public static InterstitialAdProvider getInstance() {
        return instance;
    }
}
