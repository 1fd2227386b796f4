/*
 * Binds a clickable row in the home drawer, using the information-item layout. The holder keeps
 * only the root view, and bind attaches the model's click listener to it.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import de.meldalio.tanken.R

@EpoxyModelClass(layout = R.layout.item_information)
abstract class HomeDrawerAddCurrentLocationModel : EpoxyModelWithHolder<HomeDrawerAddCurrentLocationModel.Holder>() {

    @EpoxyAttribute
    var clickListener: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        // A null listener clears any listener left on a recycled view.
        holder.itemView?.setOnClickListener(clickListener)
    }

    class Holder : EpoxyHolder() {
        var itemView: View? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
        }
    }
}
