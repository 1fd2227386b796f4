/*
 * Binds one fuel row with its name, price, time of last change and, for the selected fuel, a
 * savings text. Savings come from a helper given this fuel's price, the highest price and the tank
 * volume. The row hides the savings view whenever the fuel is not selected or the text is blank.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.TimeHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.view.ui.view.PriceView
import java.util.Date
import java.util.concurrent.TimeUnit

@EpoxyModelClass(layout = R.layout.list_item_gas_station_fuel)
abstract class GasStationFuelModel: EpoxyModelWithHolder<GasStationFuelModel.Holder>() {
    @EpoxyAttribute
    var fuel: Fuel? = null

    @EpoxyAttribute
    var selected: Boolean? = false

    @EpoxyAttribute
    var highestFuelPrice: Float? = null

    /**
     * Tank volume passed to the savings helper; 40 unless set.
     */
    @EpoxyAttribute
    var tankVolume: Int = 40

    override fun bind(holder: Holder) {
        val fuel = fuel ?: return

        holder.fuelName?.text = fuel.kind
        holder.fuelPrice?.setPrice(fuel.price)
        // A timestamp of 0 means none and gives an empty label; otherwise seconds become
        // milliseconds for Date, e.g. 60 becomes 60000.
        holder.fuelLastChanged?.text = if (fuel.timestampSeconds != 0L) {
            TimeHelper.getReadableTimeDate(holder.fuelLastChanged?.resources, Date(TimeUnit.SECONDS.toMillis(fuel.timestampSeconds)))
        }
        else
            ""

        // Null counts as not selected, so savings show only for an explicit true and a non-blank
        // text.
        if (selected == true) {
            val savings = UiHelper.formatSavingsShort(holder.fuelSavings?.context, fuel.price, highestFuelPrice, tankVolume)
            if (savings.isNotBlank()) {
                holder.fuelSavings?.text = savings
                holder.fuelSavings?.visibility = View.VISIBLE
            } else {
                holder.fuelSavings?.visibility = View.GONE
            }
        } else {
            holder.fuelSavings?.visibility = View.GONE
        }
    }

    class Holder: EpoxyHolder() {
        var fuelName: TextView? = null
        var fuelPrice: PriceView? = null
        var fuelLastChanged: TextView? = null
        var fuelSavings: TextView? = null

        override fun bindView(itemView: View) {
            fuelName = itemView.findViewById(R.id.fuel_item_name)
            fuelPrice = itemView.findViewById(R.id.fuel_item_price)
            fuelLastChanged = itemView.findViewById(R.id.fuel_item_last_changed)
            fuelSavings = itemView.findViewById(R.id.fuel_item_savings)
        }

    }
}
