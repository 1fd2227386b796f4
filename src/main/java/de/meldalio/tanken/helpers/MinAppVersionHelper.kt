/*
 * Defines string key names for remote settings on minimum version, affiliate links, surveys,
 * rating prompts and alerts, kept in a companion object so callers read them as
 * MinAppVersionHelper.MIN_VERSION without an instance.
 */
package de.meldalio.tanken.helpers

class MinAppVersionHelper {
    companion object {
        /**
         * Each const val is a compile-time constant inlined where it is used, so changing a value
         * means recompiling every caller.
         */
        const val MIN_VERSION: String = "min_version"
        const val SHOW_AFFILIATE: String = "affiliate_enabled"
        const val SURVEY_ID: String = "survey_id"
        const val SHOW_SURVEY: String = "show_survey"
        const val AFFILIATE_URL: String = "affiliate_url"
        const val AFFILIATE_BACKGROUND: String = "affiliate_background"
        const val AFFILIATE_TEXT: String = "affiliate_text"
        const val ATU_ENABLED: String = "atu_enabled"
        const val ATU_AFFILIATE_TYPE: String = "atu_type"
        const val ATU_AFFILIATE_TEXT_NO_SHOP: String = "atu_text_no_shop"
        const val ATU_AFFILIATE_TEXT_SHOP: String = "atu_text_shop"
        const val SHOW_RATING: String = "app_rating"
        const val SHOW_ALERT: String = "show_alert"
        const val ALERT_TITLE: String = "alert_title"
        const val ALERT_CONTENT: String = "alert_content"
        const val ALERT_URL: String = "alert_url"
        const val ALERT_TYPE: String = "alert_type"
    }
}
