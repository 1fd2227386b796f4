/*
 * Lets the user pick a maximum price age on a five-step seek bar and shows a warning when the last
 * step, age -1, is chosen. Two private tables translate ages to positions and back. The warning
 * follows user drags only once setOnSeekBarChangeListener has installed its wrapper.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar

import de.meldalio.tanken.R

class PriceAgeSelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var seekBar: SeekBar? = null
    private var warning: LinearLayout? = null

    init {
        View.inflate(getContext(), R.layout.view_seek_bar_price_age, this)
        seekBar = findViewById(R.id.view_price_age_seek_bar)
        warning = findViewById(R.id.view_price_age_warning)
    }

    fun setPriceAge(priceAge: Int) {
        seekBar?.progress = priceAgeToProgress(priceAge)
        setPriceAgeWarningVisible(priceAge)
    }

    fun getPriceAge(): Int {
        return progressToPriceAge(seekBar?.progress)
    }

    // Seek bar positions 0..3 stand for fixed price ages, the last position for -1
    private fun priceAgeToProgress(priceAge: Int): Int {
        // Unlisted ages do not round-trip: 36 becomes position 4, which getPriceAge reads back as
        // -1.
        return when (priceAge) {
            6 -> 0
            12 -> 1
            24 -> 2
            48 -> 3
            else -> 4
        }
    }

    /**
     * A null progress, as when the seek bar is missing, gives -1 just like position 4.
     */
    private fun progressToPriceAge(progress: Int?): Int {
        return when (progress) {
            0 -> 6
            1 -> 12
            2 -> 24
            3 -> 48
            else -> -1
        }
    }

    private fun setPriceAgeWarningVisible(priceAge: Int) {
        warning?.visibility = if (priceAge == -1) View.VISIBLE else View.GONE
    }

    fun setOnSeekBarChangeListener(onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener) {
        // The caller's listener is wrapped rather than set directly, so the warning is refreshed
        // after every progress change, including ones caused by setPriceAge.
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser)
                setPriceAgeWarningVisible(progressToPriceAge(progress))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onSeekBarChangeListener.onStopTrackingTouch(seekBar)
            }
        })
    }
}
