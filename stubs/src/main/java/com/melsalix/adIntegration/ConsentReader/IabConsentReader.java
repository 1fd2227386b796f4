// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.ConsentReader;

import android.content.Context;
import android.preference.PreferenceManager;

public class IabConsentReader {
    private final Context context;

    public IabConsentReader(Context context) {
        this.context = context;
    }

    /** The IAB TCF v2 consent string a consent tool stores, or null when there is none. */
    public String getTCString() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
    }
}
