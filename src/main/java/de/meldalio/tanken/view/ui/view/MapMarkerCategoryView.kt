/*
 * Fills a map marker with a station's name and price and colours it by price category. One setData
 * call sets every inherited part from BaseMapMarkerView: the category picks matching background,
 * pin and dot drawables, while the price and name text are always white.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import de.meldalio.tanken.R
import de.meldalio.tanken.service.model.GasStation

class MapMarkerCategoryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseMapMarkerView(context, attrs, defStyleAttr) {

    /**
     * Each inherited part is null-checked, so a part missing from the base layout is skipped. The
     * when expressions cover LOW, MEDIUM and HIGH with no else branch, so a further PriceCategory
     * value would stop compiling until it gets its own drawables.
     */
    fun setData(gasStationName: String?, gasStationPrice: Float, priceCategory: GasStation.PriceCategory) {
        price?.setPrice(gasStationPrice)
        name?.text = gasStationName
        background_2?.setBackgroundResource(when (priceCategory) {
            GasStation.PriceCategory.LOW -> R.drawable.shape_map_marker_low
            GasStation.PriceCategory.MEDIUM -> R.drawable.shape_map_marker_medium
            GasStation.PriceCategory.HIGH -> R.drawable.shape_map_marker_high
        })
        pin?.setImageResource(when (priceCategory) {
            GasStation.PriceCategory.LOW -> R.drawable.ic_map_marker_pin_tip_low
            GasStation.PriceCategory.MEDIUM -> R.drawable.ic_map_marker_pin_tip_medium
            GasStation.PriceCategory.HIGH -> R.drawable.ic_map_marker_pin_tip_high
        })
        dot?.setImageResource(when (priceCategory) {
            GasStation.PriceCategory.LOW -> R.drawable.ic_marker_dot_low
            GasStation.PriceCategory.MEDIUM -> R.drawable.ic_marker_dot_medium
            GasStation.PriceCategory.HIGH -> R.drawable.ic_marker_dot_high
        })

        price?.setTextColor(ContextCompat.getColor(context, R.color.on_surface_white))
        name?.setTextColor(ContextCompat.getColor(context, R.color.on_surface_white))
    }
}
