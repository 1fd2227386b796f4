package de.meldalio.tanken.helpers

import android.content.res.Resources

object PixelDensityHelper {

    /**
     * Part of the screen height the collapsed bottom sheet takes, so the chart above it stays
     * visible.
     */
    private const val BOTTOM_SHEET_PEEK_RATIO = 0.4f

    /**
     * Collapsed bottom sheet height in pixels.
     */
    fun calculateBottomSheetPeekHeight(resources: Resources): Float {
        return resources.displayMetrics.heightPixels * BOTTOM_SHEET_PEEK_RATIO
    }

    object Converter {
        /**
         * A size in sp as the dp value that shows it at the same pixel size.
         */
        fun fromSpToDp(sp: Float, scaledDensity: Float, density: Float): Float {
            return sp * scaledDensity / density
        }
    }
}
