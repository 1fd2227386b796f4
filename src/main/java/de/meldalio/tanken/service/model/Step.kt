/*
 * One step of a leg, whose polyline points Route.getCompletePolylineAsString decodes and joins.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName

data class Step(
    val distance: TextValue,
    val duration: TextValue,
    @SerializedName("html_instructions") val htmlInstructions: String,
    val polyline: Polyline
)
