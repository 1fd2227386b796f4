/*
 * Shows a web page with a tracking checkbox that lets the user opt in to or out of analytics.
 * createIntent packs a URL and a title resource into the launch intent. While the screen is in
 * front, the application's location client auto-reconnect flag is switched on in onCreate and
 * onResume and switched off in onPause. Toggling the checkbox sends an analytics event, then
 * updates the optOut preference and starts or ends the tracking session.
 */
package de.meldalio.fuelcompanion.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.tanken.R;

/**
 * {@link WebActivity} extension displaying only the web view containing privacy statements.
 *
 */
public class PrivacyWebActivity extends WebActivity {

    /**
     * Extra key under which createIntent stores the URL. The title resource uses the key below.
     */
    private static final String INTENT_URL = "intentUrl";

    private static final String INTENT_TITLE = "intentTitle";

    private Preferences preferences;

    /**
     * Creates an intent for this Activity with a given url.
     * @param url of the web document
     * @param titleResource resource to use as title
     * @param context context to create the Intent for
     * @return intent
     */
    public static Intent createIntent(String url, int titleResource, Context context) {
        Intent intent = new Intent(context, PrivacyWebActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_TITLE, titleResource);
        return intent;
    }

    /*
     * (non-Javadoc)
     * @see de.meldalio.fuelcompanion.activities.WebActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FCApplication application = (FCApplication) getApplicationContext();
        application.setAutoReconnectLocationClient(true);
        this.preferences = Preferences.getInstance(this);
        AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.SETTINGS_PRIVACY);
        CheckBox checkbox = (CheckBox) findViewById(R.id.webview_tracking_checkbox);
        // The checked state is set before the listener is attached, so this initial value fires no
        // analytics event.
        checkbox.setChecked(AnalyticsUtils.isEnabled(getApplicationContext()));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes that already match the current analytics state, so no event or
                // preference write happens when nothing changes.
                if (isChecked == AnalyticsUtils.isEnabled(getApplicationContext())) {
                    return;
                }
                // The event is sent before the preference and session change, labelled with the
                // new checked value.
                AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.SETTINGS_PRIVACY,
                    AnalyticsUtils.EventCategory.CLICKS, AnalyticsUtils.EventAction.SETTINGS,
                    AnalyticsUtils.createPrivacyLabel(isChecked));
                // Opting in clears optOut before starting the session, and opting out ends the
                // session before setting optOut, so the two steps run in mirror order.
                if (isChecked) {
                    preferences.set("optOut", false);
                    TrackingUtils.startTrackingSession();
                } else {
                    TrackingUtils.terminateTrackingSession();
                    preferences.set("optOut", true);
                }
            }
        });
        // The checkbox is shown only once its state and listener are in place.
        checkbox.setVisibility(View.VISIBLE);
    }

    /*
     * (non-Javadoc)
     * @see de.meldalio.fuelcompanion.activities.WebActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        FCApplication application = (FCApplication) getApplicationContext();
        application.setAutoReconnectLocationClient(false);
    }

    /*
     * (non-Javadoc)
     * @see de.meldalio.fuelcompanion.activities.WebActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        FCApplication application = (FCApplication) getApplicationContext();
        application.setAutoReconnectLocationClient(true);
    }

}
