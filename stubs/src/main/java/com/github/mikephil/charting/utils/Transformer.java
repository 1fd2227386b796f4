// Small working replacement for MPAndroidChart v3.1.0, which is not served: only the members this
// project calls, enough to keep a bar chart's data and draw it on a Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Turns chart values into pixels for the visible value range. */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange;
        this.yMin = yMin;
        this.yRange = yRange;
    }

    public float pixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - xMin) / xRange * content.width();
    }

    public float pixelY(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / yRange * content.height();
    }

    public float valueX(float pixelX) {
        RectF content = viewPortHandler.getContentRect();
        return xMin + (pixelX - content.left) / content.width() * xRange;
    }

    /** A rectangle of values, its y scaled by the animation phase, into pixels. */
    public void rectToPixelPhase(RectF r, float phaseY) {
        r.set(pixelX(r.left), pixelY(r.top * phaseY), pixelX(r.right), pixelY(r.bottom * phaseY));
    }
}
