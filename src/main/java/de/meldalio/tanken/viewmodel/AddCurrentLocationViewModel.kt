/*
 * Lets the add-current-location screen read the location setting, open its settings dialog, start
 * location updates, and save an address on the current-location profile. Location updates start
 * only if fine or coarse permission is granted and the location setting is on; otherwise null is
 * returned. The address is saved in the background through the repository.
 */
package de.meldalio.tanken.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Address
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.PermissionHelper
import de.meldalio.tanken.helpers.SettingsHelper
import de.meldalio.tanken.service.DataRepository
import kotlinx.coroutines.launch

class AddCurrentLocationViewModel(
    application: Application,
    dataRepository: DataRepository?,
    id: Long
) : BaseDetailsViewModel(application, dataRepository, id) {

    fun isLocationSettingEnabled(context: Context?): Boolean {
        return SettingsHelper.isLocationEnabled(context)
    }

    fun showLocationSettingsDialog(activity: Activity, requestCode: Int) {
        SettingsHelper.showSettingsDialog(activity, requestCode)
    }

    fun startLocationUpdatesIfNeeded(context: Context): LiveData<Address>? {
        if ((PermissionHelper.isPermissionGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    PermissionHelper.isPermissionGranted(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) &&
            isLocationSettingEnabled(context)
        ) {
            // Returns null as well when the repository is null.
            return dataRepository?.startLocationUpdatesIfNecessary(context)
        }

        return null
    }

    fun setCurrentLocationProfileAddress(address: Address?) {
        // Reads the profiles LiveData's current value, so nothing happens if profiles are not
        // loaded yet. `find` takes the first profile flagged `currentLocation`.
        val currentLocationProfile = dataRepository?.getProfiles()?.value?.find { it.currentLocation }
        // The profile object inside the LiveData list is changed in place before the update is
        // launched.
        currentLocationProfile?.address = address

        currentLocationProfile?.let { profile ->
            viewModelScope.launch {
                // The update runs in `viewModelScope`, so it is cancelled if the ViewModel is
                // cleared first.
                dataRepository?.updateProfile(profile)
            }
        }
    }

    class Factory(private val application: Application, val id: Long) : ViewModelProvider.Factory {
        /**
         * Throws ClassCastException if the application is not a `TankenApplication`.
         */
        private val dataRepository = (application as TankenApplication).dataRepository
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // Ignores `modelClass` and always builds this ViewModel, relying on an unchecked cast.
            return AddCurrentLocationViewModel(application, dataRepository, id) as T
        }
    }
}
