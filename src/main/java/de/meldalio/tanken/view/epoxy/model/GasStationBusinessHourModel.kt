/*
 * Shows one weekday's opening hours in a two-text row: the day name, then either the hours or a
 * closed label. The holder looks up both text views once, and bind fills them and marks the
 * current day.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.TextView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.setTypefaceByHighlighted
import de.meldalio.tanken.service.model.OpeningTime

@EpoxyModelClass(layout = R.layout.item_business_hours_stand_alone)
abstract class GasStationBusinessHourModel: EpoxyModelWithHolder<GasStationBusinessHourModel.Holder>(){

    @EpoxyAttribute
    var openingTime: OpeningTime? = null

    @EpoxyAttribute
    var currentDay: Boolean? = null

    override fun bind(holder: Holder) {
        // With a null openingTime nothing is written, so a reused view keeps its previous texts.
        this.openingTime?.let {
            holder.businessHoursDay?.text = it.readableDay
            // Closed days show a localized label instead of the opening hours
            holder.businessHoursHours?.text = if (it.isClosed) holder.businessHoursHours?.context?.getString(
                R.string.gas_station_closed) ?: "" else it.readableHours

            // A null currentDay counts as false, so only an explicit true highlights the row.
            holder.businessHoursDay?.setTypefaceByHighlighted(currentDay == true)
            holder.businessHoursHours?.setTypefaceByHighlighted(currentDay == true)
        }
    }

    class Holder : EpoxyHolder() {
        var businessHoursDay: TextView? = null
        var businessHoursHours: TextView? = null

        /**
         * Missing ids leave the fields null, and bind's safe calls then skip them.
         */
        override fun bindView(itemView: View) {
            businessHoursDay = itemView.findViewById(R.id.business_hours_day)
            businessHoursHours = itemView.findViewById(R.id.business_hours_hours)
        }
    }
}
