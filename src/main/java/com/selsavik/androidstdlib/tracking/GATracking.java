/*
 * Turns Google Analytics page tracking into a no-op: initTracker does nothing, and trackPageView
 * only logs an error, which appears only when shouldDebug is set.
 */
package com.selsavik.androidstdlib.tracking;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

@Deprecated
public class GATracking {
	@Deprecated
	private static void initTracker(Context context, String id){
	}

	@Deprecated
	public static void trackPageView(String page, Context context, String id){
		DebugingUtils.e(GATracking.class.getSimpleName() ,"Google Analytics tracking is deactivated");
	}
}
