// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.RemoteReporting;

import com.valrevik.utilities.logging.Logger;

public class HttpExceptionReporter implements ExceptionReporter {
    public HttpExceptionReporter(String url, String apiKey) {
    }

    /** No reporting server is served, so the error is only logged. */
    @Override
    public void report(Exception exception) {
        Logger.e("[ExceptionReporter] not sent", exception);
    }
}
