/*
 * Binds a row whose root view forwards clicks to clickListener; a null listener removes any click
 * handler the recycled view had.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder

/**
 * A model for the search list.
 */
abstract class AddressSearchCurrentModel : EpoxyModelWithHolder<AddressSearchCurrentModel.Holder>() {

    var clickListener: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        holder.itemView?.setOnClickListener(clickListener)
    }

    /**
     * Caches the search list entry view.
     */
    class Holder : EpoxyHolder() {
        var itemView: View? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
        }
    }
}
