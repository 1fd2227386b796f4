/*
 * Binds a help row whose only action is a report-problem button.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R

@EpoxyModelClass(layout = R.layout.list_item_gas_station_help)
abstract class GasStationHelpModel : EpoxyModelWithHolder<GasStationHelpModel.Holder>() {
    @EpoxyAttribute
    var reportProblemClickListener: View.OnClickListener? = null

    /**
     * The listener is attached only when one is set; with none, the button keeps whatever listener
     * it had before.
     */
    override fun bind(holder: Holder) {
        reportProblemClickListener?.let {
            holder.reportProblemButton?.setOnClickListener(it)
        } ?: return
    }

    class Holder : EpoxyHolder() {
        var reportProblemButton: TextView? = null

        override fun bindView(itemView: View) {
            reportProblemButton = itemView.findViewById(R.id.gas_station_button_report_problem)
        }
    }
}
