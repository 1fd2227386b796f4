// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.plugins.monitoring;

import android.view.View;

public interface IAdReloader {
    String getAdSlot();

    void reloadAd(View adView, String error);

    View getAdView();
}
