/*
 * Shows a fixed empty-list row from its layout; it has no attributes and the holder looks up no
 * views.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R

@EpoxyModelClass(layout = R.layout.list_item_gas_station_list_empty)
abstract class GasStationListEmptyModel: EpoxyModelWithHolder<GasStationListEmptyModel.Holder>() {

    class Holder: EpoxyHolder() {
        override fun bindView(itemView: View) {
        }

    }
}
