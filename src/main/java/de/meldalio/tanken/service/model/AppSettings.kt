/*
 * Holds app settings for an alert, a survey, a rating prompt, a minimum version and affiliate
 * offers, plus checks that combine these fields. The alert checks compare alertType without regard
 * to case and are false whenever showAlert is off.
 */
package de.meldalio.tanken.service.model

import android.webkit.URLUtil

private const val ALERT_TYPE_DIALOG = "dialog"
private const val ALERT_TYPE_URL = "url"

data class AppSettings(
    val showAlert: Boolean = false,
    val alertType: String = "",
    val alertTitle: String = "",
    val alertContent: String = "",
    val alertUrl: String = "",
    val showSurvey: Boolean = false,
    val surveyId: String = "",
    val showRating: Boolean? = false,
    val minVersion: Int? = null,
    val affiliateLink: AffiliateLink?,
    val atuAffiliateData: AtuAffiliateData?
) {
    fun isAlertEnabled(): Boolean = showAlert
    fun isAlertDialog(): Boolean = isAlertEnabled() && alertType.equals(ALERT_TYPE_DIALOG, true)
    fun isAlertUrl(): Boolean = isAlertEnabled() && alertType.equals(ALERT_TYPE_URL, true)

    fun isSurveyEnabled(): Boolean = showSurvey

    fun isReviewEnabled(): Boolean? = showRating

    // 400108 is the version code of this build
    fun isUpdateRequired(): Boolean = minVersion != null && minVersion > 400108

    fun isAffiliateLinkAvailable(): Boolean {
        // A null isEnabled counts as off; the link also needs non-empty text and a url that
        // URLUtil.isValidUrl accepts.
        return affiliateLink != null  && affiliateLink.isEnabled == true
                && affiliateLink.text.isNotEmpty()
                && URLUtil.isValidUrl(affiliateLink.url)
    }
}
