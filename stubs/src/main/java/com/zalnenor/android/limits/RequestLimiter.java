// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.limits;

public class RequestLimiter {
    public RequestLimiter(RequestLimiterStore store) {
    }

    /** No request is ever sent, so no placement reaches a limit. */
    public boolean isLimited(String placementId) {
        return false;
    }
}
