/*
 * Passes each horizontal scroll view scroll change, with its new and old offsets, to one optional
 * listener after the base class has handled it; without a listener, scrolling behaves like a plain
 * HorizontalScrollView.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollChangeView extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldscrollX, int oldscrollY);
    }


    /**
     * A single listener slot, where each call to setOnScrollChangedListener replaces the previous
     * one and null stops the callbacks.
     */
    private OnScrollChangedListener listener;

    public HorizontalScrollChangeView(Context context) {
        super(context);
    }

    public HorizontalScrollChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollChangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (listener != null) {
            listener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }
}
