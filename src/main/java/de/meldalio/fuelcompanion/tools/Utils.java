package de.meldalio.fuelcompanion.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.meldalio.fuelcompanion.dialogs.ErrorDialog;
import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.tanken.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility class
 * Encapsulates various utility methods.
 */
public class Utils {

	private static String OS_NAME;

	/**
	 * Matches by locality alone, using exact string comparison, and skips profiles that are not
	 * LocationProfile. The iterator is consumed up to the first match. A null locality on either
	 * side never matches.
	 */
	public static boolean addressAlreadyExists(Address address, Iterator<Profile> profiles) {
		boolean addressExists = false;
		while (profiles.hasNext()) {
			Profile profile = profiles.next();
			if (profile instanceof LocationProfile) {
				Address curAddress = ((LocationProfile) profile).getAddress();
				if (curAddress != null && curAddress.getLocality() != null && address.getLocality() != null
						&& curAddress.getLocality().compareTo(address.getLocality()) == 0) {
					addressExists = true;
					break;
				}
			}
		}
		return addressExists;
	}

	public static boolean checkProfileCreationAllowed(Context ctx, ProfileManager profileMgr,
			View.OnClickListener listener) {
		// Only modifiable profiles count against max_profiles. At or above the limit the dialog is
		// shown and false is returned.
		int amount = profileMgr.amountOfModifiableProfiles();
		if (amount >= ctx.getResources().getInteger(R.integer.max_profiles)) {
			ErrorDialog dialog = new ErrorDialog(ctx, listener,
					ctx.getString(R.string.profile_too_many),
					ctx.getString(R.string.profile_too_many_close));
			dialog.show();
			return false;
		}
		return true;
	}

	public static MarkerOptions createBottomMarker(double lat, double lng, int drawableRes) {
		// Anchor (0.5, 1) places the bottom centre of the icon on the coordinate.
		return createMarker(lat, lng, drawableRes, 0.5f, 1.0f);
	}

	/**
	 * Creates a MarkerOptions object at the given coordinates with the given
	 * icon and anchor.
	 * 
	 * @param lat
	 *            the latitude as double
	 * @param lng
	 *            the longitude as double
	 * @param drawableRes
	 *            the PNG as res int
	 * @param anchorU the anchor position, with the range of [0,1]
	 * @param anchorV the anchor position, with the range of [0,1]
	 * @return a Google Map Marker
	 */
	public static MarkerOptions createMarker(double lat, double lng, int drawableRes, float anchorU, float anchorV) {
		MarkerOptions options = new MarkerOptions();
		LatLng latLng = new LatLng(lat, lng);
		options.position(latLng);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(drawableRes);
		options.anchor(anchorU, anchorV);
		options.icon(icon);
		return options;
	}

	/**
	 * Method decodes polyline.
	 * 
	 * @param encodedPath
	 *            the polyline as encoded as String
	 * @return the coordinate list
	 */
	public static List<LatLng> decodePoly(String encodedPath) {
		// Reads the standard encoded polyline format. Each value is a zig-zag delta split into
		// 5-bit chunks, where 0x20 marks that another chunk follows and 63 is added to keep
		// characters printable. An empty string gives an empty list. A string ending mid-value
		// makes charAt throw StringIndexOutOfBoundsException.
		int len = encodedPath.length();
		List<LatLng> path = new ArrayList<LatLng>();
		int index = 0;
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int result = 0;
			int shift = 0;
			int b;
			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Undoes the zig-zag sign, so odd results are negative: 1 becomes -1 and 2 becomes 1.
			// Adding the delta restores the absolute value.
			lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

			result = 0;
			shift = 0;
			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

			// Values carry five decimal places, so 5212345 becomes 52.12345.
			path.add(new LatLng(lat / 1e5, lng / 1e5));
		}

