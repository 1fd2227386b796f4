/*
 * No-op AnimatorListener base, so callers override only the callbacks they need, for example just
 * onAnimationEnd.
 */
package de.meldalio.fuelcompanion.controller;

import android.animation.Animator;

/**
 * Empty {@link Animator.AnimatorListener}; subclasses override what they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
