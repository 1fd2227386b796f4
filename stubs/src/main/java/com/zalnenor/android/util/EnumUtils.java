// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.util;

public final class EnumUtils {
    private EnumUtils() {
    }

    public static <E extends Enum<E>> boolean isOneOf(E value, E[] candidates) {
        for (E candidate : candidates) {
            if (candidate == value) return true;
        }
        return false;
    }
}
