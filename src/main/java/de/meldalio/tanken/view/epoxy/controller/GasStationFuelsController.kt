/*
 * Builds one model per fuel, keyed by its kind. Each model is given the tank volume and whether it
 * is the selected fuel. Null data adds nothing.
 */
package de.meldalio.tanken.view.epoxy.controller

import com.airbnb.epoxy.Typed4EpoxyController
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.view.epoxy.model.GasStationFuelModel_

/**
 * Epoxy controller for gas station fuels list
 */
class GasStationFuelsController : Typed4EpoxyController<List<Fuel>?, Int, String?, Float?>() {
    override fun buildModels(data: List<Fuel>?,
                             tankVolume: Int,
                             selectedFuel: String?,
                             selectedFuelHighestPrice: Float?) {
        data?.forEach { fuel ->
            GasStationFuelModel_().apply {
                id(fuel.kind)
                fuel(fuel)
                tankVolume(tankVolume)
                selected(fuel.kind == selectedFuel)
                // Only the selected fuel uses the passed highest price. Every other fuel uses its
                // own maxPriceInRadius, e.g. with "diesel" selected, "e10" keeps its own maximum.
                highestFuelPrice(if (fuel.kind == selectedFuel) selectedFuelHighestPrice else fuel.maxPriceInRadius)
            }.addTo(this)
        }
    }
}
