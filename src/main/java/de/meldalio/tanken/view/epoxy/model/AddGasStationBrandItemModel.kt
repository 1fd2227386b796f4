/*
 * Binds one brand choice row: shows the brand's name, marks it selected and highlighted, and
 * reports the brand through selectCallback on click. Holder caches the row view and its text view.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.setTypefaceByHighlighted
import de.meldalio.tanken.service.model.BrandFilter
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * An item used to choose a brand.
 */
abstract class AddGasStationBrandItemModel() : EpoxyModelWithHolder<AddGasStationBrandItemModel.Holder>() {

    var brandFilter: BrandFilter? = null
    var selected: Boolean = false
    var selectCallback: ListItemClickCallback<BrandFilter>? = null

    override fun bind(holder: Holder) {
        val brandName = brandFilter?.name
        val brandNameId = brandFilter?.nameRes
        // The string name wins over the resource id when both are set; when neither is set nothing
        // is changed and the recycled row keeps its earlier text.
        if (brandName != null) holder.brandName?.setText(brandName) else if (brandNameId != null) holder.brandName?.setText(brandNameId)
        if (brandName != null || brandNameId != null) {
            holder.brandName?.isSelected = selected
            holder.brandName?.setTypefaceByHighlighted(selected)

            holder.itemView?.setOnClickListener { selectCallback?.onClick(brandFilter) }
        }
    }

    /**
     * Holder for this add gas station brand item model.
     */
    class Holder : EpoxyHolder() {
        var itemView: View? = null
        var brandName: TextView? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
            brandName = itemView.findViewById(R.id.brand_name)
        }
    }
}
