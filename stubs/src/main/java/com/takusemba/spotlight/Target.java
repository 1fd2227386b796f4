// Small working replacement for Spotlight 2.x (takusemba), which is not served; only the members this
// project calls, plus next().
package com.takusemba.spotlight;

import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Shape;

/** A place to light up (anchor and shape, in window pixels) and the view shown over the dimmed screen. */
public class Target {
    final PointF anchor;
    final Shape shape;
    final View overlay;

    private Target(PointF anchor, Shape shape, View overlay) {
        this.anchor = anchor;
        this.shape = shape;
        this.overlay = overlay;
    }

    public static class Builder {
        private PointF anchor = new PointF();
        private Shape shape;
        private View overlay;

        public Builder setAnchor(float x, float y) {
            anchor = new PointF(x, y);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Target build() {
            return new Target(anchor, shape, overlay);
        }
    }
}
