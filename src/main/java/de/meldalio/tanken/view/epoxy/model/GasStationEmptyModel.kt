/*
 * Binds a row that shows a single message taken from a string resource.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R

@EpoxyModelClass(layout = R.layout.list_item_gas_station_empty)
abstract class GasStationEmptyModel: EpoxyModelWithHolder<GasStationEmptyModel.Holder>() {
    @EpoxyAttribute
    var messageRes: Int? = null

    override fun bind(holder: Holder) {
        // With no resource set, bind returns and leaves the text view as it was, so a reused
        // holder keeps its earlier message.
        val messageRes = messageRes ?: return

        holder.emptyMessage?.setText(messageRes)
    }

    class Holder: EpoxyHolder() {
        var emptyMessage: TextView? = null

        override fun bindView(itemView: View) {
            emptyMessage = itemView.findViewById(R.id.empty_message)
        }

    }
}
