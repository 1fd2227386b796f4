// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.SdkAdapters.prebid;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.melsalix.adIntegration.SdkAdapters.SdkAdapter;

public class BannerPrebidSdkAdapter extends SdkAdapter {
    public BannerPrebidSdkAdapter(Context context, PrebidAdUnitConverter converter) {
    }

    /** Prebid is not served, so there is never a Prebid bid to recognise. */
    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public String getName() {
        return "Prebid";
    }

    public void resizeAd(AdManagerAdView adView) {
    }
}
