/*
 * Fills a map marker with a station's brand and a fuel price, and switches it between a plain and
 * a highlighted look. Data and look are set separately: setGasStation changes only the text, and
 * setIsHighlighted changes only drawables and text colours, so a marker needs both calls to be
 * fully drawn.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.GasStation

class MapMarkerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseMapMarkerView(context, attrs, defStyleAttr) {

    fun setGasStation(gasStation: GasStation, selectedFuel: String?) {
        // With a fuel kind given, the price comes from the matching entry in gasStation.fuels. If
        // several entries match, the last one wins, and if none match, the marker keeps its
        // previous text. A null kind falls back to the primary fuel.
        if (selectedFuel != null) {
            for (fuel in gasStation.fuels) {
                if (fuel.kind.equals(selectedFuel)) {
                    price?.setPrice(fuel.price)
                    name?.text = gasStation.brand
                }
            }
        } else {
            setGasStation(gasStation)
        }
    }

    fun setGasStation(gasStation: GasStation) {
        // Without a primary fuel nothing is written, so earlier text stays.
        if (gasStation.getPrimaryFuel() != null) {
            price?.setPrice(gasStation.getPrimaryFuelPrice())
            name?.text = gasStation.brand
        }
    }

    /**
     * Called with no argument, it resets the marker to the plain look.
     */
    fun setIsHighlighted(isHighlighted: Boolean = false) {
        background_2?.setBackgroundResource(
                if (isHighlighted) {
                    R.drawable.shape_map_marker_highlighted
                } else {
                    R.drawable.shape_map_marker
                }
        )
        pin?.setImageResource(
                if (isHighlighted) {
                    R.drawable.ic_map_marker_pin_tip_highlighted
                } else {
                    R.drawable.ic_map_marker_pin_tip
                }
        )
        price?.setTextColor(ContextCompat.getColor(context,
                if (isHighlighted) R.color.on_surface_white else R.color.primary_500
        ))
        name?.setTextColor(ContextCompat.getColor(context,
                if (isHighlighted) R.color.on_surface_white else R.color.on_surface_marker_primary
        ))
    }
}
