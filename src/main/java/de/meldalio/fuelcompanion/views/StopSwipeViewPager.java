package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.lang.reflect.Field;

/**
 * ViewPager whose swiping can be disabled
 */
public class StopSwipeViewPager extends ViewPager {

    private boolean isPagingEnabled = true;
    private ScrollerCustomDuration scroller = null;
    private OnPagingEnabledStateChangedCallback onPagingEnabledStateChangedCallback;

    /**
     * Constructs an StopSwipeViewPager with the given Context.
     * @param context - context which this is running in
     */
    public StopSwipeViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    /**
     * Constructs an StopSwipeViewPager with the given Context and Attributes.
     * @param context - context which this is running in
     * @param attrs - attributes to this view
     */
    public StopSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * With paging disabled, both touch methods return false. The pager then neither steals touches
     * from its children nor handles a swipe itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Set flag, which represents is paging enabled
     * @param pagingEnabled flag
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        // The callback fires on every call, even when the value does not change.
        this.isPagingEnabled = pagingEnabled;

        if (onPagingEnabledStateChangedCallback != null) {
            onPagingEnabledStateChangedCallback.onPagingEnabledStateChanged(isPagingEnabled);
        }
    }

    /**
     * Sets the scroll duration factor
     * @param factor for scroll duration (make smaller to shorten delay)
     */
    public void setScrollDurationFactor(double factor){
        // scroller is non-null only when postInitViewPager got through its reflection without an
        // exception.
        scroller.setScrollDurationFactor(factor);
    }

    /**
     * Sets a callback which is notified when the paging enabled state changes
     * @param callback OnPagingEnabledStateChangedCallback
     */
    public void setOnPagingEnabledStateChangedCallback(OnPagingEnabledStateChangedCallback callback) {
        onPagingEnabledStateChangedCallback = callback;
    }

    /**
     * Callback which is notified about changes of the paging enabled state
     */
    public interface OnPagingEnabledStateChangedCallback {
        /**
         * Method will be called on state changes
         * @param isEnabled is paging currently enabled
         */
        void onPagingEnabledStateChanged(boolean isEnabled);
    }

    /**
     * getDeclaredField throws NoSuchFieldException if ViewPager lacks a field of that name. The
     * catch logs it and scroller stays null.
     */
    private void postInitViewPager() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            this.scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, this.scroller);
        } catch (Exception e) {
            DebugingUtils.e(this, e.getMessage(), e);
        }
    }

    private class ScrollerCustomDuration extends Scroller {

        private double mScrollFactor = 1;

        /**
         * Constructs the scroller
         *
         * @param context
         */
        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        /**
         * Every scroll duration is scaled by the factor and truncated. For example, 600 ms with a
         * factor of 0.5 runs for 300 ms.
         */
        @Override
        public void startScroll(final int startX, final int startY, final int dx,
                                final int dy, final int duration) {

            // apply custom factor here
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }

    }
}
