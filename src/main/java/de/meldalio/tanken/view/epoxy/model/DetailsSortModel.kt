/*
 * Epoxy model for a row that shows sort options through a SortSelectionView. Holder.bindView
 * caches that view. Each bind then gives it the current callback and the sort to show as selected.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.view.callback.SortChangedCallback
import de.meldalio.tanken.view.ui.view.SortSelectionView

/**
 * Sort model for displaying sort options
 */
abstract class DetailsSortModel : EpoxyModelWithHolder<DetailsSortModel.Holder>() {
    @EpoxyAttribute
    var callback: SortChangedCallback? = null
    @EpoxyAttribute
    var sortBy: ProfileSort? = null

    /**
     * The callback is set before the initial sort, and both are set again on every bind.
     */
    override fun bind(holder: Holder) {
        holder.sortSelectionView?.setSortChangedCallback(callback)
        holder.sortSelectionView?.setInitialSort(sortBy)
    }

    class Holder : EpoxyHolder() {

        /**
         * The Container for the Sort Options
         */
        var sortSelectionView: SortSelectionView? = null

        override fun bindView(itemView: View) {
            sortSelectionView = itemView.findViewById(R.id.sort_selection_view)
        }
    }

}
