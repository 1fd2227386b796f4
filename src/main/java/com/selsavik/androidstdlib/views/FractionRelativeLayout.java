/*
 * Exposes the view's vertical position as a multiple of its own height: getYFraction divides getY
 * by the height, and setYFraction multiplies the fraction back by the height before calling setY.
 * While the height is still zero, SMALLEST is returned by the getter and applied as a pixel
 * position by the setter.
 */
package com.selsavik.androidstdlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FractionRelativeLayout extends RelativeLayout {

    /**
     * Sentinel for a zero height, used as a fraction by the getter and as a raw pixel Y by the
     * setter.
     */
    private static final int SMALLEST = -9999;

    public FractionRelativeLayout(Context context) {
        super(context);
    }

    public FractionRelativeLayout(Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
    }

    public FractionRelativeLayout(Context context,
                                  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getYFraction() {
        final int height = getHeight();
        if (height == 0) {
            return SMALLEST;
        }
        // Example: a Y of 250 with a height of 500 gives 0.5.
        return getY() / (float) height;
    }

    /**
     * Example: a fraction of -1 with a height of 400 puts the top edge at Y = -400 in the parent,
     * one full height above its top.
     */
    public void setYFraction(final float yFraction) {
        final int height = getHeight();
        if (height > 0) {
            setY(yFraction * height);
        } else {
            setY(SMALLEST);
        }
    }

}
