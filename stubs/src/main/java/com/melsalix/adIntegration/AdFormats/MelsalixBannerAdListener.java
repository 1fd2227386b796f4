// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.AdFormats;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.melsalix.adIntegration.exceptions.MelsalixException;

public interface MelsalixBannerAdListener {
    AdManagerAdRequest.Builder onAdRequestBuild();

    void onAdLoaded(MelsalixBannerAd ad);

    void onAdFailedToLoad(MelsalixBannerAd ad, MelsalixException exception);

    void onAdClosed(MelsalixBannerAd ad);

    void onAdOpened(MelsalixBannerAd ad);

    void onAdClicked(MelsalixBannerAd ad);

    void onAdImpression(MelsalixBannerAd ad);
}
