/*
 * Binds a drawer settings row with a title, a text color chosen by the highlighted flag, an
 * optional new-feature label and a row click that reports settingsType to the callback. The title
 * comes first from titleRes, then from title, and then, for one settings type, from a formatted
 * string that depends on login state; each later step replaces the earlier text. Holder finds the
 * child views once, and bind reads them afterwards.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController

/**
 * Drawer settings item with a title and an optional new-feature label (whole row is connected to the on-click action)
 */
@EpoxyModelClass(layout = R.layout.list_item_home_drawer_settings_item)
abstract class HomeDrawerSettingsModel : EpoxyModelWithHolder<HomeDrawerSettingsModel.Holder>() {

    @EpoxyAttribute
    var title: String? = null

    @EpoxyAttribute
    @StringRes
    var titleRes: Int? = null

    @EpoxyAttribute
    var highlighted: Boolean = false

    @EpoxyAttribute
    var newFeature: Boolean = false

    /**
     * Passed to the callback on every row tap, even when it is null.
     */
    @EpoxyAttribute
    var settingsType: HomeProfilesController.SettingsType? = null

    /**
     * Left out of the model's equality, so swapping only the callback does not mark the model as
     * changed.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var callback: ListItemClickCallback<HomeProfilesController.SettingsType>? = null

    /**
     * Only read when settingsType is the special type checked in bind, where it picks the login or
     * the logout label.
     */
    @EpoxyAttribute
    var telvadorUserLoggedIn: Boolean = false

    override fun bind(holder: Holder) {

        // Order matters: title overrides titleRes, and the TELVADOR branch below overrides
        // both.
        titleRes?.let {
            holder.newItemTitle?.setText(holder.itemView?.context?.getString(it))
        }

        title?.let {
            holder.newItemTitle?.setText(it)
        }

        // highlighted items use the warning color
        val context = holder.newItemTitle?.context
        // The color is set on every bind in both cases, so a reused view never keeps a previous
        // row's warning color.
        context?.apply {
            holder.newItemTitle?.setTextColor(ContextCompat.getColor(this, if (highlighted) R.color.on_surface_warning else R.color.on_surface_white))
        }



        holder.itemView?.apply {
            // The listener reads callback at tap time and does nothing if it is null then.
            setOnClickListener {
                callback?.onClick(settingsType)
            }
        }

        // The TELVADOR row ignores its given title and shows the tooltip text with either the
        // logout or the login label inserted, depending on login state.
        if (settingsType == HomeProfilesController.SettingsType.TELVADOR) {
            // For example, when logged in the logout label is inserted into the tooltip string,
            // and when logged out the login label is.
            if (telvadorUserLoggedIn) {
                holder.newItemTitle?.apply {
                    setText(context?.let {
                        context.resources?.getString(
                            R.string.telvador_menu_tooltip,
                            context.resources?.getString(R.string.telvador_menu_logout)
                        )
                    })
                }
            } else {
                holder.newItemTitle?.apply {
                    setText(context?.let {
                        context.resources?.getString(
                            R.string.telvador_menu_tooltip,
                            context.resources?.getString(R.string.telvador_menu_login)
                        )
                    })
                }
            }
        }

        // Both branches set the visibility, so a reused view does not keep a label from an earlier
        // row.
        if(newFeature) {
            holder.newFeatureLabel?.setVisibility(View.VISIBLE)
        }else{
            holder.newFeatureLabel?.setVisibility(View.GONE)
        }
    }

    /**
     * The ViewHolder for [HomeDrawerSettingsModel].
     */
    class Holder : EpoxyHolder() {

        var itemView: View? = null
        var newItemTitle: TextView? = null
        var wrapper:LinearLayout? = null
        var newFeatureLabel: TextView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            newItemTitle = itemView.findViewById(R.id.new_item_title)
            newFeatureLabel = itemView.findViewById(R.id.new_item_feature_label)
            wrapper = itemView.findViewById(R.id.wrapper)
        }
    }

}
