/*
 * Switches between child panels with a two-stage animation: the outgoing panel scales down and
 * swings away by rotation while the incoming panel swings in and then scales back up. The
 * direction is chosen by comparing the target index with the current one, which picks one of two
 * prebuilt animation pairs. While an incoming animation runs, isFlipping reports true and the
 * activity's pager has paging turned off; both are restored when it ends. The view is clipped to
 * an oval, through an outline provider on API 21 and later, or through a ClippingDrawable used as
 * foreground during animations on older versions.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

import com.selsavik.androidstdlib.utils.SimpleAnimationListener;

import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.tanken.R;

public class CompanionFlipper extends ViewFlipper {

    private final static int SCALE_DURATION = 500;
    private static final int ROTATE_DURATION = 1000;
    private static final int SECOND_ANIMATION_OFFSET = 100;
    /**
     * One interpolator shared by every animation set of every instance, so progress is linear in
     * time.
     */
    private static LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * Set only by CompanionAnimationListener, so it reflects a running panel animation rather than
     * ViewFlipper's automatic flipping.
     */
    private boolean isFlipping = false;
    private AnimationSet nextInAnimation;
    private AnimationSet nextOutAnimation;
    private AnimationSet previousInAnimation;
    private AnimationSet previousOutAnimation;
    /**
     * Reused buffer for getLocationInWindow, so a draw does not allocate a new array.
     */
    private int[] screenLocation = new int[2];
    private MainActivity mainActivity;

    public CompanionFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_AUTO);
    }

    private static AnimationSet createAnimationSet() {
        // Passing true makes every child animation of the set use the set's interpolator.
        AnimationSet animations = new AnimationSet(true);
        animations.setInterpolator(interpolator);
        return animations;
    }

    private ClippingDrawable clippingDrawable;


    @Override
    protected void onDraw(Canvas canvas) {
        // Below API 21 the clipping drawable is given this view's current size and window position
        // before every draw; on API 21 and later clippingDrawable is null and is not touched here.
        if (Build.VERSION.SDK_INT < 21) {
            getLocationInWindow(screenLocation);
            clippingDrawable.setHeight(getHeight());
            clippingDrawable.setWidth(getWidth());
            clippingDrawable.setX(screenLocation[0]);
            clippingDrawable.setY(screenLocation[1]);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean isFlipping() {
        return isFlipping;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        setDisplayedChild(whichChild, true);
    }

    public void setDisplayedChild(int whichChild, boolean animate) {
        // Asking for the current index does nothing, not even the animation reset.
        if (whichChild == getDisplayedChild()) return;

        if (animate) {
            // A higher index counts as forward, so going from 0 to 2 uses the next animations.
            // Without animation both animations are cleared so the switch is immediate; the next
            // animated call sets them again.
            if (whichChild > getDisplayedChild()) {
                setNextAnimations();
            } else {
                setPreviousAnimations();
            }
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }
        super.setDisplayedChild(whichChild);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CompanionFlipper);

        // Rotate Panels too
        int rotation = 90;


        // Use scale factor to scale panel
        float scaleFactor = 0.9f;

        // Pivot point relative to the panel size
        float pivotX = -1f;
        // pivotX -1 with RELATIVE_TO_SELF puts the pivot one panel width left of the panel's left
        // edge, so the rotation swings the panel around a point outside it instead of spinning it
        // in place.
        float pivotY = 0.5f; // default pivot: center

        // Indices 0 to 3 are taken as rotation, pivot X, pivot Y and scale factor, so they rely on
        // the attribute order in the CompanionFlipper styleable.
        rotation = a.getInt(0, rotation);
        pivotX = a.getFloat(1, pivotX);
        pivotY = a.getFloat(2, pivotY);
        scaleFactor = a.getFloat(3, scaleFactor);
        a.recycle();

        setDrawingCacheEnabled(true);
        setAnimationCacheEnabled(true);

        initNextAnimations(rotation, scaleFactor, pivotX, pivotY);
        initPreviousAnimations(rotation, scaleFactor, pivotX, pivotY);

        // The animation listener reaches the pager through this reference; it stays null for any
        // other context.
        if(context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ClipOutlineProvider());
            setClipToOutline(true);
        } else {
            clippingDrawable = new ClippingDrawable(this);
        }
    }

    @Override
    public ViewOutlineProvider getOutlineProvider() {

        return super.getOutlineProvider();
    }

    /**
     * Timeline with the defaults (rotation 90, scale 0.9): the outgoing panel shrinks to 90%
     * during 0 to 500 ms, then rotates to -90 degrees during 500 to 1500 ms. The incoming panel
     * rotates from 90 degrees to 0 during 100 to 1100 ms, then grows back to full size during 1100
     * to 1600 ms. Both scales pivot on the panel's center.
     */
    private void initNextAnimations(int rotation, float scaleFactor, float pivotX, float pivotY) {
        nextOutAnimation = createAnimationSet();
        Animation a = new ScaleAnimation(1f, scaleFactor, 1f, scaleFactor,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(SCALE_DURATION);
        nextOutAnimation.addAnimation(a);

        a = new RotateAnimation(0, -rotation, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        a.setStartOffset(SCALE_DURATION);
        a.setDuration(ROTATE_DURATION);
        nextOutAnimation.addAnimation(a);

        nextInAnimation = createAnimationSet();
        a = new RotateAnimation(rotation, 0, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        a.setStartOffset(SECOND_ANIMATION_OFFSET);
        a.setDuration(ROTATE_DURATION);
        nextInAnimation.addAnimation(a);

        a = new ScaleAnimation(scaleFactor, 1f, scaleFactor, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setStartOffset(ROTATE_DURATION + SECOND_ANIMATION_OFFSET);
        a.setDuration(SCALE_DURATION);
        nextInAnimation.addAnimation(a);

        // Only the incoming set has the listener, so flip state and paging follow the longer
        // incoming animation, 1600 ms with the defaults.
        nextInAnimation.setAnimationListener(new CompanionAnimationListener());
    }

    /**
     * Mirrors the next animations with the rotation signs flipped: the outgoing panel turns to
     * +rotation and the incoming one comes from -rotation, so a backward switch swings the other
     * way.
     */
    private void initPreviousAnimations(int rotation, float scaleFactor, float pivotX, float pivotY) {
        previousOutAnimation = createAnimationSet();
        Animation a = new ScaleAnimation(1f, scaleFactor, 1f, scaleFactor,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(SCALE_DURATION);
        previousOutAnimation.addAnimation(a);

        a = new RotateAnimation(0, rotation, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        a.setStartOffset(SCALE_DURATION);
        a.setDuration(ROTATE_DURATION);
        previousOutAnimation.addAnimation(a);

        previousInAnimation = createAnimationSet();
        a = new RotateAnimation(-rotation, 0, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        a.setStartOffset(SECOND_ANIMATION_OFFSET);
        a.setDuration(ROTATE_DURATION);
        previousInAnimation.addAnimation(a);

        a = new ScaleAnimation(scaleFactor, 1f, scaleFactor, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setStartOffset(ROTATE_DURATION + SECOND_ANIMATION_OFFSET);
        a.setDuration(SCALE_DURATION);
        previousInAnimation.addAnimation(a);

        previousInAnimation.setAnimationListener(new CompanionAnimationListener());
    }


    private void setNextAnimations() {
        setInAnimation(nextInAnimation);
        setOutAnimation(nextOutAnimation);
    }

    private void setPreviousAnimations() {
        setOutAnimation(previousOutAnimation);
        setInAnimation(previousInAnimation);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class ClipOutlineProvider extends ViewOutlineProvider {

        @Override
        public void getOutline(View view, Outline outline) {
            float density = getResources().getDisplayMetrics().density;
            // The inset is 22 dp only for views wider than 200 raw pixels. At density 2 and width
            // 400 it is ceil(44) = 44, giving an oval from (44, 44) to (356, height - 44).
            // Narrower views get a full-size oval.
            int left = view.getWidth() > 200 ? 22 : 0;

            left = (int) Math.ceil(left * density);
            outline.setOval(left, left, view.getWidth() - left, CompanionFlipper.this.getHeight()
                    - left);
        }
    }

    private class CompanionAnimationListener extends SimpleAnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Clears the flip state, removes the clipping foreground on pre-21 devices and lets
            // the pager page again.
            isFlipping = false;

            if(clippingDrawable!=null) {
                setForeground(null);
            }
            mainActivity.pager.setPagingEnabled(true);

        }

        @Override
        public void onAnimationStart(Animation animation) {
            isFlipping = true;

            // Flags the drawable as changed before attaching it as foreground for the animation.
            // Pager swiping is blocked so the user cannot page away mid-flip.
            if(clippingDrawable!=null) {
                clippingDrawable.setHasChanged(true);
                setForeground(clippingDrawable);
            }

            mainActivity.pager.setPagingEnabled(false);
        }
    }

}
