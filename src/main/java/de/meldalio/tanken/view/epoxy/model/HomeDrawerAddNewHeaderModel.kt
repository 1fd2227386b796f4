/*
 * Binds the home drawer's "add new" header row, which has a title, an icon and a click listener.
 * The icon switches between a close image and an add image according to the model's expanded flag.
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

@EpoxyModelClass(layout = R.layout.item_list_header_add_new)
abstract class HomeDrawerAddNewHeaderModel : EpoxyModelWithHolder<HomeDrawerAddNewHeaderModel.Holder>() {
    @EpoxyAttribute
    var titleRes: Int? = null

    @EpoxyAttribute
    var expanded: Boolean = false

    @EpoxyAttribute
    var onClickListener: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        // When titleRes is null the text is left as it was, so a recycled view keeps its previous
        // title.
        titleRes?.let { titleRes ->
            holder.newItemTitle?.setText(titleRes)
        }

        // A null listener leaves any earlier listener on the row in place, unlike setting it
        // directly.
        onClickListener?.let { onClickListener ->
            holder.itemView?.setOnClickListener(onClickListener)
        }

        // expanded shows the close icon, and false shows the add icon.
        holder.newItemIcon?.setImageResource(if (expanded) R.drawable.ic_close_light else R.drawable.ic_add)
    }

    class Holder : EpoxyHolder() {
        var itemView: View? = null
        var newItemIcon: ImageView? = null
        var newItemTitle: TextView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            newItemIcon = itemView.findViewById(R.id.new_item_icon)
            newItemTitle = itemView.findViewById(R.id.new_item_title)
        }
    }
}
