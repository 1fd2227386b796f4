/*
 * Lists fuel logs in a RecyclerView through ListAdapter. Submitted lists are diffed by log id and
 * then by full equality. Each row shows the total price, a short date, volume, fuel type with
 * price per liter, and the station. Tapping a row reports that log's id through the listener.
 */
package de.meldalio.tanken.view.ui.tool

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.CalendarHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.FuelLog
import java.util.Calendar

class FuelLogAdapter(val listener: OnFuelLogClickedListener,
                     private val resources: Resources) :
        ListAdapter<FuelLog, FuelLogAdapter.FuelLogViewHolder>(FuelLogDiffCallback()) {

    interface OnFuelLogClickedListener {
        fun fuelLogClicked(fuelLogId: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuelLogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fuel_log, parent, false)
        return FuelLogViewHolder(view)
    }

    override fun onBindViewHolder(holder: FuelLogViewHolder, position: Int) {
        val fuelLog = getItem(position)
        // Calendar.MONTH is zero-based, and the value is passed unchanged to getMonthShortName.
        val day = fuelLog.time[Calendar.DAY_OF_MONTH]
        val monthNumber = fuelLog.time[Calendar.MONTH]
        val year = fuelLog.time[Calendar.YEAR]
        val pricePerLiterFormatted = formatPricePerLiter(fuelLog)
        val volumeInLiterFormatted = formatVolumeInLiters(fuelLog)

        holder.totalPrice.text = UiHelper.formatPrice(fuelLog.totalPrice)
        holder.date.text = "$day ${CalendarHelper(resources).getMonthShortName(monthNumber)}, $year"
        holder.volumeInLiter.text = volumeInLiterFormatted
        holder.pricePerLiter.text = pricePerLiterFormatted
        holder.gasStation.text = fuelLog.gasStation

        // Mark the last item:
        if (itemCount - 1 == position) {
            holder.spacer.visibility = View.VISIBLE
        } else {
            holder.spacer.visibility = View.GONE
        }
    }

    private fun formatPricePerLiter(fuelLog: FuelLog): String {
        return if (fuelLog.pricePerLiter != null) {
            val pricePerLiter= UiHelper.formatPricePerLiter(fuelLog.pricePerLiter)
            // The fuel type comes first, followed by the helper-formatted price and the unit.
            fuelLog.fuelType + " " + pricePerLiter + " €/L"
        } else {
            fuelLog.fuelType + " -/- €/L"
        }
    }

    private fun formatVolumeInLiters(fuelLog: FuelLog): String {
        return if (fuelLog.volumeInLiter != null) {
            // The number is formatted in the default locale and any dot becomes a comma, so 42.5
            // gives "42,50 Liter". A null volume shows the placeholder instead.
            java.lang.String.format("%.2f", fuelLog.volumeInLiter).replace(".", ",") + " Liter"
        } else {
            "-/- Liter"
        }
    }

    /**
    * DiffUtil is checking, if a list item changed
    */
    class FuelLogDiffCallback : DiffUtil.ItemCallback<FuelLog>() {
        override fun areItemsTheSame(oldItem: FuelLog, newItem: FuelLog): Boolean {
            // Rows count as the same item when their ids match, even if other fields have changed.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: FuelLog, newItem: FuelLog): Boolean {
            // Content equality uses FuelLog's equals, and any difference causes that row to be
            // rebound.
            return oldItem.equals(newItem)
        }
    }

    /**
     * The holder is an inner class so it can reach the adapter's listener and getItem.
     */
    inner class FuelLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val totalPrice: TextView = itemView.findViewById(R.id.item_fuel_log_total_price)
        val date: TextView = itemView.findViewById(R.id.item_fuel_log_date)
        val volumeInLiter: TextView = itemView.findViewById(R.id.item_fuel_log_volume_in_liter)
        val pricePerLiter: TextView = itemView.findViewById(R.id.item_fuel_log_price_per_liter)
        val gasStation: TextView = itemView.findViewById(R.id.item_fuel_log_gas_station)
        val spacer: View = itemView.findViewById(R.id.item_fuel_log_last_spacer)

        init {
            itemView.setOnClickListener(View.OnClickListener {
                // The item is looked up at the holder's adapter position at click time, not at
                // bind time.
                listener.fuelLogClicked(getItem(adapterPosition).id)
            })
        }
    }
}
