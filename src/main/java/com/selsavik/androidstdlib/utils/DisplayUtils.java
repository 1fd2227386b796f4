/*
 * Answers screen questions from the current display metrics, configuration and power state:
 * physical diagonal size, pixel dimensions, orientation and whether the screen is on.
 */
package com.selsavik.androidstdlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.util.DisplayMetrics;

public class DisplayUtils {
	
	public static double getDiagonalSizeInch(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
     
		float widthInPixels = getWidthInPixels(activity); 
		float heightInPixels = getHeightInPixels(activity);    
    
		float horizontalDpi = displayMetrics.xdpi;
		float verticalDpi = displayMetrics.ydpi;
     
		// Pixels divided by dots per inch give inches per axis. For 1080x1920 pixels at 480 dpi on
		// both axes this is 2.25 by 4 inches, so the diagonal is sqrt(21.0625), about 4.59.
		float width  = widthInPixels / horizontalDpi;
		float height = heightInPixels / verticalDpi;

		return Math.sqrt(height * height + width * width);
	}
    
	public static float getHeightInPixels(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
    
	public static float getWidthInPixels(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	
	public static boolean isScreenOn(Context context) {
		return ((PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}
	
	public static int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	public static boolean isLandscape(Activity activity) {
		// Any other orientation value, including portrait and undefined, gives false.
		return getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
	}
}
