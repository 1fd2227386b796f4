/*
 * Shows one row per opening-time entry and marks the entry whose day matches today. If no entry is
 * open, which includes an empty list, a single "no opening times" message is shown instead. Null
 * data produces no models.
 */
package de.meldalio.tanken.view.epoxy.controller

import com.airbnb.epoxy.TypedEpoxyController
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.getDayOfWeek
import de.meldalio.tanken.service.model.OpeningTime
import de.meldalio.tanken.view.epoxy.model.GasStationBusinessHourModel_
import de.meldalio.tanken.view.epoxy.model.GasStationEmptyModel_
import java.util.Calendar
import java.util.Locale

class GasStationBusinessHoursController : TypedEpoxyController<List<OpeningTime>?>() {
    /**
     * Captured once when the controller is created and not recomputed on later builds.
     */
    private val dayOfWeek = Calendar.getInstance(Locale.GERMANY).getDayOfWeek()

    override fun buildModels(data: List<OpeningTime>?) {
        if (data != null) {
            // `any` is false for an empty list, so an empty list also takes the message branch.
            if (data.any { !it.isClosed }) {
                data.forEach { openingTimes ->
                    GasStationBusinessHourModel_().apply {
                        // Day values serve as model ids, so each day is expected to appear once.
                        id(openingTimes.day)
                        openingTime(openingTimes)
                        currentDay(openingTimes.day == dayOfWeek)
                    }.addTo(this)
                }
            } else {
                GasStationEmptyModel_().apply {
                    id(MODEL_ID_EMPTY)
                    messageRes(R.string.gas_station_no_opening_times)
                }.addTo(this)
            }
        }
    }

    companion object {
        private const val MODEL_ID_EMPTY = "model_id_empty"
    }
}
