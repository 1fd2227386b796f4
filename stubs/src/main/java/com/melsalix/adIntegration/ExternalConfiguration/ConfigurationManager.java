// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
// No ad configuration server is served: every slot gets one 320x50 banner unit with no refresh and no bidding.
package com.melsalix.adIntegration.ExternalConfiguration;

import com.google.android.gms.ads.AdSize;
import com.melsalix.adIntegration.AdUnit.MelsalixAdUnit;
import com.melsalix.androidpromise.Promise;

public class ConfigurationManager {
    public Promise<MelsalixAdUnit> getAdUnit(String slotName) {
        return Promise.resolved(new MelsalixAdUnit(slotName, slotName, new AdSize[]{AdSize.BANNER},
                null, null, null, false, null));
    }
}
