/*
 * Shows a list of years as radio buttons in a RecyclerView and reports the tapped year to a
 * listener. Items are plain Int years compared by value through the diff callback. Binding writes
 * each year onto its button, labels year 0 with the latest-year string and checks the button whose
 * year equals selectedYear. The adapter never changes selectedYear itself, so the caller sets it,
 * and the new check state appears only when items are rebound.
 */
package de.meldalio.tanken.view.ui.tool

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.view.ui.view.YearRadioButton
import java.util.Calendar

class YearPickerAdapter(
    val onYearPickedListener: OnYearPickedListener,
    private val resources: Resources
)
    : ListAdapter<Int, YearPickerAdapter.YearPickerViewHolder>(YearPickerDiffCallback()) {

    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Starts at the year of the device clock when the adapter is built; setting it to 0 checks the
     * latest entry on the next bind.
     */
    var selectedYear: Int = currentYear

    class YearPickerDiffCallback: DiffUtil.ItemCallback<Int>() {
        override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean {
            return oldItem == newItem
        }

    }

    interface OnYearPickedListener {
        fun yearPicked(year: Int)
    }

    inner class YearPickerViewHolder(itemView: View)
        :  RecyclerView.ViewHolder(itemView) {
        val yearRadio: YearRadioButton = itemView.findViewById(R.id.year_radio_button)

        init {
            // Reads the year bound most recently to this holder, so a recycled button reports its
            // current item.
            yearRadio.setOnClickListener {
                onYearPickedListener.yearPicked(yearRadio.year)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearPickerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_year_radio_button, parent, false)
        return YearPickerViewHolder(view)
    }

    override fun onBindViewHolder(holder: YearPickerViewHolder, position: Int) {
        val year = getItem(position)
        holder.yearRadio.year = year
        if (year == 0) {
            holder.yearRadio.setText(resources.getText(R.string.year_picker_latest))
        } else {
            holder.yearRadio.setText(year.toString())
        }
        // The button is checked only when its year is the selected one.
        holder.yearRadio.setChecked(year == selectedYear)
    }

}
