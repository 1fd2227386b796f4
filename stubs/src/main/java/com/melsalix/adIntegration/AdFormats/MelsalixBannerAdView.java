// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.AdFormats;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.valrevik.ads.debugInfo.IDebugInfo;

public interface MelsalixBannerAdView {
    AdManagerAdView getAdView();

    String getAdUnitId();

    IDebugInfo getDebugInfo();
}
