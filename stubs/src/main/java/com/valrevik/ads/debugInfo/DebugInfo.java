// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.ads.debugInfo;

import com.google.android.gms.ads.AdSize;
import com.valrevik.ads.formats.AdSourceInfo;

import java.util.Arrays;
import java.util.Map;

public class DebugInfo implements IDebugInfo {
    private String publisherCallString;
    private int servedInTime;
    private AdSourceInfo adSourceInfo;
    private String adUnitId;
    private AdSize[] adSizes;
    private Map<String, String> keyValues;
    private boolean prebidActive;
    private String prebidConfigId;
    private String accountId;
    private String appName;
    private boolean autoRefreshEnabled;
    private String tcString;

    @Override
    public AdSourceInfo getAdSourceInfo() {
        return adSourceInfo;
    }

    @Override
    public String getPublisherCallString() {
        return publisherCallString;
    }

    @Override
    public int getServedInTime() {
        return servedInTime;
    }

    public void setPublisherCallString(String publisherCallString) {
        this.publisherCallString = publisherCallString;
    }

    public void setServedInTime(int servedInTime) {
        this.servedInTime = servedInTime;
    }

    public void setAdSourceInfo(AdSourceInfo adSourceInfo) {
        this.adSourceInfo = adSourceInfo;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize[] adSizes) {
        this.adSizes = adSizes;
    }

    public void setKeyValues(Map<String, String> keyValues) {
        this.keyValues = keyValues;
    }

    public void setPrebidActive(boolean prebidActive) {
        this.prebidActive = prebidActive;
    }

    public void setPrebidConfigId(String prebidConfigId) {
        this.prebidConfigId = prebidConfigId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {
        this.autoRefreshEnabled = autoRefreshEnabled;
    }

    public void setTcString(String tcString) {
        this.tcString = tcString;
    }

    @Override
    public String toString() {
        return "slot: " + publisherCallString + "\nad unit: " + adUnitId + "\nsizes: " + Arrays.toString(adSizes)
                + "\nsource: " + adSourceInfo + "\nserved in ms: " + servedInTime + "\nkey values: " + keyValues
                + "\nprebid: " + prebidActive + " " + prebidConfigId + " " + accountId + "\napp: " + appName
                + "\nauto refresh: " + autoRefreshEnabled + "\nTC string: " + tcString;
    }
}
