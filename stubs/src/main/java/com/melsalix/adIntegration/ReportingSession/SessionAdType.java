// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.ReportingSession;

public enum SessionAdType {
    BANNER
}
