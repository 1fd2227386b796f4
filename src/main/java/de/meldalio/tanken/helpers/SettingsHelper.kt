package de.meldalio.tanken.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.core.location.LocationManagerCompat

object SettingsHelper {

    /**
     * True when the device location setting is switched on. A null context gives false.
     */
    fun isLocationEnabled(context: Context?): Boolean {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * Opens the device location settings. The result arrives in the activity's onActivityResult
     * with the given request code.
     */
    fun showSettingsDialog(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }
}
