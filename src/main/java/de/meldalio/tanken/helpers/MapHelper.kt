package de.meldalio.tanken.helpers

import android.view.View
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

object MapHelper {

    /**
     * Marker drawn from the view, anchored at its bottom centre.
     */
    fun createBottomMarker(latitude: Double, longitude: Double, view: View): MarkerOptions {
        return createMarker(latitude, longitude, view).anchor(0.5f, 1f)
    }

    /**
     * Marker drawn from the view, anchored at its centre.
     */
    fun createCenterMarker(latitude: Double, longitude: Double, view: View): MarkerOptions {
        return createMarker(latitude, longitude, view).anchor(0.5f, 0.5f)
    }

    private fun createMarker(latitude: Double, longitude: Double, view: View): MarkerOptions {
        return MarkerOptions()
            .position(LatLng(latitude, longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(UiHelper.createBitmapFromView(view)))
    }
}
