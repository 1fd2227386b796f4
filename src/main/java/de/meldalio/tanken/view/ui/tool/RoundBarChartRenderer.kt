/*
 * MPAndroidChart bar renderer whose drawDataSet paints each bar, and its optional full-height
 * shadow, as a rounded rectangle. For each entry it builds a rect from x minus half the bar width
 * to x plus half, and from y down to zero. It maps that rect to pixels with the animator's y
 * phase, then fills it with the data set's gradient or the entry's colour. The corner radius stays
 * 0 until setRadius is called.
 */
package de.meldalio.tanken.view.ui.tool

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Bar renderer that draws each bar (and its shadow) with rounded corners, filled with the data
 * set's gradient colour when it has one.
 */
class RoundBarChartRenderer(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    private var radius = 0f

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
    }

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans = mChart.getTransformer(dataSet.axisDependency)
        val barWidthHalf = mChart.barData.barWidth / 2f
        val gradient = dataSet.gradientColor
        mShadowPaint.color = dataSet.barShadowColor
        for (i in 0 until dataSet.entryCount) {
            val entry = dataSet.getEntryForIndex(i)
            // Top is the entry value and bottom is zero, so a negative value gives a rect whose
            // top lies below its bottom before mapping.
            val bar = RectF(entry.x - barWidthHalf, entry.y, entry.x + barWidthHalf, 0f)
            trans.rectToPixelPhase(bar, mAnimator.phaseY)
            // This skip and break rely on entries being ordered by x: bars left of the viewport
            // are skipped, and the first bar past the right edge ends the loop.
            if (!mViewPortHandler.isInBoundsLeft(bar.right)) continue
            if (!mViewPortHandler.isInBoundsRight(bar.left)) break
            if (mChart.isDrawBarShadowEnabled) {
                val shadow = RectF(bar.left, mViewPortHandler.contentTop(), bar.right, mViewPortHandler.contentBottom())
                c.drawRoundRect(shadow, radius, radius, mShadowPaint)
            }
            if (gradient != null) {
                // The gradient runs from the bar's bottom (startColor) to its top (endColor) in
                // pixels, so each bar shows the full colour range whatever its height.
                mRenderPaint.shader = LinearGradient(bar.left, bar.bottom, bar.left, bar.top,
                    gradient.startColor, gradient.endColor, Shader.TileMode.MIRROR)
            } else {
                mRenderPaint.shader = null
                mRenderPaint.color = dataSet.getColor(i)
            }
            c.drawRoundRect(bar, radius, radius, mRenderPaint)
        }
        // Clears the gradient so the shared render paint does not carry it into later drawing by
        // the base renderer.
        mRenderPaint.shader = null
    }
}
