// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.AdexConditionalAdapter;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.valrevik.utilities.logging.Logger;

public class HttpAdexConditionalAdapter {
    private final AdexGdprConsentEvaluator consentEvaluator;

    public HttpAdexConditionalAdapter(Context context, AdexGdprConsentEvaluator consentEvaluator) {
        this.consentEvaluator = consentEvaluator;
    }

    /**
     * The stand-in decodes no TCF consent, so it never finds the data collector's consent and
     * sends nothing.
     */
    public void sendContentUrl(AdManagerAdRequest request) {
        Logger.d("[Adex] content url not sent (no consent read): " + request.getContentUrl());
    }
}
