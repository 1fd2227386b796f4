package de.meldalio.tanken.view.ui.tool

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical list layout whose scrolling can be switched off, for the station details list while its
 * bottom sheet is not expanded.
 */
class GasStationLayoutManager(context: Context) : LinearLayoutManager(context) {

    private var scrollable = true

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun canScrollVertically(): Boolean = scrollable && super.canScrollVertically()
}
