// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.config.objects;

public class ValrevikConfig {
    private final ConfigCommon common = new ConfigCommon();

    public ConfigCommon getCommon() {
        return common;
    }
}
