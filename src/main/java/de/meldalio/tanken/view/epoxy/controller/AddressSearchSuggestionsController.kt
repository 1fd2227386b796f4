/*
 * Builds the address search suggestions: an optional current-location row first, then one row per
 * Places autocomplete prediction. Taps on the current-location row go to the supplied
 * View.OnClickListener, while each prediction row is given itemPlaceIdCallback, which receives a
 * String.
 */
package de.meldalio.tanken.view.epoxy.controller

import android.view.View
import com.airbnb.epoxy.Typed2EpoxyController
import com.google.android.libraries.places.api.model.AutocompletePrediction
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.model.AddressSearchCurrentModel_
import de.meldalio.tanken.view.epoxy.model.AddressSearchPlaceModel_

class AddressSearchSuggestionsController(
    private val itemPlaceIdCallback: ListItemClickCallback<String>,
    private val currentLocationClickListener: View.OnClickListener,
) : Typed2EpoxyController<List<AutocompletePrediction>?, Boolean>() {

    companion object {
        private const val ID_CURRENT_LOCATION = "id_current_location"
    }

    override fun buildModels(data: List<AutocompletePrediction>?, shouldShowAddCurrent: Boolean) {
        if (shouldShowAddCurrent) {
            AddressSearchCurrentModel_()
                .id(ID_CURRENT_LOCATION)
                .clickListener(currentLocationClickListener)
                .addTo(this)
        }
        // A null prediction list still shows the current-location row when the flag is set.
        data?.forEach {
            AddressSearchPlaceModel_()
                .id(it.hashCode())
                .prediction(it)
                .placeIdCallback(itemPlaceIdCallback)
                .addTo(this)
        }
    }
}
