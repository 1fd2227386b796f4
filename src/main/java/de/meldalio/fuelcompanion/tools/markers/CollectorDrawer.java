/*
 * Draws cluster markers for the map as a bitmap descriptor. Each marker is a filled circle with a
 * downward triangle below it and a count string centred in the circle. Sizes and colours are read
 * from app resources once, and each instance caches one descriptor per count string.
 */
package de.meldalio.fuelcompanion.tools.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import de.meldalio.tanken.R;

import java.util.HashMap;
import java.util.Map;

public class CollectorDrawer {

    private int backgroundColor;
    private int width;
    private int height;
    private int pyramidHalfHeight;
    private int halfWidth;
    private int textSize;
    private int textColor;
    /**
     * Keyed by the exact count text and never pruned; every drawer from getInstance starts with an
     * empty cache of its own.
     */
    private Map<String, BitmapDescriptor> cache = new HashMap<>();

    private CollectorDrawer(Context context) {
        backgroundColor = context.getResources().getColor(R.color.collector_background);
        width = context.getResources().getDimensionPixelSize(R.dimen.collector_width);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.collector_textsize);
        textColor = context.getResources().getColor(R.color.collector_textcolor);
        halfWidth = width / 2;
        height = width / 3;
        pyramidHalfHeight = (int) (height / 1.5);
    }

    public static CollectorDrawer getInstance(Context context) {
        // Every call builds a new drawer; resources are read through the application context, and
        // the context itself is not stored.
        return new CollectorDrawer(context.getApplicationContext());
    }

    public BitmapDescriptor generateCollector(String count) {
        BitmapDescriptor marker = cache.get(count);
        if (marker == null) {
            // The bitmap is width wide and width plus height tall, so the square top holds the
            // circle and the strip below holds the triangle tip: 90 by 120 px for a width of 90.
            Bitmap bitmap = Bitmap.createBitmap(width, width + height,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(backgroundColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(halfWidth, halfWidth, halfWidth, paint);
            canvas.drawPath(createPyramid(), paint);
            paint = new Paint();
            paint.setTextSize(textSize);
            paint.setAlpha(10);
            paint.setAntiAlias(true);
            paint.setColor(textColor);

            // center text
            int yPos = (int) (halfWidth - ((paint.descent() + paint.ascent()) / 2)) ;
            // For y, half of descent plus ascent is subtracted from the circle centre; ascent is
            // negative, so the baseline drops until the glyphs sit vertically centred. For x, the
            // start shifts left by half the measured text width.
            int xPos = (int) (halfWidth  - ((paint.measureText(count)) / 2)) ;
            canvas.drawText(count, xPos, yPos, paint);
            marker = BitmapDescriptorFactory.fromBitmap(bitmap);
            cache.put(count, marker);
        }
        return marker;
    }

    @Override
    public String toString() {
        return "CollectorDrawer [cache=" + cache + ", collectorColor="
                + backgroundColor + ", collectorWidth=" + width
                + ", halfWidth=" + halfWidth + ", collectorTextSize="
                + textSize + "]";
    }

    /**
     * Builds a triangle whose base is 2 × pyramidHalfHeight wide and lies at y = width −
     * pyramidHalfHeight, overlapping the circle, with its tip at the bitmap's bottom centre. For
     * width 90 this gives height 30 and pyramidHalfHeight 20, so the base runs from x 25 to 65 at
     * y 70 and the tip is at (45, 120).
     */
    private Path createPyramid() {
        Path path = new Path();
        path.moveTo(halfWidth - pyramidHalfHeight, width - pyramidHalfHeight);
        path.lineTo(halfWidth + pyramidHalfHeight, width - pyramidHalfHeight);
        path.lineTo(halfWidth, width + height);
        path.close();
        return path;
    }
}
