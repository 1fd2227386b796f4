/*
 * Edits a profile's three price-category visibility flags. The target is either an in-memory
 * temporary profile, whose result is published through tempProfileForUpdate, or a stored profile
 * loaded by id and written back through the data repository. applyFilters copies only the non-null
 * flags that differ and reports whether anything changed, so a save with no changes publishes or
 * persists nothing.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.service.model.Profile
import kotlinx.coroutines.launch

class PriceCategoryFilterViewModel(
    application: Application, profileId: Long?, val tempProfile: Profile?
) : BaseViewModel(application) {

    private val _tempProfileForUpdate = MutableLiveData<Profile?>(null)
    val tempProfileForUpdate: LiveData<Profile?> = _tempProfileForUpdate

    /**
     * Stays null when no profileId was given or when the repository is unavailable.
     */
    private var profile: LiveData<Profile>? = null

    init {
        profileId?.let {
            profile = getDataRepository()?.getProfile(it)
        }
    }

    fun getProfile(): LiveData<Profile>? = profile

    fun saveProfileChanges(updatedProfile: Profile?) {
        // A temporary profile takes precedence over a stored one, even if a profileId was also
        // passed.
        if (tempProfile != null) {
            applyFilters(tempProfile, updatedProfile)?.let { profile ->
                _tempProfileForUpdate.value = profile
            }
        } else {
            // Uses the last value the LiveData delivered, so nothing is saved if no profile has
            // loaded yet.
            profile?.value?.let { profile ->
                applyFilters(profile, updatedProfile)?.let {
                    viewModelScope.launch {
                        getDataRepository()?.updateProfile(it)
                    }
                }
            }
        }
    }

    private fun applyFilters(
        profileToUpdate: Profile,
        updatedProfile: Profile?
    ): Profile? {
        // Mutates profileToUpdate in place. For example, current low=true with update low=false
        // and medium=null sets low to false, leaves medium untouched and returns the same object.
        var isUpdated = false
        updatedProfile?.showPriceCategoryLow?.let {
            if (it != profileToUpdate.showPriceCategoryLow) {
                profileToUpdate.showPriceCategoryLow = updatedProfile.showPriceCategoryLow
                isUpdated = true
            }
        }
        updatedProfile?.showPriceCategoryMedium?.let {
            if (it != profileToUpdate.showPriceCategoryMedium) {
                profileToUpdate.showPriceCategoryMedium = updatedProfile.showPriceCategoryMedium
                isUpdated = true
            }
        }
        updatedProfile?.showPriceCategoryHigh?.let {
            if (it != profileToUpdate.showPriceCategoryHigh) {
                profileToUpdate.showPriceCategoryHigh = updatedProfile.showPriceCategoryHigh
                isUpdated = true
            }
        }
        // Null means no flag differed; both callers treat that as nothing to publish or persist.
        return if (isUpdated) profileToUpdate else null
    }

    class Factory(
        private val application: Application,
        private val profileId: Long?,
        private val tempProfile: Profile?
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            @Suppress("UNCHECKED_CAST")
            return PriceCategoryFilterViewModel(application, profileId, tempProfile) as T
        }
    }
}
