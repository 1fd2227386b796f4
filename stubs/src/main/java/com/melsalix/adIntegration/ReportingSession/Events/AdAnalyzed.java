// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.ReportingSession.Events;

public class AdAnalyzed extends SessionEvent {
    public AdAnalyzed(String bidder) {
        super("AdAnalyzed: " + bidder);
    }
}
