// Small working replacement for MPAndroidChart v3.1.0, which is not served: only the members this
// project calls, enough to keep a bar chart's data and draw it on a Canvas.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener listener;
    private float phaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public float getPhaseY() {
        return phaseY;
    }

    /** Grows the bars from 0 to full height. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (Float) animation.getAnimatedValue();
            listener.onAnimationUpdate(animation);
        });
        animator.start();
    }
}
