/*
 * Shows one favourite gas station profile as a page of the main activity's pager, with its price,
 * update time, address, services, opening times, distance and a pager of price statistics. Data
 * enters through fetchData, which starts a route calculation when a location and station are known
 * and asks the web service for the station; GasStationRequestCallback then fills the adapter and
 * calls setData to populate the views. Forced refreshes hand their request ids to a
 * RequestDelegate built with the swipe-refresh layout, and each callback removes its id again.
 * onFocus and onResume both fetch, and the inherited alreadyFetching flag stops onResume repeating
 * a fetch onFocus just made.
 */
package de.meldalio.fuelcompanion.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.viewpagerindicator.CirclePageIndicator;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.OnRetryFetchListener;
import de.meldalio.fuelcompanion.activities.ProfileMapActivity;
import de.meldalio.fuelcompanion.adapter.GasStationDetailsAdapter;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.controller.LocationSettingsController;
import de.meldalio.fuelcompanion.dialogs.RetryDialogDelegate;
import de.meldalio.fuelcompanion.helpers.DistanceCalculationListener;
import de.meldalio.fuelcompanion.helpers.RouteCalculationHelper;
import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.request.GasStationRequest;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.ResizeAdCallback;
import de.meldalio.fuelcompanion.tools.TimeUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.DigitView;
import de.meldalio.fuelcompanion.views.FuelTypeChooserWithDeleteButton;
import de.meldalio.fuelcompanion.views.RequestDelegate;
import de.meldalio.fuelcompanion.views.ServiceView;
import de.meldalio.fuelcompanion.views.TankenSwipeRefreshLayout;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Implements the delete listener so the fuel type chooser's delete button can remove this profile
 * through onDelete.
 */
