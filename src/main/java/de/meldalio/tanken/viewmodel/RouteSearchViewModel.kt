/*
 * Tracks which route endpoint field, from or to, currently holds the device location, and fetches
 * routes with alternatives between two addresses from the data repository. The tracked type is
 * cleared when that field is emptied and swapped when the endpoints are reversed.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import android.location.Address
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.DataRepository
import de.meldalio.tanken.service.model.Route
import de.meldalio.tanken.view.ui.RouteSearchFragment.AddressType
import timber.log.Timber

class RouteSearchViewModel(
    application: Application,
    private val dataRepository: DataRepository?
) :
    BaseSearchViewModel(
        application,
        dataRepository
    ) {

    /**
     * Null means neither endpoint is marked as the current location.
     */
    val currentLocationAddressType = MutableLiveData<AddressType>()

    fun updateCurrentLocationAddressType(addressType: AddressType?) {
        currentLocationAddressType.value = addressType
    }

    fun clearedAddress(addressType: AddressType) {
        // Clearing the other endpoint leaves the tracked type unchanged.
        if (currentLocationAddressType.value == addressType) {
            updateCurrentLocationAddressType(null)
        }
    }

    fun reverseAddress() {
        // Swaps the type so the marker follows the location after the endpoints are exchanged;
        // when no type is tracked, only an error is logged.
        when (currentLocationAddressType.value) {
            null -> {
                Timber.e("RouteSearchViewModel current location address type is null")
            }
            AddressType.FROM -> {
                currentLocationAddressType.value = AddressType.TO
            }
            AddressType.TO -> {
                currentLocationAddressType.value = AddressType.FROM
            }
        }
    }

    fun getRouteWithAlternatives(
        fromAddress: Address,
        toAddress: Address
    ): LiveData<List<Route>>? = dataRepository?.getRouteWithAlternatives(fromAddress, toAddress)

    class Factory(private val application: Application) : ViewModelProvider.Factory {

        // Read once per factory instance and passed to every model this factory creates.
        private val dataRepository = (application as TankenApplication).dataRepository

        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            @Suppress("UNCHECKED_CAST")
            return RouteSearchViewModel(application, dataRepository) as T
        }
    }
}
