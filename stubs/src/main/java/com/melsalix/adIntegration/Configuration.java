// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration;

public final class Configuration {
    private Configuration() {
    }

    /** No error reporting server is configured here. */
    public static String getErrorReporterUrl() {
        return null;
    }

    public static String getErrorReporterApiKey() {
        return null;
    }

    public static String getAppName() {
        return null;
    }
}
