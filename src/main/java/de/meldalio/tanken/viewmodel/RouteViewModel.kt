/*
 * Binds a details view model to one id, using a factory that supplies the application's data
 * repository together with that id.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.service.DataRepository

class RouteViewModel(application: Application, dataRepository: DataRepository?, id: Long) :
    BaseDetailsViewModel(application, dataRepository, id) {

    class Factory(private val application: Application, val id: Long) : ViewModelProvider.Factory {

        private val dataRepository = (application as TankenApplication).dataRepository

        /**
         * Ignores modelClass and always builds a RouteViewModel for the id given to this factory,
         * reusing the repository read when the factory was built.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            @Suppress("UNCHECKED_CAST")
            return RouteViewModel(application, dataRepository, id) as T
        }
    }
}
