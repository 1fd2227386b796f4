/*
 * Keeps the tracking API callable but inert: both getters ignore their default arguments and
 * return empty strings, trackPageView does nothing, and createTrackingIntent returns null.
 */
package com.selsavik.androidstdlib.tracking;

import android.app.Application;
import android.content.Intent;

@Deprecated
public class OmnitureWemfTracking {
	@Deprecated
	public static String getPageTrackingTag(Intent intent, String defaultTrackingTag) {
		return "";
	}

	@Deprecated
	public static String getPageTrackingChannel(Intent intent, String defaultTrackingChannel) {
		return "";
	}

    @Deprecated
	public static void trackPageView(Application application, String pagenameDefault, String channelnameDefault) {
	}

	@Deprecated
	public static Intent createTrackingIntent(String tag, String channel, Intent intent) {
		return null;
	}
}
