/*
 * Provides the shared layout for map markers. The three-argument constructor, which the other two
 * chain into, inflates view_map_marker into this FrameLayout and binds its background, pin, dot,
 * price and name views. Subclasses fill these protected views, and because they are assigned in
 * this constructor they are already set when subclass code runs.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import de.meldalio.tanken.R

abstract class BaseMapMarkerView : FrameLayout {

    protected val background_2: View
    protected val pin: ImageView
    protected val dot: ImageView
    protected val price: PriceView
    protected val name: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_map_marker, this)

        background_2 = findViewById(R.id.marker_background)
        pin = findViewById(R.id.marker_pin)
        dot = findViewById(R.id.marker_dot)
        price = findViewById(R.id.marker_price)
        name = findViewById(R.id.marker_name)
    }

}
