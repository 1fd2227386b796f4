/*
 * Holds a route parsed from JSON with Gson and joins the points of every step of every leg into
 * one encoded polyline string.
 */
package de.meldalio.tanken.service.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import de.meldalio.tanken.service.db.converter.ProfileConverters

data class Route(
    val bounds: Bounds?,
    val legs: List<Leg>,
    @SerializedName("overview_polyline") val overviewPolyline: Polyline
) {
    fun getCompletePolylineAsString(): String {
        val myPolylines = mutableListOf<LatLng>()
        for (leg in legs) {
            for (step in leg.steps) {
                // A step whose points decode to null is skipped, and the other steps still count.
                val poly = ProfileConverters.toRoute(step.polyline.points)
                if (poly != null) {
                    for (p in poly) {
                        myPolylines.add(p)
                    }
                }
            }
        }
        // An empty string replaces a null result, so callers never get null.
        return ProfileConverters.toString(myPolylines) ?: ""
    }
}
