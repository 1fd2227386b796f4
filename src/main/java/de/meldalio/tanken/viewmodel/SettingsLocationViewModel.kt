/*
 * Creates or edits a LOCATION profile. The constructor picks the source of profile: a temporary
 * profile, a repository profile loaded by id, or a fresh profile. Callers are expected to check
 * input with validateProfileReturnError first. They then call saveProfileChanges to copy changed
 * fields onto the loaded profile and persist it, or createProfile to insert a new profile and
 * select it. The last tank volume used is kept in shared preferences, where getLatestTankVolume
 * can read it back.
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
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.differentCoordinatesThan
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import kotlinx.coroutines.launch

class SettingsLocationViewModel(
    application: Application,
    profileId: Long?,
    currentLocation: Boolean?,
    tempProfile: Profile?
) : BaseViewModel(application) {

    /**
     * Stays null when neither a temporary profile nor an id selects a source, for example when
     * profileId is null and tempProfile is null.
     */
    var profile: LiveData<Profile>? = null
        private set
    /**
     * Set to true only when the constructor received a temporary profile.
     */
    var editTempProfile = false

    private fun checkProfileAlreadyExists(profile: Profile): Boolean {
        // Compares only the first address line against LOCATION profiles; returns false while the
        // repository's profile list has no value.
        return dataRepository?.getProfiles()?.getValue()?.filter { it.type == ProfileType.LOCATION }?.any {
            it.address?.getAddressLine(0) == profile.address?.getAddressLine(0)
        } == true
    }

    //validates the input and returns a string resource which can be used to display an error message
    fun validateProfileReturnError(updateProfile: Profile): Int? {
        // The checks run in order and the first failure wins: address, then fuel, then the name
        // rules, which apply only to profiles that are not current-location ones.
        if (updateProfile.address == null || updateProfile.address?.getAddressLine(0).isNullOrBlank())
            return R.string.settings_error_no_address_set
        else if (updateProfile.fuel.isNullOrBlank())
            return R.string.settings_error_no_fuel_set
        else if (!updateProfile.currentLocation && updateProfile.name.isNullOrBlank())
            return R.string.settings_error_profile_name_empty
        else if (!updateProfile.currentLocation && updateProfile.name!!.length > 23)
            return R.string.settings_error_profile_name_too_long
        else
            return null
    }

    fun saveProfileChanges(updateProfile: Profile?) {
        // Does nothing if the profile has not loaded. Changed fields are written onto the object
        // held by the LiveData without setValue, so observers are not re-notified here.
        profile?.value?.let {
            var hasUpdate = false
            // A null name or null address in the update is treated as "no change", and a blank
            // fuel is ignored. Numeric and flag fields are copied whenever they differ.
            if (updateProfile?.name != null && it.name != updateProfile.name) {
                hasUpdate = true
                it.name = updateProfile.name
            }
            // The address is replaced only when differentCoordinatesThan reports a difference.
            if (updateProfile?.address != null && it.address.differentCoordinatesThan(updateProfile.address)) {
                hasUpdate = true
                it.address = updateProfile.address
            }
            if (updateProfile != null && updateProfile.radius != it.radius) {
                hasUpdate = true
                it.radius = updateProfile.radius
            }
            if (updateProfile != null && !updateProfile.fuel.isNullOrBlank() && it.fuel != updateProfile.fuel) {
                hasUpdate = true
                it.fuel = updateProfile.fuel
            }
            if (updateProfile != null && updateProfile.priceAge != it.priceAge) {
                hasUpdate = true
                it.priceAge = updateProfile.priceAge
            }
            if (updateProfile != null && updateProfile.tankVolume != it.tankVolume) {
                hasUpdate = true
                // The tank volume is also stored as the latest one, so later calls to
                // getLatestTankVolume return it.
                sharedPreferences.setLatestTankVolume(updateProfile.tankVolume)
                it.tankVolume = updateProfile.tankVolume
            }
            if (updateProfile != null && updateProfile.showOnlyOpen != it.showOnlyOpen) {
                hasUpdate = true
                it.showOnlyOpen = updateProfile.showOnlyOpen
            }
            if (updateProfile != null && updateProfile.showPriceCategoryLow != it.showPriceCategoryLow) {
                hasUpdate = true
                it.showPriceCategoryLow = updateProfile.showPriceCategoryLow
            }
            if (updateProfile != null && updateProfile.showPriceCategoryMedium != it.showPriceCategoryMedium) {
                hasUpdate = true
                it.showPriceCategoryMedium = updateProfile.showPriceCategoryMedium
            }
            if (updateProfile != null && updateProfile.showPriceCategoryHigh != it.showPriceCategoryHigh) {
                hasUpdate = true
                it.showPriceCategoryHigh = updateProfile.showPriceCategoryHigh
            }
            // The repository is written only if at least one field changed, which avoids an update
            // when nothing was edited.
            if (hasUpdate) {
                viewModelScope.launch {
                    dataRepository?.updateProfile(it)
                }
            }
        }
    }

    fun createProfile(newProfile: Profile?) {
        // Input without an address or with a blank fuel is dropped silently. The tank volume is
        // stored before the insert, whatever the insert's outcome.
        if (newProfile?.address != null && !newProfile.fuel.isNullOrBlank()) {
            sharedPreferences.setLatestTankVolume(newProfile.tankVolume)
            viewModelScope.launch {
                val dbId = dataRepository?.addProfile(newProfile)
                // A null id or 0 counts as a failed insert. Only a real id is passed to
                // setSelectedProfile, together with the profile's type.
                if (dbId != null && dbId.toLong() != 0L) {
                    setSelectedProfile(dbId, newProfile.type)
                }
            }
        }
    }

    fun getCurrentLocation(): LiveData<Address>? {
        return dataRepository?.getCurrentLocation()
    }

    fun getLatestTankVolume(): Int {
        return sharedPreferences.getLatestTankVolume()
    }

    /**
     * Carries the constructor arguments through to the view model and ignores modelClass.
     */
    class Factory(
        private val application: Application,
        private val profileId: Long?,
        private val currentLocation: Boolean?,
        private val tempProfile: Profile?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return SettingsLocationViewModel(application, profileId, currentLocation, tempProfile) as T
        }
    }

    /*
    SettingsLocationViewModel can be called:
        - To create a new location profile
        - To edit for the current location
        - To edit an existing profile (by id)
        - To edit a temporary profile which was created before
     */
    init {
        // A fresh profile is built only when profileId is exactly 0 and tempProfile is null. A
        // temporary profile always takes precedence over an id. For example, id 5 with no
        // temporary profile loads profile 5, and a null id with no temporary profile leaves
        // profile null.
        if (profileId == null || profileId != 0L || tempProfile != null) {
            if (tempProfile != null) {
                editTempProfile = true
                profile = MutableLiveData(tempProfile)
            } else if (profileId != null) {
                profile = dataRepository?.getProfile(profileId)
            }
        } else {
            val liveData = MutableLiveData<Profile>()
            liveData.value = Profile(type = ProfileType.LOCATION).apply {
                // A current-location profile gets the localized current-location name. Any other
                // new profile starts with an empty name, which validation then rejects.
                name = if (currentLocation == true) application.getString(R.string.profile_name_current_location) else ""
                this.currentLocation = currentLocation ?: false
            }
            profile = liveData
        }
    }
}
