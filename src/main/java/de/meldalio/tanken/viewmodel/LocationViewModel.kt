/*
 * Supplies one location profile to the UI and lets the user save it as a favorite or delete it.
 * The profile comes either from an unsaved Profile passed in at construction or from the base
 * class's profile source for a nonzero id. getLocation points a single MediatorLiveData at
 * whichever of these applies. The Factory picks the case: a nonzero id loads the stored profile, a
 * given tempProfile is used as is, and otherwise a new LOCATION profile is built from the
 * locality, address, coordinates and radius. isFavorite turns true once the shown profile has a
 * nonzero id or a save returns a nonzero id.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.LocationHelper
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import kotlinx.coroutines.launch

class LocationViewModel(
    application: Application,
    dataRepository: DataRepository?,
    id: Long,
    val tempProfile: Profile? = null
) : BaseDetailsViewModel(application, dataRepository, id) {
    /**
     * The source currently attached to location, kept so that the next getLocation call can detach
     * it before attaching a new one.
     */
    private var lastLocation: LiveData<Profile>? = null

    private val location = MediatorLiveData<Profile>()
    val isTempProfile = tempProfile != null
    val isFavorite = MutableLiveData<Boolean>()

    var isAlreadyZoomedIn = false

    fun getLocation(): LiveData<Profile> {
        // Detaching first keeps repeated getLocation calls from leaving several sources feeding
        // the same location.
        lastLocation?.let {
            location.removeSource(it)
        }

        // A tempProfile wins over id. With neither, location gets no source and never emits.
        lastLocation = if (tempProfile != null)
            MutableLiveData(tempProfile)
        else if (id != 0L)
            profile
        else
            null

        lastLocation?.let {
            location.addSource(it) { value ->
                location.postValue(value)
                // A stored profile already has a nonzero id, so it counts as a favorite. A profile
                // built by the Factory has id 0 and stays unmarked.
                if (value?.id != 0L)
                    isFavorite.postValue(true)
            }
        }

        return location
    }

    fun addToFavorites() {
        val location = this.location.value
        // A new favorite goes to the end of the list: with 3 profiles its position becomes 3. If
        // the list hasn't loaded yet, the position is set to null.
        location?.position = this.getProfiles()?.value?.size

        location?.let {
            viewModelScope.launch {
                // Only a nonzero result from addProfile marks the location as a favorite.
                dataRepository?.addProfile(it)?.let { value ->
                    if (value != 0L)
                        isFavorite.postValue(true)
                }
            }
        }

    }

    fun deleteProfile(id: Long) {
        this.getProfiles()?.let { profilesSource ->
            profilesSource.value?.let { profiles ->
                val profile = profiles.firstOrNull { it.id == id }

                if (profile != null) {
                    // Close the gap left by the deleted profile
                    val list = profiles.filter { it.position ?: 0 > profile.position ?: 0 }
                    list.forEach {
                        it.position = it.position?.dec()
                    }
                    updateProfiles(list)
                }
            }
        }
        // The delete runs even when the list isn't loaded or the id isn't found in it. Only the
        // renumbering is skipped.
        deleteProfiles(mutableListOf(id))
    }

    /**
     * True only when the shown profile is of type LOCATION and the loaded list holds exactly one
     * LOCATION profile. It is false while the list is null.
     */
    fun isLastLocationProfile() : Boolean {
        val isProfileInList = this.lastLocation?.value?.type == ProfileType.LOCATION
        val locationProfileCount = this.getProfiles()?.value?.count { it.type == ProfileType.LOCATION }
        return isProfileInList && locationProfileCount == 1
    }

    class Factory(
        private val application: Application,
        val id: Long,
        val locality: String?,
        val address: String?,
        val latitude: Double?,
        val longitude: Double?,
        val radius: Int,
        val tempProfile: Profile?
    ) :
        ViewModelProvider.Factory {
        /**
         * This cast fails unless the application is a TankenApplication.
         */
        private val dataRepository = (application as TankenApplication).dataRepository

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            if(id != 0L) {
                return LocationViewModel(
                    application = application,
                    dataRepository = dataRepository,
                    id = id
                ) as T
            } else if(tempProfile != null) {
                return LocationViewModel(
                    application = application,
                    dataRepository = dataRepository,
                    id = id,
                    tempProfile = tempProfile
                ) as T
            } else {
                // Id 0 marks the profile as unsaved. The name falls back to an empty string when
                // locality is null.
                val profile = Profile(0)
                profile.type = ProfileType.LOCATION
                profile.address = LocationHelper.createAddress(
                    locality,
                    address,
                    latitude,
                    longitude
                )
                profile.name = locality?:""
                profile.radius = radius

                return LocationViewModel(
                    application = application,
                    dataRepository = dataRepository,
                    id = id,
                    tempProfile = profile
                ) as T
            }
        }
    }
}
