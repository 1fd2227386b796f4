/*
 * Crops bitmaps into circles. Both public methods choose a square source area, and crop draws that
 * area into a new square bitmap through a circular mask.
 */
package de.meldalio.fuelcompanion.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class GraphicUtils {

    /**
     * Crops the bitmap to the largest centered circle, less the given padding in px.
     */
    public static Bitmap cropCircle(Bitmap bitmap, int padding) {
        // The side of the largest centered square. For 200×100 px, size is 100, left is 50 and top
        // is 0, giving the source square (50,0)–(150,100).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        return crop(bitmap, new Rect(left, top, left + size, top + size), size, padding);
    }

    /**
     * Crops a circle of requiredSize px whose bounding square starts at the given offsets.
     */
    public static Bitmap cropCircleWithOffset(Bitmap bitmap, int offsetX, int offsetY, int requiredSize) {
        return crop(bitmap, new Rect(offsetX, offsetY, offsetX + requiredSize, offsetY + requiredSize), requiredSize, 0);
    }

    private static Bitmap crop(Bitmap bitmap, Rect source, int size, int padding) {
        // ARGB_8888 keeps an alpha channel, so pixels outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle's radius is half the size minus the padding; with size 100 and padding 10 the
        // radius is 40. Negative radii are not guarded.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - padding, paint);
        // SRC_IN keeps the source bitmap's pixels only where the circle was already drawn, so the
        // circle must be drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, source, new Rect(0, 0, size, size), paint);
        return output;
    }
}
