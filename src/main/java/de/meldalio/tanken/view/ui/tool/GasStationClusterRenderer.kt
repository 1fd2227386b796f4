package de.meldalio.tanken.view.ui.tool

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.view.ui.view.MapCollectionView
import de.meldalio.tanken.view.ui.view.MapMarkerCategoryView

/**
 * Draws a single station as a price marker coloured by its price category and a cluster as a
 * count badge coloured by the cheapest category it holds. Item markers keep the item's title (its
 * index), which TankenMapView reads back to find the station.
 */
class GasStationClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<GasStationClusterItem>
) : DefaultClusterRenderer<GasStationClusterItem>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: GasStationClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        val markerView = MapMarkerCategoryView(context)
        markerView.setData(item.gasStation.name, item.gasStation.getPrimaryFuelPrice(), item.priceCategory)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(UiHelper.createBitmapFromView(markerView)))
            .anchor(0.5f, 1f)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<GasStationClusterItem>, markerOptions: MarkerOptions) {
        val collectionView = MapCollectionView(context)
        collectionView.setData(cluster.size.toString(), cluster.items.minOfOrNull { it.priceCategory })
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(UiHelper.createBitmapFromView(collectionView)))
            .anchor(0.5f, 1f)
    }
}
