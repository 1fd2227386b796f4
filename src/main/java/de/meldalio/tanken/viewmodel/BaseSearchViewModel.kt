/*
 * Feeds place autocomplete suggestions through one MediatorLiveData whose single repository source
 * is swapped on each query, so observers subscribe once via getSuggestions. It also wraps place
 * lookup, location permission and device location-setting checks, and starting location updates.
 */
package de.meldalio.tanken.viewmodel

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Address

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

import de.meldalio.tanken.helpers.PermissionHelper
import de.meldalio.tanken.helpers.SettingsHelper
import de.meldalio.tanken.service.DataRepository

/**
 * ViewModel to manage search related functionality
 */
open class BaseSearchViewModel(application: Application, private val dataRepository: DataRepository?) : AndroidViewModel(application) {

    private val suggestions = MediatorLiveData<List<AutocompletePrediction>>()

    /**
     * Remembers the attached source only so the next query can detach it.
     */
    private var suggestionSource: LiveData<*>? = null

    fun getSuggestions(): LiveData<List<AutocompletePrediction>> {
        return suggestions
    }

    fun querySuggestions(constraint: String) {
        // Detaching the previous query first means late results for "Ber" cannot overwrite those
        // for "Berl" once the newer query starts.
        suggestionSource?.let { suggestions.removeSource(it) }
        suggestionSource = null
        // A blank constraint such as "  " clears the list instead of querying.
        if (constraint.isNotBlank()) {
            val result = dataRepository?.getPlaceSuggestions(constraint)
            // Without a repository nothing is posted, so observers keep the last list shown.
            if (result != null) {
                suggestions.addSource(result) {
                    // postValue is delivered on the main thread, and only the latest of several
                    // quick posts reaches observers.
                    suggestions.postValue(it)
                }
                suggestionSource = result
            }
        } else {
            suggestions.postValue(emptyList())
        }
    }

    fun getPlace(placeId: String): LiveData<Place>? {
        return dataRepository?.getPlace(placeId)
    }

    fun isLocationSettingEnabled(context: Context?): Boolean {
        return SettingsHelper.isLocationEnabled(context)
    }

    fun showLocationSettingsDialog(activity: Activity, requestCode: Int) {
        SettingsHelper.showSettingsDialog(activity, requestCode)
    }

    /**
     * Checks the runtime permissions (either fine or coarse is enough), unlike
     * isLocationSettingEnabled, which checks the device setting.
     */
    fun isLocationEnabled(context: Context?): Boolean {
        return PermissionHelper.isPermissionGranted(context, ACCESS_FINE_LOCATION) ||
                PermissionHelper.isPermissionGranted(context, ACCESS_COARSE_LOCATION)
    }

    fun startLocationUpdatesIfNecessary(context: Context?): LiveData<Address>? {
        // Returns null when either the context or the repository is missing.
        context?.let {
            return dataRepository?.startLocationUpdatesIfNecessary(it)
        }
        return null
    }
}
