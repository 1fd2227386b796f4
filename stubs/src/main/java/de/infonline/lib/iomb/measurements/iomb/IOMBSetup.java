// Stand-in for the INFOnline measurement SDK (SZM + IOMB), which is not served; only the members this project calls. It measures and sends nothing.
package de.infonline.lib.iomb.measurements.iomb;

public final class IOMBSetup {
    private final String baseUrl;
    private final String offerIdentifier;

    public IOMBSetup(String baseUrl, String offerIdentifier) {
        this.baseUrl = baseUrl;
        this.offerIdentifier = offerIdentifier;
    }
}
