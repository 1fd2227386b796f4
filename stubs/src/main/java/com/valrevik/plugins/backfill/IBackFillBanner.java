// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.plugins.backfill;

import android.widget.FrameLayout;

import com.melsalix.adIntegration.AdUnit.MelsalixAdUnit;
import com.valrevik.plugins.backfill.gravite.IFirstBannerLoaded;

public interface IBackFillBanner {
    void loadBanner(MelsalixAdUnit adUnit, IFirstBannerLoaded listener);

    FrameLayout getBanner(MelsalixAdUnit adUnit);
}
