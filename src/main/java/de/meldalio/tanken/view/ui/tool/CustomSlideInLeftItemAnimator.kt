/*
 * Removes list items by sliding them right by the full root view width, while items still enter
 * with the inherited slide-in-left animation.
 */
package de.meldalio.tanken.view.ui.tool

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator

class CustomSlideInLeftItemAnimator : SlideInLeftAnimator() {

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        // Duration, interpolator and start delay come from the base animator, whose default remove
        // listener completes the removal once the slide ends.
        holder?.itemView?.also { view ->
            view.animate()
                .translationX(view.rootView.width.toFloat())
                .setDuration(getRemoveDuration())
                .setInterpolator(interpolator)
                .setListener(DefaultRemoveAnimatorListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start()
        }

    }
}
