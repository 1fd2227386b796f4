/*
 * Animates a refresh button: while refreshing, the icon spins, and once refreshing ends it slows
 * to rest, shows the time of the refresh and sweeps a mask away. The animations are chained
 * through listeners hooked once in the constructor, and the shared isRefreshing flag decides at
 * each link whether to keep spinning or to stop. showRefreshing starts the chain, while
 * showRefreshed only clears the flag and lets the current turn finish. The compact attribute
 * selects a layout with only the icon, so message and mask stay null and their steps do nothing.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.TimeHelper

/**
 * Base duration. The continuous spin uses 600 * 7 / 10 = 420 ms per turn, and the mask sweep uses
 * 600 * 3 / 10 = 180 ms.
 */
private const val ANIMATION_DURATION_MILLIS = 600L

class RefreshButtonView : FrameLayout {

    /**
     * The first turn accelerates from rest, and its end decides whether to spin on or stop.
     */
    private val startRotateIconAnimation: RotateAnimation = RefreshRotateAnimation().apply {
        interpolator = AccelerateInterpolator()
    }

    private val rotateIconAnimation: RotateAnimation =  RefreshRotateAnimation().apply {
        duration = ANIMATION_DURATION_MILLIS * 7 / 10
        interpolator = LinearInterpolator()
        // Repeats without end; it stops only when the repeat callback starts the stopping turn on
        // the icon.
        repeatCount = Animation.INFINITE
    }

    private val stopRotateIconAnimation: RotateAnimation = RefreshRotateAnimation().apply {
        interpolator = DecelerateInterpolator()
    }

    /**
     * Fades the message from opaque to transparent over 600 ms when the first turn starts.
     */
    private val fadeOutTextAnimation: AlphaAnimation = RefreshAlphaAnimation(1f, 0f)

    private val scaleRightMaskAnimation: ScaleAnimation = RefreshScaleAnimation().apply {
        duration = ANIMATION_DURATION_MILLIS * 3 / 10
    }

    private var refreshIcon: ImageView? = null
    private var refreshMessage: TextView? = null
    private var refreshMask: View? = null

    /**
     * Read by the animation listeners at each chain point, not only when the show methods are
     * called.
     */
    private var isRefreshing: Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshButtonView)
        // Index 0 of the RefreshButtonView styleable; defaults to the full layout with message and
        // mask.
        val compact = typedArray.getBoolean(0, false)
        typedArray.recycle()
        if (compact) {
            View.inflate(context, R.layout.view_refresh_compact_button, this)
            refreshIcon = findViewById(R.id.compact_refresh_button_icon)
        } else {
            View.inflate(context, R.layout.view_refresh_button, this)
            refreshIcon = findViewById(R.id.refresh_button_icon)
            refreshMessage = findViewById(R.id.refresh_button_message)
            refreshMask = findViewById(R.id.refresh_button_mask)
        }

        // The listeners must be in place before showRefreshing starts the first animation.
        hookAnimationSequences()
    }

    fun showRefreshing() {
        // Clicks stay disabled until showRefreshed, so the chain is not started again while it
        // runs.
        isClickable = false
        isRefreshing = true
        startAnimations()
    }

    fun showRefreshed() {
        isClickable = true
        // Nothing is cancelled here; the running animation sees the cleared flag at its next end
        // or repeat.
        isRefreshing = false
    }

    private fun startAnimations() {
        refreshIcon?.startAnimation(startRotateIconAnimation)
    }

    private fun hookAnimationSequences() {

        startRotateIconAnimation.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationStart(animation: Animation?) {
                refreshMessage?.startAnimation(fadeOutTextAnimation)
            }

            override fun onAnimationEnd(animation: Animation?) {
                // If showRefreshed came during the first turn, the icon goes straight into the
                // slowing turn.
                refreshIcon?.startAnimation(if (isRefreshing) rotateIconAnimation else stopRotateIconAnimation)
            }
        })

        rotateIconAnimation.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationRepeat(animation: Animation?) {
                // Checked at each full turn, so stopping always starts at 0/360 degrees and the
                // icon does not jump.
                if (!isRefreshing) {
                    refreshIcon?.startAnimation(stopRotateIconAnimation)
                }
            }
        })


        stopRotateIconAnimation.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationStart(animation: Animation?) {
                // The message gets the current time just as the icon begins to slow, while the
                // mask still covers it; the mask then shrinks to reveal it.
                refreshMessage?.text = context.getString(R.string.refresh_button_message, TimeHelper.getReadableTime(System.currentTimeMillis()))
                refreshMask?.startAnimation(scaleRightMaskAnimation)
            }
        })

        fadeOutTextAnimation.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                // The fade does not keep its end state, so the message would show again; the mask
                // covers it from here on.
                refreshMask?.visibility = View.VISIBLE
            }
        })

        scaleRightMaskAnimation.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                // Hidden once it has shrunk to zero width, leaving the new message visible.
                refreshMask?.visibility = View.INVISIBLE
            }
        })

    }

    /**
     * One full turn about the view's centre in 600 ms, shared by the start, spin and stop steps.
     */
    private class RefreshRotateAnimation : RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
        init {
            duration = ANIMATION_DURATION_MILLIS
        }
    }

    /**
     * Shrinks width from full to zero with height unchanged, pivoting on the right edge, so the
     * mask collapses toward its right side.
     */
    private class RefreshScaleAnimation : ScaleAnimation(1f, 0f, 1f, 1f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f
    ) {

        init {
            interpolator = LinearInterpolator()
        }

    }

    private class RefreshAlphaAnimation(fromAlpha: Float, toAlpha: Float) : AlphaAnimation(fromAlpha, toAlpha) {

        init {
            duration = ANIMATION_DURATION_MILLIS
            interpolator = LinearInterpolator()
        }

    }

    /**
     * No-op base, so each listener overrides only the callbacks it needs.
     */
    private open class SimpleAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {}
    }
}