public class FavoriteGasStationFragment extends AbstractProfileFragment
		implements FuelTypeChooserWithDeleteButton.OnDeleteClickListener {
	/**
	 * Created in setupPriceViewPager, so it is null until onActivityCreated has run;
	 * reloadPricesWithCurrentFuel checks for that.
	 */
	private GasStationDetailsAdapter adapter;
	/**
	 * Read from the arguments in onCreate; every fetch, including retries and pull-to-refresh,
	 * asks for this id.
	 */
	private String gasStationId;
	/**
	 * Last station delivered by the web service, null until the first result; navigation, the
	 * settings button, setData and fetchDirection all do nothing while it is null.
	 */
	private GasStation gasStation;
	private CirclePageIndicator indicator;
	private ProfileManager profileManager;

	private LocationSettingsController settings;

	private WebService webService;
	private TankenSwipeRefreshLayout swipeRefreshLayout;
	private PublisherAdView locationAd;
	private LinearLayout locationAdContainer;

	/**
	 * Set only by onFocus; isFocused and loadAdvertisement read it, so ads load only on the
	 * visible page.
	 */
	private boolean focus;

	private TextView distanceLabel;

	/**
	 * Created in onActivityCreated from the web service and the refresh layout, and saved and
	 * restored with the fragment's state.
	 */
	private RequestDelegate requestDelegate;

	private TextView fuelNotSupportedView;

	public static final String EXTRA_GAS_STATION_ID = "extraGasStationId";
	/**
	 * Static and bound to the main looper, so delayed work posted here runs on the UI thread and
	 * is shared by every instance.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Index and station id go into the arguments so they survive recreation by the fragment
	 * manager; onCreate reads them back.
	 */
	public static FavoriteGasStationFragment newInstance(
			int index, String gasStationId) {
		FavoriteGasStationFragment f = new FavoriteGasStationFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString(EXTRA_GAS_STATION_ID, gasStationId);
		f.setArguments(bundle);

		return f;
	}

	/**
	 * Sets the map button on the MainActivity's top bar, so the host must be a MainActivity; the
	 * click opens ProfileMapActivity with this page's index and the profile name as title, or an
	 * empty title when there is no profile.
	 */
	@Override
	public void registerTopBarButtons(TopBarView topBar) {
		((MainActivity) getActivity()).getTopBar().setRightButton(R.drawable.ic_map, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ProfileMapActivity.class);
				intent.putExtra("index of location index", index);
				String title = getProfile() != null ? getProfile().getProfileName() : "";
				intent.putExtra("title text", title);
				intent.putExtra("title icon", R.drawable.ic_gas_station);
				startActivity(intent);
			}
		});
	}

	/**
	 * Lets the distance callback avoid replacing a distance that is already shown with the
	 * unknown-duration text.
	 */
	private boolean distanceLabelTextIsEmpty() {
		return distanceLabel.getText().toString().isEmpty();
	}

	@NonNull
	private String getUnknownDurationText() {
		return getResources().getString(R.string.details_duration_unknown);
	}

	/**
	 * Hides the settings box at once, then 150 ms later on the main thread re-enables pager
	 * paging, removes this fragment's profile and tells a MainActivity host that a profile was
	 * deleted.
	 */
	@Override
	public void onDelete() {
		settings.hide();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).getViewPager().setPagingEnabled(true);
				}
				getFCApplication().getProfileManager().removeProfile(getProfile());

				if (getActivity() != null && getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).profileDeletedAtHomeScreen();
				}
			}
		}, 150);
	}

	/**
	 * True only while attached and after the last onFocus call passed true; the retry dialog
	 * listener reports this as its container focus.
	 */
	@Override
	public boolean isFocused() {
		return isAdded() && !isDetached() && this.focus;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// requestDelegate is created in onActivityCreated, so this relies on the view setup having
		// run before state is saved.
		requestDelegate.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.gas_station_favorite, container, false);
		return root;
	}

	/**
	 * Order matters: the refresh layout must be found before the RequestDelegate that wraps it is
	 * built, and the delegate's state is restored from savedInstanceState, which is null on first
	 * creation. Pulling to refresh calls fetchData with forceRefresh true.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		distanceLabel = (TextView) getView().findViewById(R.id.favorite_distance);

		swipeRefreshLayout = (TankenSwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);

		fuelNotSupportedView = (TextView) getView().findViewById(R.id.fuelNotSupportedView);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchData(gasStationId, true);
			}
		});

		requestDelegate = new RequestDelegate(webService, swipeRefreshLayout);
		requestDelegate.onRestoreInstanceState(savedInstanceState);

		initSettings();
		setupPriceViewPager();
		setupButtons();

		initAdViews(getView());

		AppStatus.get(getActivity());

	}

	private void setupText() {
		TextView priceTitle = (TextView) getView().findViewById(R.id.details_statistic_header);
		priceTitle.setText(R.string.price_header);
	}

	/**
	 * Needs an attached activity whose application is an FCApplication; index is an inherited
	 * field that later pages and the map intent use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileManager = ((FCApplication) getActivity().getApplication()).getProfileManager();
		index = getArguments().getInt("index");
		gasStationId = getArguments().getString(EXTRA_GAS_STATION_ID);
		webService = ((FCApplication) getActivity().getApplication()).getWebService();
	}

	@Override
	public void onDestroy() {
		if (locationAd != null) {
			locationAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Returns without an activity. The route request runs only when a location is known, and
	 * fetchDirection also does nothing before the station has loaded, so on a first load only the
	 * station request is sent and the distance follows later through setData and setDuration. The
	 * station request uses the profile's price age; only forced refreshes register their id with
	 * the delegate.
	 */
	private void fetchData(String gasStationId, boolean forceRefresh) {
		Activity activity = getActivity();
		if (activity == null || (FCApplication) activity.getApplication() == null) {
			return;
		}

		Location bestLocation = findBestLocation();
		if (bestLocation != null) {
			fetchDirection(bestLocation, forceRefresh);
		}

		GasStationRequest request = webService.gasStationRequest(gasStationId, getPriceAge());
		if (forceRefresh) {
			requestDelegate.addRequestId(request.getRequestId());
		}
		request.forceRefresh(forceRefresh)
				.fetch(new GasStationRequestCallback(gasStationId, forceRefresh));
	}

	/**
	 * getProfile must be non-null here, since the price age comes from the profile.
	 */
	private int getPriceAge() {
		return getProfile().getPriceAge();
	}

	/**
	 * Keeps the station id and refresh flag so a retry from the dialog repeats exactly the failed
	 * fetch.
	 */
	private final class GasStationRequestCallback implements DataRequestCallback<GasStation> {

		private final RetryDialogDelegate.FocusedOnClickListener listener;

		public GasStationRequestCallback(final String gasStationId, final boolean forceRefresh) {
			listener = new RetryDialogDelegate.FocusedOnClickListener() {
				@Override
				public boolean isContainerFocused() {
					return isFocused();
				}

				@Override
				public void onClick(View v) {
					//reload
					fetchData(gasStationId, forceRefresh);
				}
			};
		}

		/**
		 * The id is removed even when the fragment is gone; views are touched only while attached.
		 * The result replaces gasStation even when null, in which case setData returns early; the
		 * adapter gets the profile's fuel type before the station so its pages show the right
		 * fuel.
		 */
		@Override
		public void onWebServiceResult(String requestId, GasStation result) {
			requestDelegate.removeRequestId(requestId);
			if (isAdded() && !isDetached()) {
				gasStation = result;
				adapter.setFuelType(getProfile().getFuelType());
				adapter.setGasStation(result);
				adapter.setEnabled(true);
				indicator.notifyDataSetChanged();

				if (gasStation != null) {
					profileManager.updateFavoriteProfileIfExists(gasStation);
				}
				setLoading(false);
				setData();
			}
		}

		/**
		 * Shows a retry dialog only if the host implements OnRetryFetchListener, passing the
		 * listener that refetches on click; the profile title is still set so the header is not
		 * left blank.
		 */
		@Override
		public void onWebServiceFailed(String requestId, Throwable exp) {
			requestDelegate.removeRequestId(requestId);
			if (isAdded() && !isDetached()) {
				if (getActivity() instanceof OnRetryFetchListener) {
					((OnRetryFetchListener) getActivity()).onShowRetryFetchingDialog(listener);
				}
				setProfileTitle();
			}
		}
	}

	/**
	 * Returns when there is no view or no station. Price and update time show only for a supported
	 * fuel of the profile's type; otherwise the price is set to -1 and the time cleared, with a
	 * message naming the fuel kind when the fuel exists but is unsupported. A closed station or
	 * obsolete fuel later also forces -1, so an open station with obsolete fuel keeps its update
	 * time but not its price.
	 */
	private void setData() {
		View content = getView();
		if (content == null || gasStation == null) {
			return;
		}
		setGasStationName();
		setProfileTitle();

		DigitView price = (DigitView) content.findViewById(R.id.details_price);
		Fuel fuel = gasStation.getFuel(getProfile().getFuelType());
		TextView lastUpdateTimeView = (TextView) content.findViewById(R.id.last_update);

		if (fuel != null && Utils.isFuelSupported(fuel.getKind())) {
			fuelNotSupportedView.setVisibility(View.GONE);
			price.setPrice(fuel.getPrice());

			// The fuel timestamp is taken as epoch milliseconds and turned into a Date for
			// formatting.
			long lastUpdateTime = fuel.getTimestamp();
			Calendar lastUpdateTimeCalendar = Calendar.getInstance();
			lastUpdateTimeCalendar.setTimeInMillis(lastUpdateTime);
			Date lastUpdateTimeDate = lastUpdateTimeCalendar.getTime();

			lastUpdateTimeView.setText(TimeUtils.getReadableTimeDate(
					getResources(), lastUpdateTimeDate, null));
		} else {
			price.setPrice(-1.f);
			lastUpdateTimeView.setText("");
			if (fuel != null) {
				fuelNotSupportedView.setText(String.format(getString(R.string.fuel_not_supported), fuel.getKind()));
				fuelNotSupportedView.setVisibility(View.VISIBLE);
			}
		}


		setAddress();

		ServiceView serviceView =
				(ServiceView) content.findViewById(R.id.details_services);
		serviceView.setServices(gasStation.getServices());

		// Overwrites the distance label only when the station carries a distance, so a route
		// result already shown stays otherwise.
		if (gasStation.hasDistance()) {
			TextView distanceLabel = (TextView) content.findViewById(R.id.favorite_distance);
			distanceLabel.setText(gasStation.getReadableDistance());
		}

		if (!gasStation.isOpen()) {
			// gas station closed
			price.setPrice(-1.f);
		} else if (fuel != null && fuel.isObsolete()) {
			// data is obsolete
			price.setPrice(-1.f);
		}

		// setDuration(false) may start a non-forced route calculation each time data is drawn.
		setOpeningTimes();
		setDuration(false);
	}

	private void setAddress() {
		TextView street = (TextView) getView().findViewById(R.id.favorite_address_street);
		street.setText(gasStation.getAddress());
	}

	private void setGasStationName() {
		TextView label = (TextView) getView().findViewById(R.id.favorite_gas_station_name);
		label.setText(gasStation.getName());
	}

	private void setProfileTitle() {
		String profileName = getProfile().getProfileName();
		TextView title = ((TextView) getView().findViewById(R.id.title_favorite_gas_station_name));
		title.setText(profileName);
	}

	/**
	 * The ad is given its resize callback and made visible only for non-premium users; premium
	 * users keep the layout's default visibility.
	 */
	private void initAdViews(View view) {
		locationAd = (PublisherAdView) view.findViewById(R.id.location_ad);
		locationAdContainer = (LinearLayout) view.findViewById(R.id.location_ad_container);

		if (!((MainActivity) getActivity()).getFCApplication().isPremiumEnabled()) {
			ResizeAdCallback resizeAdCallback =
					new ResizeAdCallback(
							locationAdContainer,
							locationAd,
							"BANNER_ALIAS_LOCATION_TOP"
					);
			locationAd.setAdListener(resizeAdCallback);
			locationAd.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		pauseAdvertisement();
		super.onPause();
	}

	private void pauseAdvertisement() {
		Log.e("setAds", "pauseAdvertisement wheelFragment: " + hashCode());
		if (locationAd != null) {
			locationAd.pause();
		}
	}

	/**
	 * Gaining focus loads the ad, fetches without forcing and marks alreadyFetching so the next
	 * onResume skips its own fetch; losing focus only pauses the ad.
	 */
	@Override
	public void onFocus(boolean focus) {
		this.focus = focus;
		if (focus) {
			loadAdvertisement();
			fetchData(gasStationId, false);
			alreadyFetching = true;
		} else {
			pauseAdvertisement();
		}
	}

	/**
	 * Without a known location the label shows the unknown-duration text and no request is made;
	 * otherwise the loading state is set and cleared by the route callback.
	 */
	private void setDuration(boolean forceRefresh) {
		Location bestLocation = findBestLocation();
		if (bestLocation == null) {
			setDistanceLabel(getUnknownDurationText());
		} else {
			setLoading(true);
			fetchDirection(bestLocation, forceRefresh);
		}
	}

	/**
	 * Each call makes a random request id; only forced ones are registered with the delegate, but
	 * the callback always removes its id. A null distance text leaves an existing label and fills
	 * only an empty one with the unknown-duration text, and loading is cleared only while
	 * attached.
	 */
	private void fetchDirection(Location location, boolean forceRefresh) {
		if (gasStation != null) {
			final String requestId = UUID.randomUUID().toString();
			if (forceRefresh) {
				requestDelegate.addRequestId(requestId);
			}
			RouteCalculationHelper.calculateDistance(getContext(), location, gasStation, forceRefresh, requestId, new DistanceCalculationListener() {
				@Override
				public void distanceCalculated(@Nullable String distanceText, boolean forceRefresh, String requestId) {
					requestDelegate.removeRequestId(requestId);
					if (isAdded() && !isDetached()) {
						if (distanceText != null) {
							setDistanceLabel(distanceText);
						} else if (distanceLabelTextIsEmpty()) {
							// update Label only if it is not already set!
							setDistanceLabel(getUnknownDurationText());
						}
						setLoading(false);
					}
				}
			});
		}
	}

	/**
	 * May return null when no location is known; needs an attached activity for its application
	 * context.
	 */
	@Nullable
	private Location findBestLocation() {
		return LocationProvider.getInstance(getActivity().getApplicationContext()).getCurrentLocation();
	}

	private void setDistanceLabel(String distance) {
		distanceLabel.setText(distance);
	}

	/**
	 * Three cases: no opening times clears the badge, non-stop service always shows the open
	 * badge, and readable opening times pick the open or closed badge from isOpen.
	 */
	private void setOpeningTimes() {
		TextView openingTimes = (TextView) getView().findViewById(R.id.details_opening_hours);
		ImageView badge = (ImageView) getView().findViewById(R.id.details_badge);

		if (!gasStation.hasOpeningTimes()) {
			// no opening times available
			openingTimes.setText(getString(R.string.details_no_opening_times));
			badge.setImageDrawable(null);
		} else if (gasStation.hasNonStopService()) {
			// non stop service
			openingTimes.setText(getString(R.string.details_non_stop_opening_times));
			badge.setImageResource(R.drawable.button_geoffnet);
		} else {
			// some readable opening time
			openingTimes.setText(gasStation.getReadableOpeningTimes());
			if (gasStation.isOpen()) {
				badge.setImageResource(R.drawable.button_geoffnet);
			} else {
				badge.setImageResource(R.drawable.button_geschlossen);
			}
		}
	}

	/**
	 * Clicks do nothing until the station has loaded; then an analytics event is sent before
	 * navigation starts.
	 */
	private void setupButtons() {
		View navi = getView().findViewById(R.id.details_navigation);
		navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gasStation != null) { //loading completed
					AnalyticsImpl.getInstance().didPressStartNavigation("GasStationDetailsInSwipe");
					Utils.navigateTo(getActivity(), gasStation);
				}
			}
		});
	}

	/**
	 * Does nothing unless this page has focus; for non-premium users it resumes the ad view and
	 * requests a fresh ad on every call.
	 */
	public void loadAdvertisement() {
		if (!focus) {
			return;
		}

		if (!((MainActivity) getActivity()).getFCApplication().isPremiumEnabled()) {
			if (locationAd != null) {
				locationAd.resume();
				locationAd.loadAd(AdUtils.getAdRequest());
			}
		}
	}

	/**
	 * Reapplies the profile's current fuel type to the statistics pages and refreshes the
	 * indicator; before setupPriceViewPager the adapter is null and nothing happens.
	 */
	private void reloadPricesWithCurrentFuel() {
		if (adapter != null) {
			adapter.setFuelType(getProfile().getFuelType());
			adapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
		}
	}

	/**
	 * Resets alreadyFetching after checking it, so only the resume right after an onFocus fetch is
	 * skipped. A cached station is drawn at once while the fetch is still running, and the fuel
	 * type is reapplied in case it changed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		updateSettingsBox(getProfile());

		loadAdvertisement();

		if (!alreadyFetching) {
			fetchData(gasStationId, false);
		}
		alreadyFetching = false;
		if (gasStation != null) {
			setData();
		}

		reloadPricesWithCurrentFuel();

		setupText();
	}

	/**
	 * settings may still be null; the fuel button label is updated either way from the given
	 * profile.
	 */
	private void updateSettingsBox(Profile currentProfile) {
		if (settings != null) {
			settings.updateSettings(currentProfile);
		}
		((Button) getView().findViewById(R.id.location_sprit_select_button))
				.setText(currentProfile.getFuelType());
	}

	/**
	 * Runs after the settings box closes: when the controller reports a change, the box shows the
	 * updated profile before it is applied to this fragment's profile; prices and views are then
	 * redrawn with the new fuel, and profiles are saved only when the manager is dirty.
	 */
	private void handleOnEdit() {
		if (settings.isUpdateNeeded()) {
			updateSettingsBox(settings.getUpdatedProfile());
			settings.update(getProfile());
		}

		reloadPricesWithCurrentFuel();
		setData();

		if (profileManager.isDirty()) {
			profileManager.save();
		}
	}

	/**
	 * An open settings box is closed and the back press consumed; otherwise handling falls through
	 * to the parent.
	 */
	@Override
	public boolean onBackPressed() {
		if (settings == null) {
			return super.onBackPressed();
		} else if (settings.isVisible()) {
			settings.hide();
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * The adapter uses the child fragment manager, so its pages belong to this fragment; the
	 * indicator starts on page 0.
	 */
	private void setupPriceViewPager() {
		ViewPager priceViewPager = (ViewPager) getView().findViewById(R.id.details_statistic_pager);
		adapter = new GasStationDetailsAdapter(getChildFragmentManager());
		priceViewPager.setAdapter(adapter);
		indicator = (CirclePageIndicator) getView().findViewById(R.id.details_statistic_indicator);
		indicator.setViewPager(priceViewPager, 0);
	}

	/**
	 * When settings finish, the inherited back state is reset before handleOnEdit applies the
	 * changes. The fuel button's tag holds a string resource id, which show receives to pick the
	 * setting; clicks are ignored until the station has loaded. The distance, sort and edit
	 * buttons are hidden on this page.
	 */
	protected void initSettings() {
		settings = new LocationSettingsController((MainActivity) getActivity(), getProfile(), this);
		settings.setParent((ViewGroup) getView().findViewById(R.id.parent));
		settings.setListener(new LocationSettingsController.OnSettingsFinishListener() {
			@Override
			public void onSettingsFinished() {
				resetBackState();
				handleOnEdit();
			}
		});

		updateSettingsBox(getProfile());

		View.OnClickListener settingsButtonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gasStation != null) {
					settings.show((Integer) v.getTag());
				}
			}
		};

		View chooseSpritView = getView().findViewById(R.id.location_sprit_select_button);
		chooseSpritView.setTag(R.string.location_sprit_selection);
		chooseSpritView.setOnClickListener(settingsButtonOnClickListener);

		getView().findViewById(R.id.location_distance_select_button).setVisibility(View.GONE);
		getView().findViewById(R.id.location_sort_button).setVisibility(View.GONE);
		getView().findViewById(R.id.location_edit_button).setVisibility(View.GONE);
	}
}
