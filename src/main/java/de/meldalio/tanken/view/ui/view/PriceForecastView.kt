/*
 * Shows a price forecast as a coloured background, a trend icon and a text from
 * UiHelper.formatForecast.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.Forecast

class PriceForecastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val forecastIcon: ImageView?
    private val forecastText: TextView?

    init {
        // The trend background is set on this view itself, so it spans the icon and the text.
        View.inflate(context, R.layout.view_price_forecast, this)

        forecastIcon = findViewById(R.id.price_forecast_view_forecast_icon)
        forecastText = findViewById(R.id.price_forecast_view_forecast_text)
    }

    /**
     * A null forecast or a trend outside -1..1 sets neither background nor icon, so whatever was
     * shown before stays. The text is still replaced with whatever formatForecast returns for that
     * forecast, including a null one.
     */
    fun setForecast(forecast: Forecast?) {
        // Trend: -1 sinking, 0 staying, 1 rising
        val backgroundRes = when (forecast?.trend) {
            -1 -> R.drawable.shape_background_forecast_trend_sinking
            0 -> R.drawable.shape_background_forecast_trend_staying
            1 -> R.drawable.shape_background_forecast_trend_rising
            else -> null
        }

        if (null != backgroundRes) {
            setBackgroundResource(backgroundRes)
        }

        val iconRes = when (forecast?.trend) {
            -1 -> R.drawable.ic_forecast_trend_sinking
            0 -> R.drawable.ic_forecast_trend_staying
            1 -> R.drawable.ic_forecast_trend_rising
            else -> null
        }

        if (null != iconRes) {
            forecastIcon?.setImageResource(iconRes)
        }

        forecastText?.text = UiHelper.formatForecast(context, forecast)
    }
}
