// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.formats;

public class AdSourceInfo {
    public AdSource adSource;
    public String adSubSource;

    public AdSourceInfo(AdSource adSource) {
        this.adSource = adSource;
    }

    @Override
    public String toString() {
        return adSubSource == null ? String.valueOf(adSource) : adSource + "/" + adSubSource;
    }
}
