/*
 * Opens a fixed Play Store testing page in a viewer after recording an analytics event, and skips
 * both steps for a null or finishing activity.
 */
package de.meldalio.fuelcompanion.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.model.AppSettings;

public class SurveyHelper {
    public static SurveyHelper instance = new SurveyHelper();
    private AppSettings appSettings;

    private static final String KEY_SURVEY_CLICKED = "survey_clicked_";

    public void init(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    /**
     * Looks only at the activity's state: any non-null activity that is not finishing gets true.
     */
    public boolean shouldShowSurvey(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    public void startSurvey(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The event is recorded only when the activity is usable, just before the intent is
        // started.
        AnalyticsImpl.getInstance().didOpenSurveyWebForm();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/apps/testing/de.meldalio.tanken")
                .buildUpon()
                .build());
        activity.startActivity(intent);
    }
}
