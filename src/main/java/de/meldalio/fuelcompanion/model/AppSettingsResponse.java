/*
 * Wraps the JSON response whose "settings" object Gson parses into an AppSettings.
 */
package de.meldalio.fuelcompanion.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AppSettingsResponse {

    @SerializedName("settings")
    private AppSettings appSettings;

    /**
     * Null when the response carried no settings key.
     */
    @Nullable
    public AppSettings getAppSettings() {
        return appSettings;
    }
}
