/*
 * Binds one fuel-type row in settings: Holder.bindView caches the row, label and wrapper views,
 * and bind fills them from the Fuel. It marks the row selected and highlighted when its kind
 * equals selectedFuel, wires the click to the callback with index, and sets the wrapper
 * background.
 */
package de.meldalio.tanken.view.epoxy.model

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.setTypefaceByHighlighted
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.view.callback.ListItemClickCallback

@EpoxyModelClass(layout = R.layout.list_item_settings_fuel_type)
abstract class SettingsFuelTypeModel : EpoxyModelWithHolder<SettingsFuelTypeModel.Holder>() {

    class Holder : EpoxyHolder() {
        var itemView: View? = null
        var fuelTypeName: TextView? = null
        var fuelTypeWrapper: FrameLayout? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            fuelTypeName = itemView.findViewById(R.id.fuel_type_name)
            fuelTypeWrapper = itemView.findViewById(R.id.fuel_type_wrapper)
        }
    }

    @EpoxyAttribute
    var selectedFuel: String? = null
    @EpoxyAttribute
    var fuel: Fuel? = null
    @EpoxyAttribute
    var callback: ListItemClickCallback<Int>? = null
    @EpoxyAttribute
    var index: Int? = null
    @EpoxyAttribute
    @DrawableRes
    var background: Int? = null

    override fun bind(holder: Holder) {
        // Without a Fuel the method returns before touching any view.
        val fuel = fuel ?: return

        holder.fuelTypeName?.apply {
            text = fuel.kind
        }

        // The click reports this model's index rather than the fuel, and does nothing when no
        // callback is set.
        holder.itemView?.setOnClickListener { callback?.onClick(index) }

        // The comparison is null-safe: selectedFuel "Diesel" and kind "Diesel" select the row, and
        // a null selectedFuel matches only a null kind.
        val selected = TextUtils.equals(selectedFuel, fuel.kind)
        holder.itemView?.isSelected = selected

        holder.fuelTypeName?.setTypefaceByHighlighted(selected)

        if (holder.fuelTypeWrapper?.context != null) {
            // Falls back to the fuel-type selector drawable when no background resource was given.
            holder.fuelTypeWrapper?.background = ContextCompat.getDrawable(holder.fuelTypeWrapper?.context!!,
                    background ?: R.drawable.selector_background_fuel_type)
        }
    }

}
