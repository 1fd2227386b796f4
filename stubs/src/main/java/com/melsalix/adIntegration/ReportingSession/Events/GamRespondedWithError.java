// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.ReportingSession.Events;

import com.google.android.gms.ads.LoadAdError;

public class GamRespondedWithError extends SessionEvent {
    public GamRespondedWithError(LoadAdError error) {
        super("GamRespondedWithError: " + error);
    }
}
