// Small working replacement for Spotlight 2.x (takusemba), which is not served; only the members this
// project calls, plus next().
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class RoundedRectangle implements Shape {
    private final float height;
    private final float width;
    private final float radius;

    public RoundedRectangle(float height, float width, float radius) {
        this.height = height;
        this.width = width;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, PointF anchor, Paint paint) {
        canvas.drawRoundRect(anchor.x - width / 2, anchor.y - height / 2, anchor.x + width / 2, anchor.y + height / 2, radius, radius, paint);
    }
}
