// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.RemoteReporting;

public interface ExceptionReporter {
    void report(Exception exception);
}
