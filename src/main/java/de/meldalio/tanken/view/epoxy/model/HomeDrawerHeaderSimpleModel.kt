/*
 * Binds a drawer header that shows one string resource as its title: Epoxy inflates the layout,
 * the Holder looks up the text view once, and bind writes the title into it.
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

/**
 * Header view in the home drawer, showing a single title
 */
@EpoxyModelClass(layout = R.layout.item_drawer_header_simple)
abstract class HomeDrawerHeaderSimpleModel : EpoxyModelWithHolder<HomeDrawerHeaderSimpleModel.Holder>() {

    @EpoxyAttribute
    @StringRes
    var titleRes: Int? = null

    /**
     * When titleRes is null nothing is written, so the text view keeps whatever text it already
     * holds.
     */
    override fun bind(holder: Holder) {
        titleRes?.let {
            holder.drawerHeaderSimpleText?.apply {
                setText(it)
            }
        }
    }

    /**
     * The ViewHolder for [HomeDrawerHeaderSimpleModel].
     */
    class Holder : EpoxyHolder() {
        var drawerHeaderSimpleText: TextView? = null
        override fun bindView(itemView: View) {
            drawerHeaderSimpleText = itemView.findViewById(R.id.drawer_header_simple_text)
        }
    }

}
