/*
 * RecyclerView decoration that reserves room for and draws a divider after every item except the
 * adapter's last, in either orientation. getItemOffsets and onDraw apply the same rule, adapter
 * position below itemCount - 1, so space is reserved exactly where a divider is painted. While no
 * drawable is set, both reserve and draw nothing.
 */
package de.meldalio.tanken.view.ui.tool

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Like DividerItemDecoration, but draws dividers only between items, not after the last one.
 */
class MiddleDividerItemDecoration(context: Context?, private val orientation: Int) : RecyclerView.ItemDecoration() {

    /**
     * Starts from the theme's listDivider drawable. A null context or a missing attribute leaves
     * it null until setDrawable is called, and the typed array is recycled as soon as the drawable
     * is read.
     */
    private var divider: Drawable? = context?.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))?.let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        // With five items lastPosition is 4, so children at positions 0 to 3 get a divider and the
        // last child gets none. An empty or missing adapter gives -1.
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= lastPosition) continue
            val bounds = Rect()
            parent.getDecoratedBoundsWithMargins(child, bounds)
            if (orientation == RecyclerView.VERTICAL) {
                // Adding the child's translation makes the divider follow item animations. The
                // divider fills the last intrinsicHeight pixels of the decorated bounds, which is
                // the space getItemOffsets reserved.
                val bottom = bounds.bottom + Math.round(child.translationY)
                divider.setBounds(parent.paddingLeft, bottom - divider.intrinsicHeight, parent.width - parent.paddingRight, bottom)
            } else {
                val right = bounds.right + Math.round(child.translationX)
                divider.setBounds(right - divider.intrinsicWidth, parent.paddingTop, right, parent.height - parent.paddingBottom)
            }
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider
        val position = parent.getChildAdapterPosition(view)
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        // A view not yet bound to an adapter position, or the last item, gets no extra space.
        if (divider == null || position == RecyclerView.NO_POSITION || position >= lastPosition) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }
}
