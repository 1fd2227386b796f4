/*
 * Marker bubble for a highlighted bar. refreshContent writes the entry's y value as a price into
 * the inflated text view. draw places the bubble horizontally centered on the bar at the top of
 * the canvas, ignoring posY.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper

class FuelLogMarkerView : MarkerView {

    constructor(context: Context?, layoutResource: Int) : super(context, layoutResource)

    constructor(context: Context?, attrs: AttributeSet, layoutResource: Int) : super(context, layoutResource)

    private val markerView: RelativeLayout = findViewById(R.id.marker_view)
    private val fuelMonthTotal: TextView = findViewById(R.id.marker_text_view)

    /**
     * The text is set before super.refreshContent, so the marker is measured and laid out with the
     * new content.
     */
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val text: String = formatMoneyValue(e?.y)
        fuelMonthTotal.text = text
        super.refreshContent(e, highlight)
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val drawwidth = markerView.width
        val saveId = canvas.save()
        // Shifts left by half the bubble width so it centers on posX; y stays 0.
        canvas.translate(posX - (drawwidth / 2), 0f)
        draw(canvas)
        canvas.restoreToCount(saveId)
    }

    /**
     * A null entry shows "0,00 €". Otherwise the inner return exits the function with the
     * formatted price.
     */
    private fun formatMoneyValue(price: Float?): String = price?.let {
        return UiHelper.formatPrice(it)
    } ?: "0,00 \u20AC"
}
