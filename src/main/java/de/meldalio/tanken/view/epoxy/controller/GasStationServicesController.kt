/*
 * Turns a list of service key strings into Epoxy rows, each showing an icon and a label looked up
 * in servicesMap, or a single message row when there is nothing to show. The data given through
 * setData reaches buildModels, which reads the map and adds one model per known key in the order
 * of the list.
 */
package de.meldalio.tanken.view.epoxy.controller

import com.airbnb.epoxy.TypedEpoxyController

import de.meldalio.tanken.R
import de.meldalio.tanken.view.epoxy.model.GasStationEmptyModel_
import de.meldalio.tanken.view.epoxy.model.GasStationServiceModel_

class GasStationServicesController: TypedEpoxyController<List<String>>() {

    companion object {
        /**
         * Fixed id, so the message row keeps the same identity across rebuilds.
         */
        private const val MODEL_ID_EMPTY = "model_id_empty"

        /**
         * Data strings must equal these keys exactly; any other string gets no row.
         */
        private const val SERVICE_BABY_CHANGING = "baby_changing"
        private const val SERVICE_CAR_REPAIR = "car_repair"
        private const val SERVICE_CAR_WASH = "car_wash"
        private const val SERVICE_CAR_WASH_WITH_BOOKING = "car_wash_with_booking"
        private const val SERVICE_CELL_PHONE = "cell_phone"
        private const val SERVICE_CONVENIENCE_STORE = "convenience_store"
        private const val SERVICE_FOOD = "food"
        private const val SERVICE_FOOD_TO_GO = "food_to_go"
        private const val SERVICE_SHOWER = "shower"
        private const val SERVICE_TIRE_AIR = "tire_air"
        private const val SERVICE_TRAILER_BAY = "trailer_parking"
        private const val SERVICE_WC = "wc"
    }

    /**
     * Each key maps to a Pair whose first value is a drawable resource and whose second is a
     * string resource.
     */
    private val servicesMap = mapOf(
            SERVICE_CAR_WASH_WITH_BOOKING to Pair(R.drawable.ic_service_car_wash_with_booking,
                    R.string.gas_station_service_car_wash_with_booking),
            SERVICE_BABY_CHANGING to Pair(R.drawable.ic_service_baby_changing,
                    R.string.gas_station_service_baby_changing),
            SERVICE_CAR_REPAIR to Pair(R.drawable.ic_service_car_repair,
                    R.string.gas_station_service_service_car_repair),
            SERVICE_CAR_WASH to Pair(R.drawable.ic_service_car_wash,
                    R.string.gas_station_service_car_wash),
            SERVICE_CELL_PHONE to Pair(R.drawable.ic_service_cell_phone,
                    R.string.gas_station_service_cell_phone),
            SERVICE_CONVENIENCE_STORE to Pair(R.drawable.ic_service_convenience_store,
                    R.string.gas_station_service_store),
            SERVICE_FOOD to Pair(R.drawable.ic_service_food,
                    R.string.gas_station_service_food),
            SERVICE_FOOD_TO_GO to Pair(R.drawable.ic_service_food_to_go,
                    R.string.gas_station_service_food_to_go),
            SERVICE_SHOWER to Pair(R.drawable.ic_service_shower,
                    R.string.gas_station_service_shower),
            SERVICE_TIRE_AIR to Pair(R.drawable.ic_service_tire_air,
                    R.string.gas_station_service_tire_air),
            SERVICE_TRAILER_BAY to Pair(R.drawable.ic_service_trailer_bay,
                    R.string.gas_station_service_trailer_bay),
            SERVICE_WC to Pair(R.drawable.ic_service_wc,
                    R.string.gas_station_service_wc))

    override fun buildModels(data: List<String>?) {
        // A null or empty list yields only the message row; a non-empty list made up only of
        // unknown keys yields no rows at all.
        if(null == data || data.isEmpty()) {
            GasStationEmptyModel_()
                    .id(MODEL_ID_EMPTY)
                    .messageRes(R.string.gas_station_no_services)
                    .addTo(this)
        } else {
            data.forEach {
                // Unknown keys are skipped, so ["wc", "x", "food"] yields two rows, wc then food.
                servicesMap[it]?.let {
                    // The drawable resource serves as the model id, and the whole Pair is handed
                    // to the model.
                    GasStationServiceModel_()
                            .id(it.first)
                            .service(it)
                            .addTo(this)
                }
            }
        }
    }

}
