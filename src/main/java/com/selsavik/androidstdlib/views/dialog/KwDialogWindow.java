/*
 * A LinearLayout that keeps a minimum width taken from theme attributes, using the minor value in
 * portrait and the major value in landscape. After the normal measure, it measures again at an
 * exact width when the result is narrower than that minimum.
 */
package com.selsavik.androidstdlib.views.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.selsavik.androidstdlib.R;

public class KwDialogWindow extends LinearLayout
{
	/**
	 * A fresh TypedValue is TYPE_NULL, so an attribute missing from the theme skips the minimum
	 * check.
	 */
	final TypedValue	mMinWidthMajor	= new TypedValue();
	final TypedValue	mMinWidthMinor	= new TypedValue();

	public KwDialogWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KwDialogTheme);
		a.getValue(R.styleable.KwDialogTheme_kwWindowMinWidthMajor, mMinWidthMajor);
		a.getValue(R.styleable.KwDialogTheme_kwWindowMinWidthMinor, mMinWidthMinor);
		a.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Orientation comes from the screen's pixel size, not from this view's size.
		boolean portrait = dm.widthPixels < dm.heightPixels;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		boolean measure = false;

		final TypedValue tv = portrait ? mMinWidthMinor : mMinWidthMajor;
		if (tv.type != TypedValue.TYPE_NULL)
		{
			int min; // is in pixels
			if (tv.type == TypedValue.TYPE_DIMENSION)
			{
				min = (int) tv.getDimension(dm);
			}
			else if (tv.type == TypedValue.TYPE_FRACTION)
			{
				// A fraction is taken of the screen width, e.g. 65% of 1080 px gives 702 px.
				min = (int) tv.getFraction(dm.widthPixels, dm.widthPixels);
			}
			else
			{
				// Other value types set no minimum.
				min = 0;
			}
			if (width < min)
			{
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY);
				measure = true;
			}
		}

		// The second measure runs only when widening; the height spec is passed through unchanged.
		if (measure)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
