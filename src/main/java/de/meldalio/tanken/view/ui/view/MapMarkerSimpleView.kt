/*
 * Shows a single icon as a map marker, inflated from view_map_marker_simple into this FrameLayout.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.DrawableRes

import de.meldalio.tanken.R

class MapMarkerSimpleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val icon: ImageView?

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_map_marker_simple, this)
        // Stays null if the layout lacks simple_marker_icon, and setImageResource then does
        // nothing.
        icon = findViewById(R.id.simple_marker_icon)
    }

    fun setImageResource(@DrawableRes resId: Int) {
        icon?.setImageResource(resId)
    }
}
