/*
 * No-op AnimationListener base, so callers can override just the single callback they need and
 * inherit empty bodies for the rest.
 */
package com.selsavik.androidstdlib.utils;

import android.view.animation.Animation;

/**
 * Empty {@link Animation.AnimationListener}; subclasses override what they need.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
