// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.targeting;

import com.zalnenor.proto.model.TargetingGender;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class TargetingData {
    private static final TargetingData instance = new TargetingData();

    public final AtomicReference<String> userId = new AtomicReference<>();
    public final AtomicInteger userAge = new AtomicInteger();
    private volatile TargetingGender userGender = TargetingGender.UserGenderUnknown;

    private TargetingData() {
    }

    public static TargetingData getInstance() {
        return instance;
    }

    public void setUserGender(TargetingGender userGender) {
        this.userGender = userGender;
    }
}
