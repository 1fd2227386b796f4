// Small working replacement for Spotlight 2.x (takusemba), which is not served; only the members this
// project calls, plus next().
package com.takusemba.spotlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Dims the activity's window with the background colour, cuts the current target's shape out of it
 * and shows the target's overlay view on top; touches do not reach the activity below.
 */
public class Spotlight {
    private final ViewGroup container;
    private final SpotlightView view;
    private final List<Target> targets;
    private final long duration;
    private int current = -1;

    private Spotlight(Activity activity, List<Target> targets, int backgroundColor, long duration) {
        this.container = (ViewGroup) activity.getWindow().getDecorView();
        this.view = new SpotlightView(activity, backgroundColor);
        this.targets = targets;
        this.duration = duration;
    }

    public void start() {
        if (current >= 0) return;
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration);
        next();
    }

    /** Shows the next target, or finishes after the last one. */
    public void next() {
        // The library animates the old shape closed and the new one open over each shape's
        // duration; this stub swaps the overlay and cut-out at once.
        view.removeAllViews();
        current++;
        if (current >= targets.size()) {
            finish();
            return;
        }
        Target target = targets.get(current);
        if (target.overlay != null) view.addView(target.overlay);
        view.invalidate();
    }

    public void finish() {
        // Unlike the library, which fades the view out over the duration before removing it, this
        // removes it at once.
        view.animate().cancel();
        container.removeView(view);
    }

    private final class SpotlightView extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int backgroundColor;

        SpotlightView(Context context, int backgroundColor) {
            super(context);
            this.backgroundColor = backgroundColor;
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(backgroundColor);
            if (current >= 0 && current < targets.size() && targets.get(current).shape != null) {
                int[] location = new int[2];
                getLocationInWindow(location);
                canvas.translate(-location[0], -location[1]);
                targets.get(current).shape.draw(canvas, targets.get(current).anchor, clear);
            }
            canvas.restoreToCount(layer);
        }
    }

    public static class Builder {
        private final Activity activity;
        private List<Target> targets = Arrays.asList();
        private int backgroundColor = 0x6B000000;
        private long duration = 1000L;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(Target... targets) {
            this.targets = Arrays.asList(targets);
            return this;
        }

        public Builder setBackgroundColorRes(int colorRes) {
            backgroundColor = activity.getColor(colorRes);
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(activity, targets, backgroundColor, duration);
        }
    }
}
