/*
 * Renders gas stations that pass a brand filter as Epoxy rows, each wired to the favourite
 * callback. buildModels stores the unfiltered list, so setBrandFilter can rebuild with a new
 * filter without the caller resending the stations. A null station list adds no models at all,
 * while a list that the filter empties shows a single placeholder row instead.
 */
package de.meldalio.tanken.view.epoxy.controller

import com.airbnb.epoxy.Typed2EpoxyController
import de.meldalio.tanken.service.model.BrandFilter
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.model.AddGasStationItemModel_
import de.meldalio.tanken.view.epoxy.model.GasStationListEmptyModel_

class AddGasStationItemController(
    private val favoriteClickCallback: ListItemClickCallback<GasStation>
) : Typed2EpoxyController<List<GasStation>?, BrandFilter?>() {

    private var latestGasStations: List<GasStation>? = null

    companion object {
        private const val ID_EMPTY = "id_empty"
    }

    override fun buildModels(gasStations: List<GasStation>?, filter: BrandFilter?) {
        latestGasStations = gasStations

        gasStations?.let {
            // A null filter falls back to the ALL_BRANDS predicate.
            val predicate = filter?.filterPredicate ?: BrandFilter.ALL_BRANDS.filterPredicate
            val filteredList = it.filter(predicate)

            if (filteredList.isEmpty()) {
                GasStationListEmptyModel_()
                    .id(ID_EMPTY)
                    .addTo(this)
            } else {
                filteredList.forEach { gasStation ->
                    AddGasStationItemModel_()
                        .id(gasStation.id)
                        .gasStation(gasStation)
                        .callback(favoriteClickCallback)
                        .addTo(this)
                }
            }
        }
    }

    /**
     * Before any data has been set, this rebuilds with a null list and adds nothing.
     */
    fun setBrandFilter(filter: BrandFilter?) {
        setData(latestGasStations, filter)
    }
}
