/*
 * Binds one drawer settings row, a title plus a switch, in an Epoxy list and reports switch clicks
 * to a callback. Holder finds both views once in bindView, then bind fills them from the model's
 * fields and sets the click listener.
 */
package de.meldalio.tanken.view.epoxy.model

import android.os.Handler
import android.view.View
import android.widget.Switch
import android.widget.TextView

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder

import de.meldalio.tanken.R
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController

abstract class HomeDrawerSettingsToggleModel : EpoxyModelWithHolder<HomeDrawerSettingsToggleModel.Holder>() {
    var callback: ListItemClickCallback<HomeProfilesController.SettingsType>? = null
    var settingsType: HomeProfilesController.SettingsType? = null
    var titleRes: Int? = null
    var checked: Boolean? = null

    /**
     * Title and checked state are set only when non-null, so a null field leaves whatever a reused
     * view last showed.
     */
    override fun bind(holder: Holder) {
        titleRes?.let { holder.itemTitle?.text = holder.itemTitle?.context?.getString(it) }
        checked?.let { holder.switch?.isChecked = it }
        // Rebinding replaces the previous listener; callback is read at click time and
        // settingsType only when the delayed run fires.
        holder.switch?.setOnClickListener {
            // Report the toggled setting to the callback after 500 ms
            callback?.also { callback -> Handler().postDelayed ({callback.onClick(settingsType)}, 500) }
        }
    }

    class Holder : EpoxyHolder() {
        var itemTitle: TextView? = null
        var switch: Switch? = null
        override fun bindView(itemView: View) {
            itemTitle = itemView.findViewById(R.id.item_title)
            switch = itemView.findViewById(R.id.item_switch)
        }
    }
}
