/*
 * Binds the drawer's version-name row: Epoxy inflates the layout, Holder.bindView looks up the
 * TextView once, and bind fills it from the two attributes.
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

@EpoxyModelClass(layout = R.layout.view_drawer_version_name)
abstract class HomeDrawerVersionNameModel : EpoxyModelWithHolder<HomeDrawerVersionNameModel.Holder>() {

    class Holder : EpoxyHolder() {
        var drawerVersionName: TextView? = null

        override fun bindView(itemView: View) {
            drawerVersionName = itemView.findViewById(R.id.drawer_version_name)
        }
    }

    @EpoxyAttribute
    var versionName: String? = null
    @EpoxyAttribute
    @StringRes
    var titleRes: Int? = null

    /**
     * Acts only when versionName is set; setText replaces the text with the title, then append
     * adds a space and the version, so title "Version" with "2.1" shows "Version 2.1".
     */
    override fun bind(holder: Holder) {
        if (versionName != null) {
            titleRes?.let {
                holder.drawerVersionName?.setText(it)
            }
            val finalVersionName = versionName
            holder.drawerVersionName?.append(" " + finalVersionName)
        }
    }
}
