// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.ads.request;

import android.app.Application;

import com.zalnenor.android.core.FeedAdCore;
import com.zalnenor.android.device.DeviceInfo;
import com.zalnenor.android.targeting.TargetingData;

public class AdRequestFactory {
    public AdRequestFactory(Application application, DeviceInfo deviceInfo, FeedAdCore.RequestSettings requestSettings, TargetingData targetingData) {
    }
}
