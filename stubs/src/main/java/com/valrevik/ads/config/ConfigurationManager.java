// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
// No remote ad configuration is served, so the configuration keeps its defaults.
package com.valrevik.ads.config;

import android.content.Context;

import com.valrevik.ads.config.objects.ValrevikConfig;

public final class ConfigurationManager {
    private static final ConfigurationManager instance = new ConfigurationManager();
    private Context applicationContext;
    private ValrevikConfig config = new ValrevikConfig();

    private ConfigurationManager() {
    }

    public static ConfigurationManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (applicationContext == null) applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public ValrevikConfig getConfig() {
        return config;
    }

    public void clearConfig() {
        config = new ValrevikConfig();
    }
}
