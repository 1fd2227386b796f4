/*
 * Static checks of the active network through ConnectivityManager. Both queries share one lookup
 * and give false when there is no service, no active network or no connection.
 */
package net.selsavik.android.lib.datadownloading.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

	public static boolean isOnWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A connected mobile network gives false here but true from hasDataConnection.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean hasDataConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
