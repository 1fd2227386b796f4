// Stand-in for the Melsalix ad-integration SDK (its Sourcepoint consent wrapper), which is not served; only the members this project calls.
// No consent message server is reachable here, so with no stored consent every request ends as a consent
// tool's offline request does: OnError on the main thread, and no consent is given.
package com.melsalix.adIntegration;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sourcepoint.cmplibrary.model.MessageLanguage;

public class MelsalixConsent {
    private final Activity activity;
    private final MelsalixConsentListener listener;

    public MelsalixConsent(Activity activity, MelsalixConsentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void collect() {
        collect(MessageLanguage.ENGLISH);
    }

    public void collect(MessageLanguage language) {
        failLater("consent message");
    }

    public void showPrivacyManager() {
        showPrivacyManager(MessageLanguage.ENGLISH);
    }

    public void showPrivacyManager(MessageLanguage language) {
        failLater("privacy manager");
    }

    /** Removes the IAB TCF values a consent tool keeps in the default preferences. */
    public void clearConsent() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("IABTCF_")) editor.remove(key);
        }
        editor.apply();
    }

    private void failLater(String what) {
        new Handler(Looper.getMainLooper()).post(() -> listener.OnError(
                new IllegalStateException("The " + what + " could not be loaded: no consent server is reachable")));
    }
}
