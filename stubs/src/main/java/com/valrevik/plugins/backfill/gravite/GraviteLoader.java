// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
// The backfill network is not served: it is never started and has no banner loader.
package com.valrevik.plugins.backfill.gravite;

import com.valrevik.ads.debugInfo.IDebugInfo;
import com.valrevik.ads.formats.AdSource;
import com.valrevik.ads.formats.AdSourceInfo;
import com.valrevik.plugins.backfill.IBackFillBanner;

public final class GraviteLoader {
    private static final GraviteLoader instance = new GraviteLoader();

    private GraviteLoader() {
    }

    public static GraviteLoader getInstance() {
        return instance;
    }

    public IBackFillBanner getBannerLoader() {
        return null;
    }

    public boolean isForceToExecute() {
        return false;
    }

    public boolean isGraviteStarted() {
        return false;
    }

    public boolean isDirectGraviteCall() {
        return false;
    }

    public IDebugInfo getDebugInfo() {
        return null;
    }

    public AdSourceInfo getAdSource() {
        return new AdSourceInfo(AdSource.Gravite);
    }
}
