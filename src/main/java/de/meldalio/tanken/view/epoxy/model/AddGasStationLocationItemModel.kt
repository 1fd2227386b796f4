/*
 * Binds a location choice row for a Profile: shows its name, marks it selected and highlighted,
 * and reports the profile via selectCallback on click; nothing is set when profile is null.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.setTypefaceByHighlighted
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * A model for the location of an gas station module.
 */
abstract class AddGasStationLocationItemModel : EpoxyModelWithHolder<AddGasStationLocationItemModel.Holder>() {

    var profile: Profile? = null
    var selectCallback: ListItemClickCallback<Profile>? = null
    var selected: Boolean = false

    override fun bind(holder: Holder) {
        profile?.let {
            // An empty name falls back to the address locality, and to an empty string when
            // address or locality is null; a profile named "" in Munich shows Munich.
            holder.locationName?.text = if (it.name.isNotEmpty()) it.name else it.address?.locality?.toString() ?: ""
            holder.locationName?.isSelected = selected
            holder.locationName?.setTypefaceByHighlighted(selected)

            holder.itemView?.setOnClickListener { selectCallback?.onClick(profile) }
        }
    }

    /**
     * Provides caching for the views in the profile location view.
     */
    class Holder : EpoxyHolder() {

        var itemView: View? = null
        var locationName: TextView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            locationName = itemView.findViewById(R.id.location_name)
        }
    }
}
