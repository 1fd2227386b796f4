// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.IabConsentResolver;

import com.melsalix.adIntegration.ConsentReader.IabConsentReader;

public class IabPublisherRestrictionResolver {
    private final IabConsentReader consentReader;
    private final IabConsentEvaluator consentEvaluator;

    public IabPublisherRestrictionResolver(IabConsentReader consentReader, IabConsentEvaluator consentEvaluator) {
        this.consentReader = consentReader;
        this.consentEvaluator = consentEvaluator;
    }
}
