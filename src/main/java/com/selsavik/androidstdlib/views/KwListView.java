/*
 * A ListView that, after the normal measure pass, measures each attached row again with at most
 * this view's width and height, as reported by getWidth and getHeight from its previous layout.
 */
package com.selsavik.androidstdlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class KwListView extends ListView {

    public KwListView(Context context) {
        super(context);
    }

    public KwListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KwListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i));
        }
    }

    /**
     * Before the first layout both sizes are 0, so rows are measured against AT_MOST 0.
     */
    private void measureChild(View child) {
        child.measure(MeasureSpec.makeMeasureSpec(
                getWidth(), MeasureSpec.AT_MOST), MeasureSpec
                .makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }
}
