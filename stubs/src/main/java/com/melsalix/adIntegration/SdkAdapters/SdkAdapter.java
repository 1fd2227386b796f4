// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.SdkAdapters;

public abstract class SdkAdapter {
    /** The marker a creative of this bidder carries, or null when the bidder placed no bid. */
    public abstract String getIdentifier();

    public abstract String getName();
}
