/*
 * Backs the screen for marking a gas station as a favorite, which is stored as a GAS_STATION
 * profile matched by gasStationId. The exposed profile starts as an empty GAS_STATION profile.
 * Favorite checks, adds and removals search the cached profile list from getProfiles().
 * addToFavorites and removeFromFavorites return LiveData that starts with the station unchanged. A
 * new value is posted only when the repository reports success, and that value carries the updated
 * isFavorite flag.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import android.location.Address
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.Search
import java.util.Locale
import kotlinx.coroutines.launch

class SettingsGasStationViewModel(application: Application) : BaseViewModel(application) {

    val profile: LiveData<Profile>

    init {
        val liveData = MutableLiveData<Profile>()
        liveData.value = Profile(type = ProfileType.GAS_STATION)
        profile = liveData
    }

    fun getGasStations(profile: Profile): LiveData<Search>? {
        return dataRepository?.getGasStations(profile, false)
    }

    fun isGasStationFavorite(gasStationId: String?): Boolean {
        if (gasStationId == null) return false
        // True only if a cached profile has both this station id and GAS_STATION type; false while
        // the profile list has no value yet.
        return getProfiles()?.value?.firstOrNull { it.gasStationId == gasStationId && it.type == ProfileType.GAS_STATION } != null
    }

    fun removeFromFavorites(gasStation: GasStation?): LiveData<GasStation?> {
        val result = MutableLiveData<GasStation?>()
        result.value = gasStation
        if (gasStation?.id != null) {
            val existingProfile = getProfiles()?.value?.firstOrNull { it.gasStationId == gasStation.id && it.type == ProfileType.GAS_STATION }
            if (existingProfile != null) {
                // A null or empty result from deleteProfile counts as failure, so the station is
                // not re-posted and isFavorite stays as it was.
                deleteProfile(existingProfile.id)?.let {
                    if (it.isNotEmpty()) {
                        gasStation.isFavorite = false
                        result.postValue(gasStation)
                    }
                }
            }
        }
        return result
    }

    fun addToFavorites(
        gasStation: GasStation?,
        fuel: String?,
        priceAge: Int?,
        radius: Int?,
        tankVolume: Int?
    ): LiveData<GasStation?> {
        val result = MutableLiveData<GasStation?>()
        result.value = gasStation
        if (gasStation?.id != null && gasStation.name != null) {
            val profile = Profile(type = ProfileType.GAS_STATION)
            // Null arguments fall back to fixed defaults: fuel "Super", priceAge 48, radius 10 and
            // tankVolume 40.
            profile.fuel = fuel ?: "Super"
            profile.priceAge = priceAge ?: 48
            profile.radius = radius ?: 10
            profile.tankVolume = tankVolume ?: 40
            // The profile address carries the station's coordinates plus one compact line built
            // from street, zip and city.
            val address = Address(Locale.GERMANY).apply {
                latitude = gasStation.lat
                longitude = gasStation.lng
                setAddressLine(0, UiHelper.formatAddressCompact(gasStation.street, gasStation.zip, gasStation.city))
            }
            profile.address = address
            profile.gasStationId = gasStation.id
            profile.name = gasStation.name
            // The new profile's position equals the current profile count, so with 3 cached
            // profiles it gets position 3; it is null if the list has not loaded.
            profile.position = getProfiles()?.value?.size
            viewModelScope.launch {
                val dbId = dataRepository?.addProfile(profile)
                // A null id or 0 counts as a failed insert, and the returned LiveData then keeps
                // the station with isFavorite unchanged.
                if (dbId != null && dbId != 0L) {
                    gasStation.isFavorite = true
                    result.postValue(gasStation)
                }
            }
        }
        return result
    }

    /**
     * Ignores modelClass and always builds a SettingsGasStationViewModel, casting it unchecked to
     * T.
     */
    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return SettingsGasStationViewModel(application) as T
        }
    }
}
