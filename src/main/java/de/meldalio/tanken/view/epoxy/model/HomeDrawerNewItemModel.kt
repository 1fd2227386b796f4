/*
 * Binds a drawer row that offers to create a new profile of one type: bind sets the title from a
 * string resource and makes the whole row report profileType to the callback when tapped.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * Drawer item view, that shows only one field (whole row is connected to the on-click action)
 */
@EpoxyModelClass(layout = R.layout.item_drawer_list_new)
abstract class HomeDrawerNewItemModel : EpoxyModelWithHolder<HomeDrawerNewItemModel.Holder>() {

    @EpoxyAttribute
    var profileType: ProfileType = ProfileType.UNKNOWN

    @EpoxyAttribute
    @StringRes
    var titleRes: Int? = null

    /**
     * Left out of the model's equality, so a new callback instance on its own does not count as a
     * change.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var callback: ListItemClickCallback<ProfileType>? = null

    override fun bind(holder: Holder) {

        titleRes?.let {
            holder.newItemTitle?.setText(it)
        }

        // With no callback the row gets no new listener, so a reused view keeps any listener set
        // by an earlier bind.
        if (callback != null) {
            holder.itemView?.setOnClickListener { callback?.onClick(profileType) }
        }
    }

    /**
     * The ViewHolder for [HomeDrawerNewItemModel].
     */
    class Holder : EpoxyHolder() {

        var itemView: View? = null
        var newItemTitle: TextView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            newItemTitle = itemView.findViewById(R.id.new_item_title)
        }
    }

}
