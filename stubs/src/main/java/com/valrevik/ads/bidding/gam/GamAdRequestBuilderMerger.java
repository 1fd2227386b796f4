// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.bidding.gam;

import android.os.Bundle;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class GamAdRequestBuilderMerger {
    private GamAdRequestBuilderMerger() {
    }

    /** Copies the custom targeting of source into destination. */
    public static void merge(AdManagerAdRequest.Builder source, AdManagerAdRequest.Builder destination) {
        Bundle targeting = source.build().getCustomTargeting();
        for (String key : targeting.keySet()) {
            destination.addCustomTargeting(key, targeting.getString(key));
        }
    }
}
