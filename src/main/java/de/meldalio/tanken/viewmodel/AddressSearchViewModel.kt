/*
 * Search ViewModel that also exposes its repository and reports whether any profile is already
 * flagged as the current location.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.DataRepository

class AddressSearchViewModel(
    application: Application,
    private val dataRepository: DataRepository?
) : BaseSearchViewModel(application, dataRepository) {

    fun getDataRepository(): DataRepository? {
        return dataRepository
    }

    fun currentLocationProfileExists(): Boolean {
        // Comparing with `== true` turns a null repository or unloaded profiles into false.
        return dataRepository?.getProfiles()?.value?.any { it.currentLocation } == true
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        private val dataRepository = (application as TankenApplication).dataRepository

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // Always returns this ViewModel whatever `modelClass` asks for, and takes the
            // repository from `TankenApplication`.
            return AddressSearchViewModel(application, dataRepository) as T
        }
    }
}
