/*
 * Shows an IDebugInfo as text in a scrollable text view and answers a double tap with a short
 * Snackbar. setDebugInfo stores the object and renders it once through toString, so later changes
 * to that object are not shown until it is set again. Each touch goes to a gesture detector that
 * only watches for double taps.
 */
package com.valrevik.ads.debugInfo

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.snackbar.Snackbar

/**
 * debug panel to display ad related information for debugging
 */
@SuppressLint("ViewConstructor")
class DebugPanel(context: Context) : AppCompatTextView(context) {

    private var debugInfo: IDebugInfo? = null
    /**
     * Built with a no-op listener; initView then attaches the real double-tap listener.
     */
    private val doubleTapDetector: GestureDetector = GestureDetector(context, GestureDetector.SimpleOnGestureListener())

    init {
        initView()
    }

    fun setDebugInfo(debugInfo: IDebugInfo) {
        this.debugInfo = debugInfo
        text = debugInfo.toString()
    }

    private fun initView() {
        // Lets the text scroll inside the view when it is taller than the view.
        movementMethod = ScrollingMovementMethod()
        isVerticalScrollBarEnabled = true
        overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS
        doubleTapDetector.setOnDoubleTapListener(getDoubleTapListener(context))
        setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // The detector only observes the event here; its result is ignored.
                doubleTapDetector.onTouchEvent(event)
                // Returning false leaves the event unconsumed, so the text view still handles it
                // and scrolling keeps working.
                return false
            }
        })
    }

    private fun getDoubleTapListener(context: Context): GestureDetector.OnDoubleTapListener {
        return object : GestureDetector.OnDoubleTapListener {
            override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
                Snackbar.make(
                    this@DebugPanel,
                    "The debug information was copied", Snackbar.LENGTH_SHORT
                ).show()
                // Returning true marks the double tap as handled.
                return true
            }

            override fun onDoubleTapEvent(motionEvent: MotionEvent): Boolean {
                return false
            }

            override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
                return false
            }
        }
    }
}
