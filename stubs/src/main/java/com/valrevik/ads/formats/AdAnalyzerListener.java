// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.formats;

import com.valrevik.ads.exceptions.ValrevikException;

public interface AdAnalyzerListener {
    void webViewWasEvaluated(String html);

    void onError(ValrevikException exception);
}
