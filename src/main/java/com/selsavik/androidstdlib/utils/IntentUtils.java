package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

	/**
	 * Intent that opens this app's page in the Play Store.
	 */
	public static Intent createPlayStoreIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}
}
