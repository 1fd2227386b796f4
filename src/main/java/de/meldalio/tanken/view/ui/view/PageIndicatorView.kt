/*
 * Draws a horizontal row of pager dots, one per page, with the current page marked selected.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Clearing first makes repeated calls replace the dots rather than add more. A null or
     * non-positive count gives an empty range and no dots, and a null or out-of-range position
     * selects nothing. For example, 3 pages at position 1 give three dots with the second
     * selected.
     */
    fun setupView(numOfPages: Int?, selectedPosition: Int?) {
        removeAllViews()

        if (numOfPages != null) {
            for ((i) in (0..(numOfPages - 1)).withIndex()) {
                val view = ImageView(context)
                view.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pager_indicator))
                val padding = UiHelper.dpToPx(context, 4)
                view.setPadding(padding, padding, padding, padding)
                if (null != selectedPosition) {
                    if (i == selectedPosition) {
                        view.isSelected = true
                    }
                }
                addView(view)
            }
        }
    }
}
