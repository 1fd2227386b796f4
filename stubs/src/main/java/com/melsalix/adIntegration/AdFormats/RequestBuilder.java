// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.AdFormats;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.melsalix.adIntegration.AdUnit.MelsalixAdUnit;

import java.util.Map;

public class RequestBuilder {
    private final AdManagerAdRequest.Builder builder;

    /** The ad unit's own targeting goes first; adapter key values are added on top. */
    public RequestBuilder(AdManagerAdRequest.Builder builder, MelsalixAdUnit adUnit) {
        this.builder = builder == null ? new AdManagerAdRequest.Builder() : builder;
        addKeyValuesFromAdapter(adUnit.getCustomTargeting());
    }

    public void addKeyValuesFromAdapter(Map<String, String> keyValues) {
        if (keyValues == null) return;
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            builder.addCustomTargeting(entry.getKey(), entry.getValue());
        }
    }

    public AdManagerAdRequest build() {
        return builder.build();
    }
}
