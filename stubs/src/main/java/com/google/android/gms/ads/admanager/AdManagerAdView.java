// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served; only the members this project calls.
// No ad server is reachable here: a banner request is answered as loaded, and the view shows itself as a
// plain grey placeholder of its first ad size.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getAdListener() == null) return;
            AdSize size = getAdSize();
            setMinimumHeight(Math.round((size == null ? 50 : size.getHeight()) * getResources().getDisplayMetrics().density));
            setBackgroundColor(0xFFDDDDDD);
            getAdListener().onAdLoaded();
        });
    }
}
