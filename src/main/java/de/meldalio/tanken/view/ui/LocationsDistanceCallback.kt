package de.meldalio.tanken.view.ui

import android.view.View
import de.meldalio.tanken.R
import de.meldalio.tanken.view.ui.view.TankenMapView

/**
 * Callback to provide information how much the map has been moved from the center once the user
 * scrolls around the map. Needed to show the 'Search in map position' button if needed
 */
class LocationsDistanceCallback(private val activity: HomeActivity) : TankenMapView.LocationDistanceCallback {
    override fun movedFromCenter(distanceInMeters: Float) {
        val fragmentInContainer = activity.supportFragmentManager.findFragmentById(R.id.fragment_container_main)
        if (fragmentInContainer is BaseHomeFragment) {
            val fragmentInHomePager = fragmentInContainer.getActiveChildFragment()
            if (fragmentInHomePager is LocationFragment) {
                if (distanceInMeters > fragmentInHomePager.getProfileRadius() * 1000 && activity.tankenMapView?.mapCollapsed == false) {
                    activity.searchAreaButton?.visibility = View.VISIBLE
                } else {
                    activity.searchAreaButton?.visibility = View.GONE
                }
            }
        }
    }
}
