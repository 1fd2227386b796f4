/*
 * Gson model holding the points string of a polyline, read from JSON.
 */
package de.meldalio.tanken.service.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Polyline(
    @SerializedName("points")
    val points: String
)
