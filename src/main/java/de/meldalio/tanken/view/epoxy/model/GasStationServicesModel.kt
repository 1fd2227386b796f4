/*
 * Shows a gas station's services as a nested list inside one row. The station's comma-separated
 * services text is split into a list, given to a new GasStationServicesController, and drawn by
 * the holder's EpoxyRecyclerView. A station with no services gets a single-column linear layout
 * and null data. Otherwise it gets a four-column grid whose span sizes come from the controller. A
 * new controller is built on every bind, so no list state carries over between rows.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyRecyclerView

import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.epoxy.controller.GasStationServicesController

@EpoxyModelClass(layout = R.layout.item_gas_station_services)
abstract class GasStationServicesModel : EpoxyModelWithHolder<GasStationServicesModel.Holder>() {

    /**
     * Read once into a local at the start of bind, so the whole bind uses one value; a null
     * station leaves the row untouched.
     */
    @EpoxyAttribute
    var gasStation: GasStation? = null

    override fun bind(holder: Holder) {
        val gasStation = gasStation
        // Nothing is bound until bindView has stored the item view, because its context is needed
        // to build the layout managers.
        holder.itemView?.context?.let { context ->
            gasStation?.let {

                // The span count is set before any data is passed in, and set again after setData
                // in each branch.
                val servicesController = GasStationServicesController()
                servicesController.spanCount = SERVICES_SPAN_COUNT

                // The empty case uses a vertical LinearLayoutManager with a span count of 1, so
                // the controller lays out a single full-width cell.
                if (it.isServicesEmpty()) {
                    holder.serviceRecycler?.layoutManager =
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    servicesController.setData(null)
                    servicesController.spanCount = 1

                } else {
                    // Stays empty if services is null or blank, so the grid is then given an empty
                    // list rather than null.
                    val services = arrayListOf<String>()
                    it.services?.let { allServices ->
                        if (allServices.isNotBlank()) {
                            // The split does not trim, so "A, B" gives "A" and " B", with the
                            // space kept.
                            allServices.split(",").also { splitServices ->
                                // A single blank entry means there are no services
                                if (splitServices.isNotEmpty() && !(splitServices.size == 1 && splitServices[0].isBlank())) {
                                    services.addAll(splitServices)
                                }
                            }
                        }
                    }

                    // The grid reads span sizes from the controller, so each service cell's width
                    // out of the 4 columns is decided there.
                    holder.serviceRecycler?.layoutManager =
                        GridLayoutManager(context, SERVICES_SPAN_COUNT).apply {
                            spanSizeLookup = servicesController.spanSizeLookup
                        }

                    servicesController.setData(services)
                    servicesController.spanCount = SERVICES_SPAN_COUNT
                }

                // The controller is attached only after its data is set.
                holder.serviceRecycler?.setController(servicesController)
            }
        }
    }

    /**
     * Keeps the item view so bind can get a Context from it.
     */
    class Holder : EpoxyHolder() {

        var itemView: View? = null

        var serviceRecycler: EpoxyRecyclerView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            serviceRecycler = itemView.findViewById(R.id.gas_station_service_recycler_view)
        }
    }

    companion object {
        private const val SERVICES_SPAN_COUNT = 4
    }
}
