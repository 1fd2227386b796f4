// Small working replacement for MPAndroidChart v3.1.0, which is not served: only the members this
// project calls, enough to keep a bar chart's data and draw it on a Canvas.
package com.github.mikephil.charting.model;

public class GradientColor {
    private final int startColor;
    private final int endColor;

    public GradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
