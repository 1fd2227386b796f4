/*
 * Binds a gas station row with name, address built from street and city, formatted distance and a
 * favorite toggle. A click on the favorite button reports the station through callback and flips
 * the button's selected state in place, so the icon changes without a rebind.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * A model for a gas station.
 */
abstract class AddGasStationItemModel() : EpoxyModelWithHolder<AddGasStationItemModel.Holder>() {

    var gasStation: GasStation? = null
    var callback: ListItemClickCallback<GasStation>? = null

    override fun bind(holder: Holder) {
        // The listener reads gasStation when clicked, so it reports whatever station the model
        // holds at that moment.
        holder.gasStationButtonFavorite?.setOnClickListener {
            callback?.onClick(gasStation)
            // Null or false becomes true, true becomes false.
            holder.gasStationButtonFavorite?.isSelected = holder.gasStationButtonFavorite?.isSelected != true
        }
        gasStation?.let {
            holder.gasStationName?.text = it.name
            holder.gasStationAddress?.text = UiHelper.formatAddress(it.street, it.city)
            holder.gasStationDistance?.text = UiHelper.formatDistance(it.distanceAsFloat())
        }

        // When isFavorite is null the button keeps its previous selected state.
        gasStation?.isFavorite?.let {
            holder.gasStationButtonFavorite?.isSelected = it
        }
    }

    /**
     * The holder for an GasStation item.
     */
    class Holder : EpoxyHolder() {
        var itemView: View? = null
        var gasStationName: TextView? = null
        var gasStationAddress: TextView? = null
        var gasStationDistance: TextView? = null
        var gasStationButtonFavorite: ImageView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            gasStationName = itemView.findViewById(R.id.gas_station_item_name)
            gasStationAddress = itemView.findViewById(R.id.gas_station_item_address)
            gasStationDistance = itemView.findViewById(R.id.gas_station_item_distance)
            gasStationButtonFavorite = itemView.findViewById(R.id.gas_station_button_favorite)
        }
    }
}
