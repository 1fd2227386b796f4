/*
 * A ScrollView that does not intercept touches falling on one registered child, so that child
 * handles its own gestures while the rest still scrolls. With no child registered it behaves as a
 * plain ScrollView.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class DisableScrollScrollView extends ScrollView {

    private View unscrollableView;

    public DisableScrollScrollView(Context context) {
        super(context);
    }

    public DisableScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableScrollScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(unscrollableView==null) {
            return super.onInterceptTouchEvent(ev);
        }


        final Rect viewRect = new Rect();
        unscrollableView.getGlobalVisibleRect(viewRect);
        Rect scrollViewRect = new Rect();
        this.getGlobalVisibleRect(scrollViewRect);

        // The event's y is relative to this view, so adding this view's window top brings it into
        // the space of the child's global rectangle. x is used unchanged.
        boolean isTouchInView = viewRect.contains((int)ev.getX(), (int)ev.getY()+scrollViewRect.top);

        if(isTouchInView) {
            // Returning false lets the touch go on to the child instead of being taken for
            // scrolling.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setUnscrollableView(View view) {
        this.unscrollableView = view;
    }
}
