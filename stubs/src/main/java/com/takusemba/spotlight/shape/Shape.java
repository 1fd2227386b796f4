// Small working replacement for Spotlight 2.x (takusemba), which is not served; only the members this
// project calls, plus next().
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    /** Draws the shape centred on the anchor. */
    void draw(Canvas canvas, PointF anchor, Paint paint);
}
