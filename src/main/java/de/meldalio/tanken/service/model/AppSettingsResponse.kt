/*
 * Wraps the JSON settings object, and appSettings stays null when the response has no settings
 * field.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class AppSettingsResponse (
    @SerializedName("settings")
    val appSettings: AppSettings?
)
