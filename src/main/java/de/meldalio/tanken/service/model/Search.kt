/*
 * Holds found gas stations and an optional forecast, defaulting to an empty list and null.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class Search(
    @SerializedName("gas_stations")
    val gasStations: List<GasStation> = listOf(),
    val forecast: Forecast? = null
)
