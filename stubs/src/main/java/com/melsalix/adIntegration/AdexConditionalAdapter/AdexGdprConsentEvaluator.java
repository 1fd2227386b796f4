// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.AdexConditionalAdapter;

import com.melsalix.adIntegration.IabConsentResolver.IabPublisherRestrictionResolver;

public class AdexGdprConsentEvaluator {
    private final IabPublisherRestrictionResolver restrictionResolver;

    public AdexGdprConsentEvaluator(IabPublisherRestrictionResolver restrictionResolver) {
        this.restrictionResolver = restrictionResolver;
    }
}
