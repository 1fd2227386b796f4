package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling depends on mScrollable. Every constructor sets it to false and
 * nothing here changes it.
 */
public class LockedScrollView extends ScrollView {

    private boolean mScrollable;

    public LockedScrollView (Context context) {
        super (context);
        mScrollable = false;
    }

    public LockedScrollView (Context context, AttributeSet attrs) {
        super (context, attrs);
        mScrollable = false;
    }

    public LockedScrollView (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        mScrollable = false;
    }

    @Override
    public boolean onTouchEvent (MotionEvent ev) {
        // Refusing ACTION_DOWN means the rest of that gesture is not delivered to this view.
        switch (ev.getAction ()) {
        case MotionEvent.ACTION_DOWN:
            // if we can scroll pass the event to the superclass
            if (mScrollable) return super.onTouchEvent (ev);
            // only continue to handle the touch event if scrolling enabled
            return mScrollable; // mScrollable is always false at this point
        default:
            return super.onTouchEvent (ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!mScrollable) return false;
        else return super.onInterceptTouchEvent (ev);
    }

}
