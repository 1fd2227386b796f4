/*
 * Paints part of a screen-sized bitmap filled with the main background colour, with a transparent
 * circle erased at its centre, for a CompanionFlipper. The caller passes a size through setWidth
 * and setHeight and a screen position through setX and setY. These set the crop origin and the
 * offsetX and offsetY for parts that fall off screen. calculateBackgroundCrop cuts a sub-bitmap
 * from the static background when the bounds change, or on the next draw after
 * setHasChanged(true). Size and position must be set before either of those, because the crop
 * reads them. draw then erases the circle into that crop and paints it.
 */
package de.meldalio.fuelcompanion.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import de.meldalio.tanken.R;

public class ClippingDrawable extends Drawable {

    /**
     * Static and shared by all instances, and replaced by every constructor. It is as wide as the
     * display and as tall as the display minus the status bar height.
     */
    private static Bitmap background;

    private Canvas tempCanvas;

    private Bitmap drawableBackground;

    private Context context;

    private Resources resources;

    private Paint eraser;

    private int x = 0;

    private int y = 0;

    private int offsetX = 0;

    private int offsetY = 0;

    private int height;

    private int width;

    private boolean hasChanged = true;

    private int screenWidth;

    private int screenHeight;

    /**
     * Id of the owning flipper; setX uses it to look up the flipper's resource name.
     */
    private int flipperId = 0;

    public ClippingDrawable(CompanionFlipper item) {
        this.context = item.getContext();
        this.resources = item.getResources();
        setScreenWidthHeight(context);
        setBackgroundImage();

        //initialize eraser
        eraser = new Paint();
        eraser.setColor(0xFFFFFFFF);
        // CLEAR mode makes painted pixels fully transparent, so the colour set above has no
        // visible effect.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);

        flipperId = item.getId();
    }

    private void setScreenWidthHeight(Context context) {
        // With a non-Activity context the screen size stays 0.
        if(context instanceof Activity) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;
        }
    }

    private void setBackgroundImage() {
        DisplayMetrics displaymetrics = new DisplayMetrics();

        if(context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        }

        int hnavigation = getStatusBarHeight();

        // When the metrics are zero, as with a non-Activity context, no new background is made and
        // any earlier instance's bitmap stays in use.
        if (displaymetrics.widthPixels > 0 && displaymetrics.heightPixels > 0) {
            //create the bitmap you need:
            background = Bitmap.createBitmap(displaymetrics.widthPixels, displaymetrics.heightPixels-hnavigation, Bitmap.Config.ARGB_8888);

            //fill the bitmap with the main background color
            new Canvas(background).drawColor(ContextCompat.getColor(context, R.color.main_background));
            background.setHasAlpha(true);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Reads the system dimension named status_bar_height; it is 0 when the platform has none.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is painted until a crop exists, which happens first through setBounds.
        if(drawableBackground != null) {
            canvas.drawColor(Color.TRANSPARENT);

            if(hasChanged) {
                calculateBackgroundCrop();
            }

            //draw the inner circle
            int circleX = canvas.getWidth() / 2;
            int circleY = canvas.getHeight() / 2;
            int padding = calculatePadding(canvas.getHeight());
            // Example: for a canvas height of 300 the padding is 10dp; at density 2 that is 20px,
            // giving a radius of 150 - 40 = 110.
            int circleRadios = canvas.getHeight() / 2 - (padding * 2);

            //create the temporary canvas
            tempCanvas = new Canvas(drawableBackground);

            // When the drawable runs past the right screen edge, the canvas shifts right by
            // offsetX and the circle shifts left by the same amount in bitmap coordinates, so the
            // hole stays at the view centre. Erasing changes the cropped bitmap itself, and the
            // change lasts until the next crop.
            if(offsetX != 0 && x + width <= background.getWidth()) {
                canvas.translate(offsetX, 0);
                tempCanvas.drawCircle(circleX - offsetX, circleY, circleRadios, eraser);
                canvas.drawBitmap(drawableBackground, 0, 0, null);
            } else {
                tempCanvas.drawCircle(circleX, circleY, circleRadios, eraser);
                canvas.drawBitmap(drawableBackground, 0, 0, null);
            }
        }
    }

    private int calculatePadding(int actuelHeigth) {
        Resources r = context.getResources();
        int dipValue = 10;

        int padding = 0;
        // Views 200px tall or less get no padding.
        if(actuelHeigth > 200) {
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
        }

        return padding;
    }

    private void calculateBackgroundCrop() {
        int w;
        int left;

        // Example: with screenWidth and background width 1080, x 900 and width 300, the crop
        // overruns, so it is 1080 - 900 = 180 wide from left 900.
        if(x + width <= background.getWidth()) {
            w = width - offsetX;
            left = x;
        } else {
            w = screenWidth - x;
            left = x;
        }

        // y is a screen coordinate, while the background starts below the status bar, hence the
        // subtraction. The height is reduced by the part that falls below the screen.
        drawableBackground = Bitmap.createBitmap(background, left, y - getStatusBarHeight(), w, height - offsetY);
        hasChanged = false;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(float x) {
        // Stays empty when there is no positive flipper id, so the special case below cannot
        // match.
        String resourcename = "";

        if(flipperId > 0) {
            resourcename = context.getResources().getResourceName(flipperId);
        }

        // Example: width 300, screenWidth 1080, x 900 gives offsetX 120. Content entirely on
        // screen gets offsetX 0. For x -50, the flipper with the given resource name wraps to x
        // 1030; any other flipper gets x 0 and offsetX 50.
        if(this.width + x > screenWidth) {
            this.x = (int)x;
            this.offsetX = this.x + this.width - screenWidth;
        } else if(this.width + x <= screenWidth && x >= 0) {
            this.x = (int) x;
            this.offsetX = 0;
        } else if(resourcename.equals("de.meldalio.tanken:id/menu_wheel_viewflipper")){
            this.x = screenWidth + (int) x;
            this.offsetX = 0;
        } else {
            this.x = 0;
            this.offsetX = ((int) x) * -1;
        }
    }

    public void setY(float y) {
        // Example: height 400, y 1800, screenHeight 1920 gives offsetY 280, the part below the
        // screen.
        if(this.height + y > screenHeight) {
            this.offsetY = (int) ((this.height + y) - screenHeight);
            this.y = (int) y;
        }  else if(this.height + y <= screenHeight && this.height + y >= 0) {
            this.y = (int) y;
            this.offsetY = 0;
        } else {
            // Only reached when height plus y is negative; the position is then reset to the top.
            Log.d(getClass().getName(), "y else");
            this.y = 0;
            this.offsetY = 0;
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        Rect bounds = this.getBounds();

        // Recropping makes a new bitmap, so it is done only when the bounds really change.
        if (bounds.left != left || bounds.top != top || bounds.right != right || bounds.bottom != bottom) {
            super.setBounds(left, top, right, bottom);
            calculateBackgroundCrop();
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Translucent because the erased circle leaves transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Setting true forces a recrop on the next draw, for example after a size or position change
     * that leaves the bounds the same.
     */
    public void setHasChanged(boolean b) {
        hasChanged = b;
    }
}
