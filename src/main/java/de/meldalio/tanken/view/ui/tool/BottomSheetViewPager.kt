package de.meldalio.tanken.view.ui.tool

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * ViewPager used as a bottom sheet. BottomSheetBehavior looks for its nested scrolling child by
 * walking the children from index 0, so the current page is reported at index 0 (and the first
 * child at the current page's index); after a page change the sheet is laid out again so the
 * behavior finds the new page's list.
 */
class BottomSheetViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                post { requestLayout() }
            }
        })
    }

    override fun getChildAt(index: Int): View? {
        val currentIndex = currentChildIndex()
        return when {
            currentIndex <= 0 -> super.getChildAt(index)
            index == 0 -> super.getChildAt(currentIndex)
            index == currentIndex -> super.getChildAt(0)
            else -> super.getChildAt(index)
        }
    }

    // The current page is the child laid out where the pager is scrolled to.
    private fun currentChildIndex(): Int {
        val target = scrollX + paddingLeft
        var result = -1
        var bestDistance = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val distance = abs(super.getChildAt(i).left - target)
            if (distance < bestDistance) {
                bestDistance = distance
                result = i
            }
        }
        return result
    }
}
