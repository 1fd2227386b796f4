// Stand-in for the Melsalix ad-integration SDK (its Sourcepoint consent wrapper), which is not served; only the members this project calls.
// No consent message server is reachable here: the consent message is a plain local view with the choice
// (accept all, reject all; the privacy manager also has back), reported to the listener as the tool does.
package com.melsalix.adIntegration;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.exposed.ActionType;
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        show(false);
    }

    public void showPrivacyManager() {
        showPrivacyManager(MessageLanguage.ENGLISH);
    }

    public void showPrivacyManager(MessageLanguage language) {
        show(true);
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

    /** The purposes a consent message asks for; accepting all of them is full consent. */
    static final int CATEGORIES = 10;

    private void show(boolean privacyManager) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        TextView text = new TextView(activity);
        text.setText(privacyManager ? "Datenschutz-Einstellungen" : "Wir und unsere Partner bitten um Ihre Einwilligung.");
        text.setTextColor(0xFF000000);
        view.addView(text);
        addButton(view, "Alle akzeptieren", v -> decide(view, CATEGORIES));
        addButton(view, "Alle ablehnen", v -> decide(view, 0));
        if (privacyManager) {
            addButton(view, "Zurück", v -> {
                listener.onAction(view, new ConsentAction(ActionType.PM_DISMISS));
                listener.OnConsentUIFinished(view);
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.OnConsentUIReady(view));
    }

    private void addButton(LinearLayout view, String label, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(onClick);
        view.addView(button);
    }

    private void decide(View view, int accepted) {
        List<String> categories = new ArrayList<>();
        for (int i = 1; i <= accepted; i++) categories.add("purpose-" + i);
        listener.OnConsentUIFinished(view);
        listener.OnConsentReady(new SPConsents(new SPGDPR(new GDPRConsent(Collections.unmodifiableList(categories)))));
    }
}
