/*
 * Holds the state of the route-profile settings screen: either a new route profile kept only in
 * memory, or an existing one loaded from the repository by id. The screen first calls
 * validateProfileReturnError, which returns a string resource for the first failed check or null.
 * It then calls createProfile for a new profile or saveProfileChanges to merge edits into the
 * loaded one. Database writes run in viewModelScope coroutines, and the chosen tank volume is also
 * written to shared preferences so getLatestTankVolume can offer it again.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import kotlinx.coroutines.launch

class SettingsRouteViewModel(
    application: Application,
    profileId: Long?
) : BaseViewModel(application) {

    /**
     * Stays null if an id was given but dataRepository is null, so callers must handle a null
     * LiveData.
     */
    private val _profile: LiveData<Profile>?

    val profile: LiveData<Profile>?
        get() = _profile

    init {
        // A null id and an id of 0 both mean a new profile; nothing is stored until createProfile
        // runs.
        if (profileId == null || profileId == 0L) {
            val profile = MutableLiveData<Profile>()
            profile.value = Profile(type = ProfileType.ROUTE)
            _profile = profile
        } else {
            _profile = dataRepository?.getProfile(profileId)
        }
    }

    /**
     * Checks run in this order and the first failure wins. A profile missing both addresses and
     * the fuel reports only the address error.
     */
    fun validateProfileReturnError(profile: Profile): Int? {
        if (profile.fromAddress == null || profile.fromAddress?.getAddressLine(0).isNullOrBlank()) {
            return R.string.settings_error_no_address_set
        }
        if (profile.toAddress == null || profile.toAddress?.getAddressLine(0).isNullOrBlank()) {
            return R.string.settings_error_no_address_set
        }
        if (profile.route.isNullOrEmpty()) {
            return R.string.settings_route_error_no_route_set
        }
        if (profile.fuel.isBlank()) {
            return R.string.settings_error_no_fuel_set
        }
        // Only new profiles are checked for duplicates, so an edited profile is never compared
        // with its own stored route.
        if (profile.isNewProfile && checkProfileAlreadyExists(profile)) {
            return R.string.settings_error_profile_route_exists
        }
        // Profiles using the current location skip both name rules. A 23-character name passes and
        // a 24-character name fails.
        if (!profile.currentLocation && profile.name.isBlank()) {
            return R.string.settings_error_profile_name_empty
        }
        if (!profile.currentLocation && profile.name.length > 23) {
            return R.string.settings_error_profile_name_too_long
        }
        return null
    }

    /**
     * Reads the current value of the profiles LiveData without observing it; if that value is
     * still null, no duplicate is reported. Only route profiles are compared, by equal route.
     */
    private fun checkProfileAlreadyExists(profile: Profile): Boolean {
        return dataRepository?.getProfiles()?.value
            ?.filter { it.type == ProfileType.ROUTE }
            ?.find { it.route == profile.route } != null
    }

    // Copies changed fields into the current profile and persists it only if anything changed.
    fun saveProfileChanges(updatedProfile: Profile?) {
        // Changes the held profile object in place; if no profile has loaded yet, the call does
        // nothing.
        val profile = _profile?.value ?: return
        var hasChanges = false

        if (updatedProfile?.name != null && profile.name != updatedProfile.name) {
            profile.name = updatedProfile.name
            hasChanges = true
        }
        if (updatedProfile?.fromAddress != null && updatedProfile.fromAddress != profile.fromAddress) {
            profile.fromAddress = updatedProfile.fromAddress
            hasChanges = true
        }
        if (updatedProfile?.toAddress != null && updatedProfile.toAddress != profile.toAddress) {
            profile.toAddress = updatedProfile.toAddress
            hasChanges = true
        }
        // An empty route or blank fuel in the update never clears the stored value.
        if (!updatedProfile?.route.isNullOrEmpty() && updatedProfile?.route != profile.route) {
            profile.route = updatedProfile?.route
            hasChanges = true
        }
        if (!updatedProfile?.fuel.isNullOrBlank() && updatedProfile?.fuel != profile.fuel) {
            profile.fuel = updatedProfile?.fuel ?: ""
            hasChanges = true
        }
        // These fields are compared directly, so any differing value, including zero or false, is
        // copied.
        if (updatedProfile != null && updatedProfile.priceAge != profile.priceAge) {
            profile.priceAge = updatedProfile.priceAge
            hasChanges = true
        }
        if (updatedProfile != null && updatedProfile.tankVolume != profile.tankVolume) {
            // The new tank volume is also remembered in preferences, for getLatestTankVolume.
            sharedPreferences.setLatestTankVolume(updatedProfile.tankVolume)
            profile.tankVolume = updatedProfile.tankVolume
            hasChanges = true
        }
        if (updatedProfile != null && updatedProfile.showOnlyOpen != profile.showOnlyOpen) {
            profile.showOnlyOpen = updatedProfile.showOnlyOpen
            hasChanges = true
        }
        if (updatedProfile != null && updatedProfile.showPriceCategoryLow != profile.showPriceCategoryLow) {
            profile.showPriceCategoryLow = updatedProfile.showPriceCategoryLow
            hasChanges = true
        }
        if (updatedProfile != null && updatedProfile.showPriceCategoryMedium != profile.showPriceCategoryMedium) {
            profile.showPriceCategoryMedium = updatedProfile.showPriceCategoryMedium
            hasChanges = true
        }
        if (updatedProfile != null && updatedProfile.showPriceCategoryHigh != profile.showPriceCategoryHigh) {
            profile.showPriceCategoryHigh = updatedProfile.showPriceCategoryHigh
            hasChanges = true
        }

        // If no field differed, the repository write is skipped entirely.
        if (hasChanges) {
            viewModelScope.launch {
                dataRepository?.updateProfile(profile)
            }
        }
    }

    fun createProfile(profile: Profile?) {
        // These early returns repeat only the basic validation checks, with no error reported;
        // name and duplicate checks are not repeated here.
        if (profile?.fromAddress == null || profile.toAddress == null) return
        if (profile.route.isNullOrEmpty()) return
        if (profile.fuel.isBlank()) return

        sharedPreferences.setLatestTankVolume(profile.tankVolume)
        viewModelScope.launch {
            val id = dataRepository?.addProfile(profile)
            // A null or 0 id means no row was reported, so the new profile is not selected.
            if (id != null && id != 0L) {
                setSelectedProfile(id, profile.type)
            }
        }
    }

    fun getLatestTankVolume(): Int {
        return sharedPreferences.getLatestTankVolume()
    }

    class Factory(
        private val application: Application,
        private val profileId: Long?
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return SettingsRouteViewModel(application, profileId) as T
        }
    }
}
