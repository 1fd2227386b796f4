/*
 * Binds the home drawer's dark-mode setting as a collapsible header over three radio buttons for
 * light, dark and system. The starting value checks one button. Each button reports its
 * DarkModeSetting through callback. Tapping the title row reports settingsType through
 * settingCallback, flips isDarkModeExpanded on this model, and shows or hides the button group and
 * swaps the arrow icon. The group's visibility is also set again on every bind.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.DarkModeSetting
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController

@EpoxyModelClass(layout = R.layout.item_list_header_dropdown_dark_mode)
abstract class HomeDrawerDarkModeDropdownModel :
    EpoxyModelWithHolder<HomeDrawerDarkModeDropdownModel.Holder>() {

    @EpoxyAttribute
    var settingsType: HomeProfilesController.SettingsType? = null
    @EpoxyAttribute
    var titleRes: Int? = null
    @EpoxyAttribute
    var callback: ListItemClickCallback<DarkModeSetting>? = null
    @EpoxyAttribute
    var settingCallback: ListItemClickCallback<HomeProfilesController.SettingsType>? = null
    @EpoxyAttribute
    var startingDarkModeValue: DarkModeSetting? = null
    /**
     * Changed by the title click handler as well as set as an attribute, so a re-bind of this same
     * model shows the state the user last toggled.
     */
    @EpoxyAttribute
    @JvmField
    var isDarkModeExpanded: Boolean = false

    override fun bind(holder: Holder) {

        titleRes?.let { titleRes ->
            holder.itemTitle?.text = holder.itemTitle?.context?.let {
                it.getString(
                    titleRes
                )
            }
        }

        // Only checks a button and never unchecks one. Any unchecking is left to the radio group
        // in the layout, and a null value leaves the buttons as they were.
        when (startingDarkModeValue) {
            DarkModeSetting.LIGHT -> holder.lightModeButton?.isChecked = true
            DarkModeSetting.DARK -> holder.darkModeButton?.isChecked = true
            DarkModeSetting.SYSTEM -> holder.systemModeButton?.isChecked = true
            null -> {}
        }

        // These listeners only report the choice; they do not change startingDarkModeValue.
        holder.darkModeButton?.setOnClickListener {
            callback?.onClick(DarkModeSetting.DARK)
        }

        holder.lightModeButton?.setOnClickListener {
            callback?.onClick(DarkModeSetting.LIGHT)
        }

        holder.systemModeButton?.setOnClickListener {
            callback?.onClick(DarkModeSetting.SYSTEM)
        }

        // settingCallback is called before the flag flips, and it gets settingsType even when that
        // is null.
        holder.darkModeTitleLayout?.setOnClickListener {
            settingCallback?.onClick(settingsType)
            isDarkModeExpanded = !isDarkModeExpanded
            changeButtonGroupVisibility(holder)
            // The arrow icon is set only here, on a tap; bind itself leaves it as the layout or
            // the last tap set it.
            if (isDarkModeExpanded) {
                holder.dropdownIcon?.setImageDrawable(it.context.getDrawable(R.drawable.ic_collapse))
            } else {
                holder.dropdownIcon?.setImageDrawable(it.context.getDrawable(R.drawable.ic_expand))
            }
        }
        // Makes the button group's visibility match isDarkModeExpanded on every bind, including
        // when the view is recycled.
        changeButtonGroupVisibility(holder)
    }

    private fun changeButtonGroupVisibility(holder: Holder) {
        // GONE removes the group from the layout, so the row collapses to just its title.
        holder.darkModeButtonGroup?.visibility = if (isDarkModeExpanded) View.VISIBLE else View.GONE
    }

    class Holder : EpoxyHolder() {
        var itemTitle: TextView? = null
        var dropdownIcon: AppCompatImageView? = null
        var darkModeButtonGroup: View? = null
        var lightModeButton: RadioButton? = null
        var darkModeButton: RadioButton? = null
        var systemModeButton: RadioButton? = null
        var darkModeTitleLayout: LinearLayout? = null
        override fun bindView(itemView: View) {
            itemTitle = itemView.findViewById(R.id.item_title)
            darkModeButtonGroup = itemView.findViewById(R.id.item_button_group)
            lightModeButton = itemView.findViewById(R.id.button_light_mode)
            darkModeButton = itemView.findViewById(R.id.button_dark_mode)
            systemModeButton = itemView.findViewById(R.id.button_device_theme)
            dropdownIcon = itemView.findViewById(R.id.expandable_item_icon)
            darkModeTitleLayout = itemView.findViewById(R.id.item_title_layout)
        }
    }
}
