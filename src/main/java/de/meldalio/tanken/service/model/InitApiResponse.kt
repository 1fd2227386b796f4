/*
 * Holds a JSON response that Gson decodes by mapping each snake_case key onto a camelCase property
 * through @SerializedName. The fields fall into groups of atu, affiliate, minimum version, app
 * rating, alert and survey settings.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is missing from the JSON leaves its property null.
 * Callers must check or default each value before using it.
 */
data class InitApiResponse(
    @SerializedName("atu_enabled") val atuEnabled: Boolean?,
    @SerializedName("atu_type") val atuType: String?,
    @SerializedName("atu_text_shop") val atuTextShop: String?,
    @SerializedName("atu_text_no_shop") val atuTextNoShop: String?,
    @SerializedName("affiliate_enabled") val affiliateEnabled: Boolean?,
    @SerializedName("affiliate_url") val affiliateUrl: String?,
    @SerializedName("affiliate_background") val affiliateBackground: String?,
    @SerializedName("affiliate_text") val affiliateText: String?,
    @SerializedName("min_version") val minVersion: Int?,
    @SerializedName("app_rating") val appRating: Boolean?,
    @SerializedName("show_alert") val showAlert: Boolean?,
    @SerializedName("show_survey") val showSurvey: Boolean?,
    @SerializedName("alert_type") val alertType: String?,
    @SerializedName("alert_content") val alertContent: String?,
    @SerializedName("alert_title") val alertTitle: String?,
    @SerializedName("alert_url") val alertUrl: String?,
    @SerializedName("survey_id") val surveyId: String?
)
