// Stand-in for the Google Mobile Ads SDK (play-services-ads, DFP era), which is not served; only the members this project calls.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
