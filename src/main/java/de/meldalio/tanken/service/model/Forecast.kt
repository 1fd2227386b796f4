/*
 * Forecast record with snake_case keys; its text fields default to empty strings and trend to
 * null.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class Forecast(
    @SerializedName("fuel_type") val fuelType: String? = "",
    @SerializedName("short_text") val shortText: String? = "",
    val text: String? = "",
    val trend: Int? = null
)
