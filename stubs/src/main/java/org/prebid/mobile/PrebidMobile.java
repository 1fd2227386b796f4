// Stand-in for the Prebid Mobile SDK, which is not served; only the members this project calls.
package org.prebid.mobile;

public final class PrebidMobile {
    private PrebidMobile() {
    }

    /** No Prebid account is configured here. */
    public static String getPrebidServerAccountId() {
        return "";
    }
}
