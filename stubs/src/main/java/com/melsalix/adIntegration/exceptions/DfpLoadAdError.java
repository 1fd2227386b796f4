// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.exceptions;

import com.google.android.gms.ads.LoadAdError;

public class DfpLoadAdError extends MelsalixException {
    public final LoadAdError adError;

    public DfpLoadAdError(LoadAdError adError) {
        this.adError = adError;
    }
}
