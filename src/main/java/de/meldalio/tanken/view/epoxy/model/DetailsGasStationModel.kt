/*
 * Fills one gas-station row in an Epoxy list from a GasStation and a few list-wide values: name,
 * address, distance, primary-fuel price, last update time, price category, savings and a warning
 * icon. Epoxy calls Holder.bindView on the row view first, which looks up every child view by id.
 * Each later bind copies the current attribute values into those cached views. A click on the row
 * reports the station through the callback.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.Constants
import de.meldalio.tanken.helpers.TimeHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.ui.view.PriceView
import java.util.Date
import java.util.concurrent.TimeUnit

abstract class DetailsGasStationModel : EpoxyModelWithHolder<DetailsGasStationModel.Holder>() {

    /**
     * When this is null, bind changes no text or icons, and a row click does nothing.
     */
    @EpoxyAttribute
    var gasStation: GasStation? = null
    @EpoxyAttribute
    var callback: List2ItemClickCallback<GasStation, Boolean>? = null
    /**
     * Reference price used to rate the primary fuel as LOW, MEDIUM or HIGH; when it is null, the
     * category icon is not touched.
     */
    @EpoxyAttribute
    var lowestFuelPrice: Float? = null
    /**
     * Passed to the savings formatter together with the primary fuel price and tankVolume.
     */
    @EpoxyAttribute
    var highestFuelPrice: Float? = null
    /**
     * Defaults to 40 when the caller sets nothing.
     */
    @EpoxyAttribute
    var tankVolume: Int = 40

    override fun bind(holder: Holder) {
        // The listener reads gasStation when the click happens, not when it is bound, and always
        // passes false as the second argument.
        holder.gasStationItem?.setOnClickListener { gasStation?.let { callback?.onClick(it, false) } }

        gasStation?.apply {
            holder.run {
                gasStationName?.text = name
                gasStationAddress?.text = UiHelper.formatAddress(street, city)
                gasStationDistance?.text = UiHelper.formatDistance(distanceAsFloat())

                // Gas Station Warning
                if (Constants.STATIONS_WITH_WARNING_FOR_PRIVATE_PROPERTY.contains(id) && id != null) {
                    gasStationWarningIcon?.visibility = View.VISIBLE
                } else {
                    gasStationWarningIcon?.visibility = View.GONE
                }

                // If the station has no primary fuel, none of the price, time, category or savings
                // views below are updated.
                getPrimaryFuel()?.apply {
                    gasStationPrice?.setPrice(price)

                    // time
                    gasStationLastRefresh?.let {
                        // Zero is treated as "no timestamp" and gives empty text; otherwise
                        // seconds are turned into milliseconds for Date, e.g. 1_600_000_000 s
                        // becomes 1_600_000_000_000 ms.
                        val time = if (timestampSeconds != 0L) TimeHelper.getReadableTimeDate(
                            it.resources,
                            Date(TimeUnit.SECONDS.toMillis(timestampSeconds))
                        ) else ""
                        it.text = time
                    }
                    lowestFuelPrice?.let { minPrice ->
                        gasStationPriceCategoryIcon?.let {
                            // Maps the category enum to a drawable; the when covers all three
                            // values, so no else branch is needed.
                            it.setImageResource(
                                when (getPriceCategory(minPrice)) {
                                    GasStation.PriceCategory.LOW -> R.drawable.ic_price_category_low
                                    GasStation.PriceCategory.MEDIUM -> R.drawable.ic_price_category_medium
                                    GasStation.PriceCategory.HIGH -> R.drawable.ic_price_category_high
                                }
                            )
                        }
                    }

                    // Gas Station Savings
                    val savingsString = UiHelper.formatSavingsCompact(
                        holder.gasStationSavings?.context, getPrimaryFuelPrice(),
                        highestFuelPrice, tankVolume
                    )
                    holder.gasStationSavings?.text = savingsString
                    // A blank savings string hides both the icon and the text with INVISIBLE
                    // rather than GONE, so they keep their space in the layout.
                    holder.gasStationSavingsIcon?.visibility =
                        if (savingsString.isBlank()) View.INVISIBLE else View.VISIBLE
                    holder.gasStationSavings?.visibility =
                        if (savingsString.isBlank()) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    class Holder : EpoxyHolder() {

        /**
         * All views stay null until bindView runs, and bind reaches each one through a safe call.
         */
        var gasStationItem: ConstraintLayout? = null

        var gasStationName: TextView? = null
        var gasStationAddress: TextView? = null
        var gasStationDistance: TextView? = null

        var gasStationPrice: PriceView? = null
        var gasStationLastRefresh: TextView? = null
        var gasStationSavingsIcon: ImageView? = null
        var gasStationSavings: TextView? = null

        var gasStationPriceCategoryIcon: ImageView? = null
        var gasStationWarningIcon: AppCompatImageView? = null

        /**
         * Any id missing from the inflated layout leaves its field null, and bind then skips that
         * view.
         */
        override fun bindView(itemView: View) {
            gasStationItem = itemView.findViewById(R.id.gas_station_item)
            gasStationPriceCategoryIcon = itemView.findViewById(R.id.gas_station_price_category_icon)
            gasStationName = itemView.findViewById(R.id.gas_station_item_name)
            gasStationAddress = itemView.findViewById(R.id.gas_station_item_address)
            gasStationDistance = itemView.findViewById(R.id.gas_station_item_distance)
            gasStationPrice = itemView.findViewById(R.id.gas_station_item_price)
            gasStationLastRefresh = itemView.findViewById(R.id.gas_station_item_last_refresh)
            gasStationSavingsIcon = itemView.findViewById(R.id.gas_station_savings_icon)
            gasStationSavings = itemView.findViewById(R.id.gas_station_savings)
            gasStationWarningIcon = itemView.findViewById(R.id.gas_station_warning_icon)
        }
    }
}
