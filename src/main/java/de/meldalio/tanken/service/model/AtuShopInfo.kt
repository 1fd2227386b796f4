/*
 * Holds one shop record read by Gson, where SerializedName maps JSON keys, some containing spaces
 * such as "Store ID", onto Kotlin properties; lat and lng become Doubles.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class AtuShopInfo(
    @SerializedName("Store ID")
    val id: String,

    @SerializedName("Business Name")
    val name: String,

    @SerializedName("Address")
    val address: String,

    @SerializedName("City")
    val city: String,

    @SerializedName("Redirect URL")
    val url: String,

    @SerializedName("lat")
    val latitude: Double,

    @SerializedName("lng")
    val longitude: Double
)
