/*
 * Removes list items by sliding them left by the full root view width, while items still enter
 * with the inherited slide-in-right animation.
 */
package de.meldalio.tanken.view.ui.tool

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import jp.wasabeef.recyclerview.animators.SlideInRightAnimator

class CustomSlideInRightAnimator : SlideInRightAnimator() {

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        // The negative translation moves the item one root width to the left; timing comes from
        // the base animator, whose listener completes the removal.
        holder?.itemView?.also { view ->
            view.animate()
                .translationX(-view.rootView.width.toFloat())
                .setDuration(getRemoveDuration())
                .setInterpolator(interpolator)
                .setListener(DefaultRemoveAnimatorListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start()
        }
    }
}
