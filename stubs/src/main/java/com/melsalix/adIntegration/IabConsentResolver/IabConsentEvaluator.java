// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.IabConsentResolver;

import com.melsalix.adIntegration.ConsentReader.IabConsentReader;

public class IabConsentEvaluator {
    private final IabConsentReader consentReader;

    public IabConsentEvaluator(IabConsentReader consentReader) {
        this.consentReader = consentReader;
    }
}
