/*
 * Offers a companion-level survey entry point that takes an activity, a request code and a survey
 * id.
 */
package de.meldalio.tanken.helpers

import android.app.Activity

class SurveyHelper {
    companion object {
        fun showSurvey(activity: Activity, requestCode: Int, surveyId: String) {
            // Intentionally does nothing yet.
        }
    }
}
