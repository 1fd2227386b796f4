// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.AdUnit;

import com.google.android.gms.ads.AdSize;

import java.util.Collections;
import java.util.Map;

public class MelsalixAdUnit {
    public AdSize[] availableBannerSizes;
    private final String placementName;
    private final String dfpAdUnitId;
    private final Integer autoRefreshTimeInMs;
    private final Integer dfpAdRequestTimeoutInMs;
    private final Map<String, String> customTargeting;
    private final boolean rtaAuction;
    private final String prebidConfigId;

    public MelsalixAdUnit(String placementName, String dfpAdUnitId, AdSize[] availableBannerSizes,
                          Integer autoRefreshTimeInMs, Integer dfpAdRequestTimeoutInMs,
                          Map<String, String> customTargeting, boolean rtaAuction, String prebidConfigId) {
        this.placementName = placementName;
        this.dfpAdUnitId = dfpAdUnitId;
        this.availableBannerSizes = availableBannerSizes;
        this.autoRefreshTimeInMs = autoRefreshTimeInMs;
        this.dfpAdRequestTimeoutInMs = dfpAdRequestTimeoutInMs;
        this.customTargeting = customTargeting == null ? Collections.emptyMap() : customTargeting;
        this.rtaAuction = rtaAuction;
        this.prebidConfigId = prebidConfigId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getDfpAdUnitId() {
        return dfpAdUnitId;
    }

    public AdSize[] getAdSizes() {
        return availableBannerSizes;
    }

    public Integer getAutoRefreshTimeInMs() {
        return autoRefreshTimeInMs;
    }

    public Integer getDfpAdRequestTimeoutInMs() {
        return dfpAdRequestTimeoutInMs;
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public boolean getRtaAuction() {
        return rtaAuction;
    }

    public String getPrebidConfigId() {
        return prebidConfigId;
    }
}
