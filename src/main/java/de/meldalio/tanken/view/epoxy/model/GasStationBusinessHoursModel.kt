/*
 * Binds one list row showing a gas station's open status, today's business hours and an expandable
 * nested list of all its hours. The holder looks up its views once, and bind fills them from
 * gasStation each time the row is bound. The expanded or collapsed state lives only in the nested
 * list's visibility, not in the model. The nested list is fed by a controller owned by this model
 * instance.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyRecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.TimeHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.epoxy.controller.GasStationBusinessHoursController

@EpoxyModelClass(layout = R.layout.list_item_business_hours)
abstract class GasStationBusinessHoursModel : EpoxyModelWithHolder<GasStationBusinessHoursModel.Holder>() {
    @EpoxyAttribute
    var gasStation: GasStation? = null
    @EpoxyAttribute
    var toggleButtonClickListener: View.OnClickListener? = null

    /**
     * One controller per model instance, reused across binds; its data is replaced on every bind.
     */
    private val gasStationBusinessHoursController = GasStationBusinessHoursController()

    override fun bind(holder: Holder) {
        val gasStation = gasStation ?: return
        // The context comes from the root view stored by the holder, so bind stops early if
        // bindView has not stored it.
        val context = holder.itemView?.context ?: return

        holder.days?.text = UiHelper.getOpenStatusLabel(context, gasStation)
        holder.hours?.text = UiHelper.formatBusinessHoursForToday(gasStation)

        // Expands or collapses the full list of business hours
        holder.toggle?.setOnClickListener { clickedView ->
            if (holder.hoursRecycler?.visibility == View.VISIBLE) {
                // Collapsing hides the list and swaps the icon but does not call
                // toggleButtonClickListener.
                holder.hoursRecycler?.visibility = View.GONE
                holder.toggle?.setImageResource(R.drawable.ic_expand)
            } else {
                holder.hoursRecycler?.visibility = View.VISIBLE
                holder.toggle?.setImageResource(R.drawable.ic_collapse)
                // The listener runs only when expanding, after the list is already visible, and
                // receives the toggle view.
                toggleButtonClickListener?.onClick(clickedView)
            }
        }

        holder.hoursRecycler?.let {
            // The data is set before the controller is attached to the nested list.
            gasStationBusinessHoursController.setData(TimeHelper.getNormalizedBusinessHours(gasStation))
            it.setController(gasStationBusinessHoursController)
        }
    }

    class Holder : EpoxyHolder() {
        var itemView: View? = null
        var days: TextView? = null
        var hours: TextView? = null
        var toggle: ImageView? = null
        var hoursRecycler: EpoxyRecyclerView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView

            days = itemView.findViewById(R.id.gas_station_business_hours_days)
            hours = itemView.findViewById(R.id.gas_station_business_hours_hours)
            toggle = itemView.findViewById(R.id.gas_station_business_hours_toggle)
            hoursRecycler = itemView.findViewById(R.id.gas_station_business_hours_recycler_view)

            hoursRecycler?.setLayoutManager(LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false))
        }
    }
}
