/*
 * Request body that sends route points as Double arrays, together with price age and fuel.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class SearchRouteRequestBody(
    val route: List<Array<Double>>,
    @SerializedName("price_age")
    val priceAge: Int,
    val fuel: String
)
