// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.limits;

import android.content.Context;

public class RequestLimiterStore {
    public RequestLimiterStore(Context context) {
    }
}
