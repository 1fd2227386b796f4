// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.ReportingSession;

import com.melsalix.adIntegration.SdkAdapters.SdkAdapter;

public final class BidderRecognizer {
    private BidderRecognizer() {
    }

    public static String getBidderName(SdkAdapter adapter) {
        return adapter.getName();
    }
}
