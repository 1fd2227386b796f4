/*
 * Draws a scrollable twelve-bar chart of monthly fuel spending with MPAndroidChart. Bar x index 0
 * carries the month given to MonthValueFormatter, and each higher index is one month earlier. The
 * init block builds one gradient data set over the fixed barEntries list, styles both axes, zooms
 * so about six bars show, and highlights bar 0. updateChartDataSet later writes new totals into
 * those same entries, recomputes the left-axis ceiling and selects bar 0 again. updateChartXAxis
 * only swaps the month labels.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.CalendarHelper
import de.meldalio.tanken.helpers.PixelDensityHelper
import de.meldalio.tanken.view.ui.tool.RoundBarChartRenderer
import kotlin.math.roundToInt

class FuelLogBarChartView : BarChart {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private val density = resources.displayMetrics.density
    private val scaledDensity = resources.displayMetrics.scaledDensity

    /**
     * Twelve entries, x 0 to 11, all starting at zero. They are the objects the data set holds, so
     * their y values are changed in place instead of being replaced.
     */
    private val barEntries = listOf(
        BarEntry(0f, 0f),
        BarEntry(1f, 0f),
        BarEntry(2f, 0f),
        BarEntry(3f, 0f),
        BarEntry(4f, 0f),
        BarEntry(5f, 0f),
        BarEntry(6f, 0f),
        BarEntry(7f, 0f),
        BarEntry(8f, 0f),
        BarEntry(9f, 0f),
        BarEntry(10f, 0f),
        BarEntry(11f, 0f))

    /**
     * Left-axis labels. Values of 1000 or more become thousands with one decimal: 1250 gives "1.3
     * K €", then "1,3 K €" once the dot becomes a comma. Smaller values are rounded, so 437.6
     * gives "438 €".
     */
    class EuroCurrencyValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value >= 1000) {
                val thousandValueWithCurrencySign = String.format("%.1f K \u20AC", value / 1000)
                thousandValueWithCurrencySign.replace(".",",")
            } else {
                value.roundToInt().toString() + " \u20AC"
            }
        }
    }

    class MonthValueFormatter(currentMonth: Int, resources: Resources) : ValueFormatter() {

        /**
         * Month names by bar index: entry 0 is currentMonth, and entry n is n months earlier.
         */
        private val pastMonths: MutableList<String> = ArrayList()

        init {
            var monthIndex = currentMonth
            while (pastMonths.size < 12) {
                val monthName = CalendarHelper(resources).getMonthShortName(monthIndex)
                pastMonths.add(monthName)
                // Wraps after index 0 to 11, so currentMonth 2 yields indices 2, 1, 0, 11, 10 … 3.
                // The loop stops at exactly 12 names.
                if (monthIndex < 1){
                    monthIndex += 11
                } else {
                    monthIndex--
                }
            }
        }

        override fun getFormattedValue(value: Float): String {
            // Rounds the axis position and drops the sign. Positions beyond 11 fall back to the
            // raw float text.
            val index = Math.abs(value.roundToInt())
            return if (index <= pastMonths.size-1) {
                pastMonths[index]
            } else value.toString()
        }
    }

    init {
        val set = BarDataSet(barEntries, "Fuel Logs").apply {
            setGradientColor(getColor(R.color.bar_chart_start), getColor(R.color.bar_chart_end))
            setDrawValues(false)
            barShadowColor = getColor(R.color.bar_chart_shadow)
            highLightAlpha = 0
        }

        val data = BarData(set).apply {
            barWidth = 0.23f
        }

        animateY(750)

        // All bars are still zero here, so the axis maximum starts at 20.
        val maxY = findMaxValue(barEntries)
        val axisMaximumValue = calculateAxisMaximum(maxY.roundToInt())

        val visibleElements = 6.0f
        // 12 entries / 6 visible gives an x zoom of 2, which leaves about six bars on screen; the
        // rest are reached by scrolling.
        val zoomX = barEntries.size / visibleElements
        val zoomCenterX = 2.5f
        zoom(zoomX, 1f, zoomCenterX, 0f, YAxis.AxisDependency.RIGHT)

        axisRight.isEnabled = false

        axisLeft.apply {
            valueFormatter = EuroCurrencyValueFormatter()
            textColor = getColor(R.color.bar_chart_y_axis)
            textSize = PixelDensityHelper.Converter.fromSpToDp(11f, scaledDensity, density)
            xOffset = 6f
            axisMinimum = 0f
            axisMaximum = axisMaximumValue
        }

        // Forces five evenly spaced labels from 0 up to axisMaximum.
        axisLeft.setLabelCount(5, true)
        axisLeft.apply {
            gridLineWidth = 1f
            gridColor = getColor(R.color.bar_chart_line)
            enableGridDashedLine(2f,2f,0f)
            setDrawAxisLine(false)
            setDrawGridLines(true)
        }

        xAxis.apply {
            valueFormatter = MonthValueFormatter(2, resources)
            textColor = getColor(R.color.bar_chart_x_axis)
            textSize = PixelDensityHelper.Converter.fromSpToDp(11f, scaledDensity, density)
            position = XAxis.XAxisPosition.BOTTOM
            yOffset = 10f
            // Granularity 1 keeps x labels at least one bar index apart.
            granularity = 1f
            axisLineColor = getColor(R.color.bar_chart_line)
            axisLineWidth = 1f
            setDrawGridLines(false)
            setDrawAxisLine(true)
        }

        marker = FuelLogMarkerView(context, R.layout.view_chart_marker)

        renderer = RoundBarChartRenderer(this, animator, viewPortHandler).apply {
            setRadius(200)
        }

        extraBottomOffset = 3f
        // Top padding of 12sp in dp plus 21.5 keeps the bars below the band at y 0 where
        // FuelLogMarkerView draws.
        extraTopOffset = PixelDensityHelper.Converter.fromSpToDp(12f, scaledDensity, density) + 21.5f

        setScaleEnabled(false)
        description.isEnabled = false
        isHighlightPerDragEnabled = false
        isHighlightPerTapEnabled = true
        isDoubleTapToZoomEnabled = false
        legend.isEnabled = false
        setDrawBarShadow(true)
        setPinchZoom(false)

        // Data is attached only after styling and zoom. The highlightValue call below needs it to
        // be present.
        this.data = data

        this.invalidate()

        highlightValue(barEntries[0].x, 0)
    }

    /**
     * Expects one total per month in bar order, with index 0 the newest. The maximum goes through
     * toInt, so 999.9 truncates to 999 and gives a ceiling of 1000.
     */
    fun updateChartDataSet(monthlyExpanses: Array<Float>) {
        setMonthlyExpanses(monthlyExpanses)
        val maxY = findMaxValue(barEntries)
        val axisMaximumValue = calculateAxisMaximum(maxY.toInt())
        axisLeft.axisMaximum = axisMaximumValue
        animateY(750)
        notifyDataSetChanged()
        invalidate()

        highlightSingleValue(0)
    }

    fun updateChartXAxis(currentMonth: Int) {
        xAxis.apply {
            valueFormatter = MonthValueFormatter(currentMonth, resources)
        }
    }

    /**
     * Clears any highlight, selects bar x of data set 0, then scrolls over 200 ms to center on x +
     * 0.5. For example, 3 centers on 3.5.
     */
    fun highlightSingleValue(x: Int) {
        highlightValue(null)
        highlightValue(x.toFloat(), 0)
        centerViewToAnimated(x + 0.5f, 0f, YAxis.AxisDependency.LEFT, 200)
    }

    private fun setMonthlyExpanses(monthlyExpanses: Array<Float>) {
        // Fills all twelve entries. Missing months become 0, and values past index 11 are ignored.
        for (i in barEntries.indices) {
            barEntries[i].y = when(i <= monthlyExpanses.lastIndex) {
                true -> monthlyExpanses[i]
                false -> 0f
            }
        }
    }

    /**
     * At 1000 or above, rounds up to the next hundred: 1234 gives 1300, and 1200 stays 1200. Below
     * 1000 it goes to the next multiple of 20 above, even on an exact multiple: 95 and 80 both
     * give 100, and 0 gives 20.
     */
    private fun calculateAxisMaximum(maxValue: Int): Float {
        return when {
            maxValue >= 1000 -> {
                val roundUpToHundredIfRestPresent = if (maxValue % 100 > 0) 1 else 0
                val dividedThousand = (maxValue / 100)+roundUpToHundredIfRestPresent
                (dividedThousand* 100).toFloat()
            }
            else -> {
                val dividedTwenty = maxValue/20
                ((dividedTwenty +1)* 20).toFloat()
            }
        }
    }

    /**
     * Starts from 0, so negative values never lower the result and an empty list gives 0.
     */
    private fun findMaxValue(barEntries: List<BarEntry>): Float {
        var maxY = 0f
        for (data in barEntries) {
            if (data.y > maxY) {
                maxY = data.y
            }
        }
        return maxY
    }

    private fun getColor(id: Int) = ContextCompat.getColor(context, id)
}
