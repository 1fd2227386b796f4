package com.selsavik.androidstdlib.views.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.support.v4.app.Fragment;

/**
 * A Custom Dialog Fragment
 */
public class KwDialogFragment extends Fragment
{

	// Fields

	private Activity								activity;
	private KwDialog								mBuilder;

	// Public

	/**
	 * Set the Activity for the builder
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public KwDialog builder()
	{
		if (mBuilder == null)
		{
			// Created lazily with the same theme rule as KwDialog.builder. setActivity must be
			// called first, because the stored activity is passed to the constructor.
			mBuilder = (Build.VERSION.SDK_INT < 11) ? new KwDialog(activity) : new KwDialog(activity, AlertDialog.THEME_HOLO_DARK);
		}
		return mBuilder;
	}

	/**
	 * Set the Builder from defined outside
	 * 
	 * @param dialog
	 */
	public void setBuilder(KwDialog dialog)
	{
		// Replaces any builder made earlier by builder().
		mBuilder = dialog;
	}
}
