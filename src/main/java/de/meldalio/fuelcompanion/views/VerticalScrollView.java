/*
 * Lets a vertical scroll container take over a gesture only while its summed vertical travel is at
 * least as large as its horizontal travel, so horizontal swipes reach the child views.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * This scrollview only intercept Touch Events, if the scroll action
 * is more vertical, than horizontal.
 *
 */
public class VerticalScrollView extends ScrollView {

    /**
     * Travel summed along each axis since the last down event, plus the previous pointer position
     * used to compute each step.
     */
    private float xDistance, yDistance, lastX, lastY;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps are added up, so moving 10 px right and then 10 px left counts as
                // 20 px of horizontal travel.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // On a tie, or when vertical travel is larger, the normal scroll interception
                // decides.
                if (xDistance > yDistance)
                    return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