		return path;
	}

	@SuppressLint("NewApi")
	public static void disableHardwareAcceleration(View layoutView) {
		// Disable the hardware rendering by switching to a software layer.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			layoutView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Method encodes polyline.
	 * 
	 * @param path
	 *            the polyline as coordinate list
	 * @return String the encoded polyline
	 */
	public static String encodePoly(List<LatLng> path) {
		int lastLat = 0;
		int lastLng = 0;

		StringBuilder result = new StringBuilder();

		for (LatLng point : path) {
			// Rounded to the nearest fifth decimal, e.g. 52.123456 becomes 5212346.
			int lat = (int) Math.round(point.latitude * 1e5);
			int lng = (int) Math.round(point.longitude * 1e5);

			// Each point is stored as a delta from the previous one; the first point is measured
			// from 0,0.
			int dLat = lat - lastLat;
			int dLng = lng - lastLng;

			result.append(encodeSignedNumber(dLat));
			result.append(encodeSignedNumber(dLng));

			lastLat = lat;
			lastLng = lng;
		}

		return result.toString();
	}

	/**
	 * Formats an address to clean string.
	 * 
	 * @param address
	 *            the address
	 * @return String containing the first address line
	 */
	public static String formatAddress(Address address) {
		if (address == null) {
			return "";
		} else {
			return address.getAddressLine(0);
		}
	}

	/**
	 * Formats a prediction wrapper to clean string.
	 * 
	 * @param wrapper
	 *            the prediction wrapper
	 * @return String containing address data
	 */
	public static String formatPredictionWrapper(AutocompletePredictionWrapper wrapper) {
		if (wrapper == null || wrapper.getAutocompletePrediction() == null)
			return "";
		else
			return String.valueOf(wrapper.getAutocompletePrediction().getFullText(null));
	}

	/**
	 * Calculates the average price of a list of gas stations.
	 * 
	 * @param destinations
	 *            the list of gas stations
	 * @return float with the average price of the list for the first fuel
	 */
	public static float getAveragePrice(List<GasStation> destinations) {
		float price = 0;
		if (destinations != null && destinations.size() != 0) {
			for (GasStation station : destinations) {
				// Only the first fuel of each station is averaged, so each station needs at least
				// one fuel. A null or empty list returns 0.
				price += station.getFuels().get(0).getPrice();
			}
			price /= destinations.size();
		}
		return price;
	}

	/**
	 * Checks if the price of the {@link Fuel} is older than one day or null.
	 * Using {@link System#currentTimeMillis()}.
	 * 
	 * @param fuel
	 *            {@link Fuel}, nullable
	 */
	public static boolean isPriceOutdated(@Nullable Fuel fuel) {
		// 86400000 ms is 24 hours. A null fuel counts as outdated.
		return fuel == null || fuel.getTimestamp() < System.currentTimeMillis() - 86400000;
	}

	/**
	 * Converts density pixel value to real pixel value.
	 * 
	 * @param context
	 *            the activity context
	 * @param dp
	 *            the density pixels
	 * @return int the display independent pixels
	 */
	@SuppressWarnings("deprecation")
	public static int getDp(Context context, float dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Returns pixels: 10 dp at density 2.0 gives 20.
		return Math.round(dp * metrics.density);
	}

	/**
	 * Safe method to hide the {@link InputMethodManager}.
	 * 
	 * @param editText
	 *            the edit text to hide
	 */
	public static void hideKeyboard(Context context, EditText editText) {
		if (context != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opens an application chooser dialog to navigate to the given
	 * coordinate.
	 * 
	 * @param context
	 *            the {@link Context}, preferably the application context
	 * @param destination a destination where one wants to navigate to
	 */
	public static void navigateTo(Context context, GasStation destination) {
		try {
			InterstitialAd.getInstance().setLeftForAd(true);

			List<Intent> intents = buildNavigationIntents(context, destination);

			if (intents.size() > 0) {
				// The first intent becomes the chooser target; the rest are offered as extra
				// choices.
				Intent navigationIntent = intents.remove(0);

				navigationIntent = Intent.createChooser(navigationIntent,
						context.getString(R.string.details_start_navigation_with));
				navigationIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] {}));

				context.startActivity(navigationIntent);
			}
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.details_navigation_failed, Toast.LENGTH_LONG).show();
		}
	}

	private static List<Intent> buildNavigationIntents(Context context, GasStation destination) {
		PackageManager packageManager = context.getPackageManager();
		List<Intent> intents = new ArrayList<Intent>();

		Intent probe = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse("geo:" + Double.toString(destination.getLat()) + "," + Double.toString(destination.getLng()));
		probe.setData(data);
		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(probe, 0);
		for (ResolveInfo info : resInfos) {
			String packageName = info.activityInfo.packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(data);
			intent.setPackage(packageName);
			// Google Maps is left out here because it is added below with a navigation URI, so it
			// is listed only once.
			if (!packageName.equals("com.google.android.apps.maps"))
				intents.add(intent);
		}

		Intent mapsIntent = new Intent(Intent.ACTION_VIEW);
		mapsIntent.setData(Uri.parse("google.navigation:q=" + Double.toString(destination.getLat()) + ","
				+ Double.toString(destination.getLng())));
		mapsIntent.setPackage("com.google.android.apps.maps");
		// Added last, so the list always holds at least one entry.
		intents.add(mapsIntent);

		return intents;
	}

	private static StringBuffer encodeNumber(int num) {
		StringBuffer encodeString = new StringBuffer();
		while (num >= 0x20) {
			// Sets 0x20 to mark that another chunk follows, then adds 63. Example: 200 gives 'g'
			// (40 + 63) and then 'E' (6 + 63).
			int nextValue = (0x20 | (num & 0x1f)) + 63;

			encodeString.append((char) (nextValue));
			num >>= 5;
		}

		num += 63;

		encodeString.append((char) (num));

		return encodeString;
	}

	private static StringBuffer encodeSignedNumber(int num) {
		// Zig-zag encoding moves the sign into bit 0: 3 becomes 6, and -1 becomes ~(-2) = 1.
		int sgn_num = num << 1;

		if (num < 0) {
			sgn_num = ~(sgn_num);
		}

		return (encodeNumber(sgn_num));
	}

	/**
	 * Checks whether an internet connection is available or not.
	 * 
	 * @param context
	 *            the activity context
	 * @return boolean true if connection is online
	 */
	public static boolean isInternetConnectionAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager the connection is assumed to be available.
		if (connectivityManager != null) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null) {
				if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public static boolean isConnectedToWiFi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// A network id of -1 means Wi-Fi is on but not joined to a network.
			return wifiInfo.getNetworkId() != -1;
		}

		return false;
	}

	public static int dpToPx(Context mContext, int input) {
		// Uses the physical horizontal dpi, not the density factor used by getDp, so the two can
		// differ. Example: 10 at 320 xdpi gives 20.
		return Math.round(input * (mContext.getResources().getDisplayMetrics().xdpi / 160.0f));
	}

	public static boolean saveToFile(Context context, String lastQuery
			, String query) {
		boolean saved = false;
		FileOutputStream fos = null;
		try {
			// lastQuery is the file name in app-private storage; an existing file is overwritten.
			fos = context.openFileOutput(lastQuery, Context.MODE_PRIVATE);
			fos.write(query.getBytes());
			fos.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
		return saved;
	}

	public static String loadFromFile(Context context, String lastQuery) {
		String lastQueryText = "";

		FileInputStream fis = null;
		try {
			fis = context.openFileInput(lastQuery);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Line breaks are dropped, so multi-line content comes back joined. A missing file
				// raises FileNotFoundException, which is an IOException, so "" is returned.
				sb.append(line);
			}
			fis.close();

			lastQueryText = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}

		return lastQueryText;
	}

	/**
	 * Returns the name of the {@link android.os.Build.VERSION_CODES} constant matching the
	 * current API level, or an empty String if none matches.
	 *
	 * @return a String of the Android OS API version name
	 **/
	static String getOSName() {
		// Computed once per process. After the first call the empty string means the search found
		// no match, so it is not repeated.
		if (OS_NAME == null) {
			OS_NAME = "";
			Field[] fields = Build.VERSION_CODES.class.getFields();

			for (Field field : fields) {
				// Only the constants; an instrumented class (Robolectric) also has instance fields.
				if (!Modifier.isStatic(field.getModifiers())) continue;
				try {
					Object value = field.get(null);
					if (value != null && value instanceof Integer
							&& Integer.valueOf(value.toString()) == Build.VERSION.SDK_INT) {
						OS_NAME = field.getName();
						break;
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					break;
				}
			}
		}

		return OS_NAME;
	}

	/**
	 * Returns the application version code as defined in the AndroidManifest as integer.
	 * 
	 * @return the application version
	 */
	static int getAppVersion(Context context) {
		// Stays -1 when the own package cannot be found.
		int appVersionCode = - 1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersionCode;
	}

	/**
	 * Checks if a point lays in a circle. First it calls
	 * {@link #isInRectangle(double, double, double, double, double)} to
	 * optimize the computation. Then this method creates the correct vectors to
	 * compute the scalar which is smaller or equal to the radius, power of two.
	 * 
	 * @param center_px
	 *            the center x vector of the circle
	 * @param center_py
	 *            the center y vector of the circle
	 * @param radius
	 *            the radius as double
	 * @param point_x
	 *            the x coordinate of the point
	 * @param point_y
	 *            the y coordinate of the point
	 * @return true if in circle, false if not
	 */
	public static boolean isPointInCircle(double center_px, double center_py, double radius, double point_x,
			double point_y) {
		// The bounding-box check rejects far points cheaply before the exact test.
		if (isInRectangle(center_px, center_py, radius, point_x, point_y)) {
			double distance_px = point_x - center_px;
			double distance_py = point_y - center_py;
			// Squared values avoid a square root. Example: centre (0,0), radius 5 and point (3,4)
			// give 25 <= 25, so the point is inside. Coordinates are treated as plane values.
			return (distance_px * distance_px + distance_py * distance_py <= radius * radius);
		}
		return false;
	}

	static boolean isInRectangle(double center_x, double center_y, double radius, double x, double y) {
		return x >= center_x - radius && x <= center_x + radius && y >= center_y - radius && y <= center_y + radius;
	}

	public static String getSupportMailExtras() {
		String addData = "";
		try {
			addData = "1.16.4" + "-mod-" + Build.MODEL + "-av-"
					+ Build.VERSION.SDK_INT;
			// Spaces are removed so the text can go into the email address. A model "AB 12" on API
			// 30 gives "1.16.4-mod-AB12-av-30".
			addData = addData.replace(" ", "");
		} catch (Exception ignored) {
		}
		return addData;
	}

	public static void setRangeLabel(TextView text, float newVal) {
		// The float is truncated, so 4.9 shows as 4. A null view is ignored.
		if (text != null && text.getContext() != null)
			text.setText(text.getContext().getString(R.string.settings_search_radius_with_value, (int)newVal));
	}

	public static void setAgeLabel(TextView text, float newVal) {
		if (text != null && text.getContext() != null) {
			String newAgeString;
			// Values below one hour select the "all" label instead of a number of hours.
			if ((int)newVal > 0) {
				 newAgeString = String.format(Locale.getDefault(),
						"%dh", (int)newVal);
			} else {
				newAgeString = text.getContext().getString(R.string.all);
			}
			text.setText(text.getContext().getString(R.string.settings_price_age_with_value, newAgeString));
		}
	}

	public static String formatTime(long millis) {
		// Minutes are not wrapped into hours: 125000 ms gives "(2:05)" and 3725000 ms gives
		// "(62:05)".
		return String.format(Locale.getDefault(), "(%01d:%02d)", TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
	}
	public static void sendEmail(Activity activity, String subject) {
		sendEmail(activity, subject, null, false);
	}

	public static void sendEmail(Activity activity, String subject, @Nullable String bodyText, boolean finish) {
		final String emailBodyAppend = "tanken+" + Utils.getSupportMailExtras() + "@support.example";
		Intent intentSend = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(emailBodyAppend)));
		intentSend.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (!TextUtils.isEmpty(bodyText)) {
			intentSend.putExtra(Intent.EXTRA_TEXT, bodyText);
		}
		activity.startActivity(intentSend);
		// The activity is finished only after the email intent has been started.
		if (finish) {
			activity.finish();
		}
	}

	public static boolean isFuelSupported(String fuelTypeName) {
		// The check ignores case, so "diesel" matches. A null name throws NullPointerException.
		return fuelTypeName.equalsIgnoreCase("Diesel") || fuelTypeName.equalsIgnoreCase("Super") ||
				fuelTypeName.equalsIgnoreCase("Super E10");
	}
}
