/*
 * Runs the start-up loading before the main screen. It checks Play Services, fetches fuels, brands
 * and app settings, and caches every brand image; builds with the ad icon chooser also wait for
 * that dialog. One Lock counter, shared by all callbacks, is set to the number of outstanding
 * jobs, and each success or failure decreases it. Its unlock listener then either offers a retry
 * or fetches the advertising ID and moves on. On first start, navigation passes through
 * NoGpsActivity and/or FirstSettingsActivity, each returning via onActivityResult, before
 * MainActivity opens.
 */
package de.meldalio.fuelcompanion.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.collect.Maps;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.dialogs.AdIconUrlChooserDialog;
import de.meldalio.fuelcompanion.dialogs.ForceUpdateDialogFragment;
import de.meldalio.fuelcompanion.dialogs.RetryDialog;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.helpers.SurveyHelper;
import de.meldalio.fuelcompanion.model.AppSettingsResponse;
import de.meldalio.fuelcompanion.model.Brand;
import de.meldalio.fuelcompanion.model.Brands;
import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.Fuels;
import de.meldalio.fuelcompanion.remoting.ApiService;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.remoting.common.Callback;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.ImageCacheUtils;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.Lock;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.BuildConfig;
import de.meldalio.tanken.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends FragmentActivity {

	private static final int PLAY_SERVICES_REQUEST = 1;
	/**
	 * Set by any failed fuels or brands request, or by a missing Play Services check; read when
	 * the lock unlocks, and turned into forceRefresh on the next fetchData.
	 */
	private boolean hasFailed;
	private WebService webService;
	private boolean isFirstStart;
	private Preferences preferences;
	/**
	 * Set when loading ends while the activity is paused, so that onResume performs the deferred
	 * navigation instead.
	 */
	private boolean isLoadingFinished;
	private boolean isPausing;
	private AdIconUrlChooserDialog alertDialog;
	private static final int REQUIRE_LOCATION_REQUEST = 2;
	private static final int FIRST_SETTINGS_REQUEST = 3;

	private LocationProvider splashScreenLocationProvider;
	/**
	 * Base number of jobs the lock waits for: fuels, brands and app settings; the chooser dialog
	 * adds one more.
	 */
	private static final int REQUEST_COUNT = 3;
	private String adIconUrl;
	/**
	 * Replaced on every fetchData call, so callbacks decrease whichever lock is current at the
	 * time they finish.
	 */
	private Lock loadingLock;

	private boolean adIconUrlDialogIsShowing() {
		return alertDialog != null && alertDialog.isShowing();
	}

	public FCApplication getFCApplication() {
		return (FCApplication) getApplication();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The Play Services error dialog was started with this code; whatever the user did there,
		// the splash closes.
		if (requestCode == PLAY_SERVICES_REQUEST) {
			finish();
		}

		// Both NoGpsActivity and FirstSettingsActivity land here. Cancelling either ends the app
		// start; otherwise startMainActivity runs again, which after NoGps still opens
		// FirstSettings while isFirstStart is true.
		if (requestCode == REQUIRE_LOCATION_REQUEST || requestCode == FIRST_SETTINGS_REQUEST) {
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				startMainActivity();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);

		// With the chooser enabled, the URL stays null until the user picks staging or release in
		// the dialog.
		adIconUrl = BuildConfig.AD_ICON_URL_CHOOSER ? null : getString(R.string.configured_ad_icon_url);

		preferences = Preferences.getInstance(this);

		webService = getFCApplication().getWebService();
		splashScreenLocationProvider = LocationProvider.getInstance(getApplicationContext());
		// A restored state wins over preferences, so a recreated activity keeps the value that
		// startMainActivity already cleared.
		if (savedInstanceState != null) {
			isFirstStart = savedInstanceState.getBoolean("firststart");
		} else {
			isFirstStart = preferences.getBoolean("firststart", true);
		}
		if (isFirstStart) {
			AdUtils.initAdUtils(this);
		}

		int requestCount = REQUEST_COUNT; // fuels, brands, app settings

		if (BuildConfig.AD_ICON_URL_CHOOSER) {
			requestCount++;
		}

		fetchData(requestCount);

		if (BuildConfig.AD_ICON_URL_CHOOSER) {
			showAdIconDialogChooser();
		}
	}

	/**
	 * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, hence
	 * the worker thread. Both branches end in scheduleStart; a failed ID lookup is only logged.
	 */
	private void getAdvertisingIdAndContinue() {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Context context = getApplicationContext();
					try {
						AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.SPLASH_SCREEN);
						AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
						if (info != null) {
							AnalyticsUtils.AD_ID = info.getId();
						}
					} catch (IOException | GooglePlayServicesNotAvailableException
							| GooglePlayServicesRepairableException e) {
						Log.w(SplashActivity.this.getClass().getSimpleName(), "Couldn't acquire ad_id");
					}
					scheduleStart();
				}
			}).start();
		} else {
			scheduleStart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPausing = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPausing = false;
		// Consumes the flag set by scheduleStart while paused, then clears it so a later resume
		// does not navigate twice.
		if (isLoadingFinished) {
			startActivity();
		}
		isLoadingFinished = false;
	}

	private void fetchData(int requestCount) {
		getFCApplication().getProfileManager().load();

		// if the loading failed before, start a fresh request
		boolean forceRefresh = hasFailed;
		hasFailed = false;

		// with the lock, we can listen to the loading end
		loadingLock = new Lock();
		loadingLock.setOnLockChangedListener(new OnLoadingLockChangeListener());
		loadingLock.set(requestCount);

		initMap();

		// Only initMap can have set hasFailed here. No requests are sent then, so the lock is
		// never counted down; the Play Services dialog result finishes the activity instead.
		if (hasFailed)
			return;

		webService.fuelsRequest().skipCache().forceRefresh(forceRefresh).fetch(new GetFuelsRequestCallback());

		webService.getBrands().skipCache().forceRefresh(forceRefresh).fetch(new GetBrandsRequestCallback());
		ApiService.getInstance().initToKinoDeApi(this, new GetAppSettingsRequestCallback());
	}

	private class OnLoadingLockChangeListener implements Lock.OnLockChangedListener {

		@Override
		public void onLock() {

		}

		@Override
		public void onUnlock() {
			// A single failed request is enough to offer a retry of all requests, rather than
			// continuing with partial data.
			if (hasFailed) {
				showRetryDialog();
			} else {
				getAdvertisingIdAndContinue();
			}
		}

		private void showRetryDialog() {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						new RetryDialog(SplashActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The extra job is counted only when a new chooser dialog will be
								// shown: the chooser build flag is on, no dialog is open and no
								// URL has been chosen yet.
								boolean showAdChooser = BuildConfig.AD_ICON_URL_CHOOSER
										&& !adIconUrlDialogIsShowing()
										&& adIconUrl == null;

								int requestCount = showAdChooser ? REQUEST_COUNT + 1 : REQUEST_COUNT;

								if (showAdChooser) {
									showAdIconDialogChooser();
								}

								fetchData(requestCount);
							}
						}).show();
					}
				});
			}
		}
	}

	private void applyChosenAdUrl(String chosenAdIconUrl) {
		adIconUrl = chosenAdIconUrl;
		// The chooser dialog is one of the jobs counted by the lock, so a choice releases its
		// share.
		loadingLock.decrease();
		alertDialog.dismiss();
		alertDialog = null;
	}

	private void showAdIconDialogChooser() {
		// Prevents a second dialog and a second count for the same choice.
		if (adIconUrlDialogIsShowing()) {
			return;
		}
		alertDialog = new AdIconUrlChooserDialog.Builder(this)
				.setStagingListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyChosenAdUrl(getString(R.string.ad_icon_url_staging));
					}
				})
				.setReleaseListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyChosenAdUrl(getString(R.string.ad_icon_url_release));
					}
				})
				.build();
		alertDialog.show();
	}

	/**
	 * Checks whether Google Play Services are available. If not, marks the
	 * loading as failed and shows the system error dialog that lets the user
	 * install or update them.
	 */
	private void initMap() {
		int ok = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (ok != ConnectionResult.SUCCESS) {
			hasFailed = true;
			Dialog d = GooglePlayServicesUtil.getErrorDialog(ok, this, PLAY_SERVICES_REQUEST);
			d.setCancelable(false);
			d.show();
		}
	}

	/**
	 * Used only when location is disabled: the last stored coordinates become the provider's
	 * default location. A stored latitude or longitude of exactly 0 counts as absent, so nothing
	 * is injected.
	 */
	private void injectLocation() {
		float lat = preferences.getFloat("lat");
		float lng = preferences.getFloat("lng");
		if (lat != 0 && lng != 0) {
			Location location = new Location("");
			location.setAccuracy(0.0F);
			location.setTime(System.currentTimeMillis());
			location.setLatitude(lat);
			location.setLongitude(lng);
			splashScreenLocationProvider.setDefaultLocation(location);
		}
	}

	class GetAppSettingsRequestCallback implements Callback<AppSettingsResponse> {

		@Override
		public void onSuccess(AppSettingsResponse response) {
			if (response == null || response.getAppSettings() == null) {
				loadingLock.decrease();
				return;
			}
			// When the server's minimum version exceeds 325021 and the device is on Wi-Fi, the
			// force-update dialog is shown. The lock is then deliberately not decreased, so
			// start-up never proceeds. A null response or null settings still counts the job as
			// done.
			if (325021 < response.getAppSettings().getAndroidMinimumVersion()
					&& Utils.isConnectedToWiFi(SplashActivity.this)) {
				ForceUpdateDialogFragment.instance().show(getSupportFragmentManager(),
						"ForceUpdate");
			} else {
				getFCApplication().setAppSettings(response.getAppSettings());
				SponsorshipHelper.instance.init(response.getAppSettings());
				SurveyHelper.instance.init(response.getAppSettings());
				loadingLock.decrease();
			}
		}

		@Override
		public void onFailed(String error) {
			// App settings failures only count down; unlike fuels and brands, they do not set
			// hasFailed, so loading continues.
			loadingLock.decrease();
		}
	}

	class GetFuelsRequestCallback implements DataRequestCallback<Fuels> {

		@Override
		public void onWebServiceFailed(String url, Throwable exception) {
			hasFailed = true;
			loadingLock.decrease();
		}

		@Override
		public void onWebServiceResult(String url, Fuels fuels) {
			setFuelTypes(fuels.getFuels());
			loadingLock.decrease();
		}

		/**
		 * Collects at most three supported kinds in server order. With fewer than three, the
		 * trailing slots stay null, e.g. two supported kinds give [a, b, null].
		 */
		private void setFuelTypes(List<Fuel> fuels) {
			String[] supportedtypes = new String[3];
			int i = 0;
			for (int j = 0; j < fuels.size(); j++) {
				if (Utils.isFuelSupported(fuels.get(j).getKind())) {
					supportedtypes[i] = fuels.get(j).getKind();
					i++;
				}
			}
			getFCApplication().setFuels(supportedtypes);
		}
	}

	class GetBrandsRequestCallback implements DataRequestCallback<Brands> {

		@Override
		public void onWebServiceFailed(String url, Throwable exception) {
			hasFailed = true;
			loadingLock.decrease();
		}

		@Override
		public void onWebServiceResult(String url, Brands brands) {
			setBrands(brands.getBrands());
			loadingLock.decrease();
		}

		private void setBrands(List<Brand> brands) {
			// Brands are keyed by name, so a duplicate name keeps the last one in the list.
			HashMap<String, Brand> brandMap = Maps.newHashMapWithExpectedSize(brands.size());
			for (Brand brand : brands) {
				brandMap.put(brand.getName(), brand);
			}
			getFCApplication().setBrands(brandMap);
			// Called before the brands request's own decrease, so the added image jobs keep the
			// lock held until every image has finished.
			loadBrandImages(brands);
		}
	}

	private void loadBrand(Brand brand) {
		final String brandUrl = getFCApplication().getBrandUrl(brand.getName());

		ImageCacheUtils.getImageFromCache(getFCApplication(), brandUrl, new ImageCacheUtils.ImageCacheCallback() {
			@Override
			public void onImageCacheResult(Bitmap bitmap) {
				// Success and failure both count down, so one missing image never blocks start-up.
				loadingLock.decrease();
			}

			@Override
			public void onImageCacheFailed() {
				loadingLock.decrease();
			}
		});
	}

	private void loadBrandImages(List<Brand> brands) {
		loadingLock.increase(brands.size());

		for (Brand brand : brands) {
			loadBrand(brand);
		}
	}

	private void scheduleStart() {
		// Callbacks may arrive on the ad ID worker thread, so navigation is moved to the UI
		// thread. If the activity is paused, navigation is deferred to onResume.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isPausing) {
					startActivity();
				} else {
					isLoadingFinished = true;
				}
			}
		});
	}

	private void startActivity() {
		boolean isLocationEnabled = splashScreenLocationProvider.isLocationEnabled(getApplicationContext());
		// Only on first start does disabled location divert to NoGpsActivity; later starts
		// continue with the stored fallback location.
		if (!isLocationEnabled && isFirstStart) {
			startActivityForResult(new Intent(this, NoGpsActivity.class), REQUIRE_LOCATION_REQUEST);
		} else {
			startMainActivity();
		}
	}

	private void startMainActivity() {

		if (!splashScreenLocationProvider.isLocationEnabled(this)) {
			injectLocation();
		}

		// The flag is cleared before launching, so the OK result from FirstSettingsActivity
		// reaches the MainActivity branch. The saved instance state carries the cleared value
		// across recreation.
		if (isFirstStart) {
			isFirstStart = false;
			startActivityForResult(new Intent(this, FirstSettingsActivity.class), FIRST_SETTINGS_REQUEST);
		} else {
			Intent main = new Intent(this, MainActivity.class);
			main.putExtra("EXTRA_AD_ICON_URL", adIconUrl);
			// CLEAR_TOP combined with REORDER_TO_FRONT reuses an existing MainActivity in the task
			// rather than stacking a new one; the splash then finishes.
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(main);
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("firststart", isFirstStart);
		super.onSaveInstanceState(outState);
	}
}
