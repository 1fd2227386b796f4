/*
 * Wraps a seek bar for choosing a radius from 1 to 20, where seek bar progress 0 to 19 stands for
 * radius 1 to 20. setRadius clamps and converts a radius to progress, getRadius converts the
 * current progress back, and listener calls are forwarded unchanged.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import de.meldalio.tanken.R
import kotlin.math.max
import kotlin.math.min

class RadiusSelectionView : FrameLayout {
    var seekBar: SeekBar? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_seek_bar_radius, this)
        seekBar = findViewById(R.id.view_radius_seek_bar)
    }

    fun setRadius(radius: Int) {
        seekBar?.progress = radiusToProgress(radius)
    }

    /**
     * Gives 1 when the seek bar is missing, because null progress counts as 0.
     */
    fun getRadius() = progressToRadius(seekBar?.progress)

    fun setOnSeekBarChangeListener(onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener) {
        // The wrapper forwards each callback as-is; setting it replaces any listener set earlier.
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener.onStopTrackingTouch(seekBar)
            }
        })
    }

    private fun progressToRadius(progress: Int?) = (progress ?: 0) + 1

    /**
     * Example: 7 gives progress 6; 25 is clamped to 20 and gives 19; 0 or a negative radius is
     * raised to 1 and gives 0.
     */
    private fun radiusToProgress(radius: Int): Int {
        return when (radius) {
            in 1..20 -> radius
            else -> min(max(1, radius), 20)
        } - 1
    }
}
