// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public final class AdAnalyzer {
    private AdAnalyzer() {
    }

    /** The stand-in ad view holds no creative web view, so its HTML is empty. */
    public static void getHtmlFromAdView(AdManagerAdView adView, AdAnalyzerListener listener) {
        listener.webViewWasEvaluated("");
    }
}
