/*
 * Offers three mutually exclusive sort buttons, for price, distance and best deal, and reports
 * changes. selectedSort holds the active sort; each button's click handler switches it only when
 * it differs, then refreshes the button states and notifies the callback. setInitialSort updates
 * the state without notifying, and setViewState marks exactly one button as selected and
 * highlights its typeface.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.setTypefaceByHighlighted
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.view.callback.SortChangedCallback

class SortSelectionView : FrameLayout {

    /**
     * Starts as PRICE, so a click on the price button does nothing until another sort has been
     * chosen.
     */
    private var selectedSort = ProfileSort.PRICE
    /**
     * Optional; with no callback set, clicks still update the buttons.
     */
    private var callback: SortChangedCallback? = null

    private var buttonPrice: TextView? = null
    private var buttonDistance: TextView? = null
    private var buttonBestDeal: TextView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_sort_selection, this)

        buttonPrice = findViewById(R.id.sort_button_price)
        buttonDistance = findViewById(R.id.sort_button_distance)
        buttonBestDeal = findViewById(R.id.sort_button_best_deal)

        buttonPrice?.setOnClickListener {
            // A repeated click on the active sort is ignored, so the callback fires once per
            // actual change.
            if (selectedSort != ProfileSort.PRICE) {
                selectedSort = ProfileSort.PRICE
                setViewState(selectedSort)
                callback?.sortChanged(selectedSort)
            }
        }

        buttonDistance?.setOnClickListener {
            if (selectedSort != ProfileSort.DISTANCE) {
                selectedSort = ProfileSort.DISTANCE
                setViewState(selectedSort)
                callback?.sortChanged(selectedSort)
            }
        }

        buttonBestDeal?.setOnClickListener {
            if (selectedSort != ProfileSort.BEST_DEAL) {
                selectedSort = ProfileSort.BEST_DEAL
                setViewState(selectedSort)
                callback?.sortChanged(selectedSort)
            }
        }
    }

    /**
     * Does not call the callback, so restoring a stored sort is not reported as a change; null
     * keeps the current sort.
     */
    fun setInitialSort(sortBy: ProfileSort?) {
        sortBy?.let {
            selectedSort = it
            setViewState(selectedSort)
        }
    }

    /**
     * Passing null removes the callback.
     */
    fun setSortChangedCallback(callback: SortChangedCallback?) {
        this.callback = callback
    }

    private fun setViewState(sortBy: ProfileSort) {

        // Selection state drives each button's look; exactly one of the three is true for any
        // sort.
        when (sortBy) {
            ProfileSort.PRICE -> {
                buttonDistance?.isSelected = false
                buttonPrice?.isSelected = true
                buttonBestDeal?.isSelected = false
            }
            ProfileSort.DISTANCE -> {
                buttonDistance?.isSelected = true
                buttonPrice?.isSelected = false
                buttonBestDeal?.isSelected = false
            }
            ProfileSort.BEST_DEAL -> {
                buttonDistance?.isSelected = false
                buttonPrice?.isSelected = false
                buttonBestDeal?.isSelected = true
            }
        }

        // The helper receives true only for the active sort's button, so the highlighted typeface
        // follows the selection.
        buttonPrice?.setTypefaceByHighlighted(sortBy == ProfileSort.PRICE)
        buttonDistance?.setTypefaceByHighlighted(sortBy == ProfileSort.DISTANCE)
        buttonBestDeal?.setTypefaceByHighlighted(sortBy == ProfileSort.BEST_DEAL)

    }
}
