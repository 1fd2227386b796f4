/*
 * Wraps a gas station with its price category and an index so the map clustering library can place
 * it by coordinates.
 */
package de.meldalio.tanken.view.ui.tool

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import de.meldalio.tanken.service.model.GasStation

/**
 * Used by map clustering library to cluster gas stations.
 */
class GasStationClusterItem(internal val gasStation: GasStation,
                            internal val priceCategory: GasStation.PriceCategory,
                            private val index: Int) : ClusterItem {
    override fun getSnippet(): String {
        return gasStation.name ?: ""
    }

    override fun getTitle(): String {
        // The title carries the index as text rather than the station's name.
        return index.toString()
    }

    override fun getPosition(): LatLng {
        return LatLng(gasStation.lat, gasStation.lng)
    }
}
