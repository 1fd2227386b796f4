/*
 * Binds one service row: an icon and a name, both given as resource ids in a single pair.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import kotlin.Pair

@EpoxyModelClass(layout = R.layout.list_item_gas_station_service)
abstract class GasStationServiceModel : EpoxyModelWithHolder<GasStationServiceModel.Holder>() {
    /** Pair of icon drawable resource and name string resource. */
    @EpoxyAttribute
    var service: Pair<Int, Int>? = null

    override fun bind(holder: Holder) {
        // Without a pair, bind returns and reused views keep their previous icon and name.
        val service = service ?: return

        // first is the drawable id and second the string id; swapping them would load the wrong
        // kind of resource.
        holder.serviceIcon?.setImageResource(service.first)
        holder.serviceName?.setText(service.second)
    }

    class Holder : EpoxyHolder() {
        var serviceIcon: ImageView? = null
        var serviceName: TextView? = null

        override fun bindView(itemView: View) {
            serviceIcon = itemView.findViewById(R.id.service_item_icon)
            serviceName = itemView.findViewById(R.id.service_item_name)
        }
    }
}
