/*
 * Shows the gas stations found for one saved profile as a list, with a settings box for fuel type,
 * range and sort order, a profile edit overlay that slides over the content, a top banner ad and
 * an optional sponsorship header. Subclasses supply the request, the adapter, the profile view and
 * the list title. A load goes from fetchData(boolean) through the subclass fetchData(callback,
 * force) to RetryListener, which fills the tip view and the adapter and sorts them by the
 * profile's sortBy. The focus flag gates ad loading, alreadyFetching lets onFocus keep the next
 * onResume from fetching again, and isAnimating keeps overlay show and hide animations from
 * overlapping.
 */
package de.meldalio.fuelcompanion.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.MapsInitializer;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.AbstractRestartActivity;
import de.meldalio.fuelcompanion.activities.AbstractRestartLocationActivity;
import de.meldalio.fuelcompanion.activities.GasStationDetailActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.OnRetryFetchListener;
import de.meldalio.fuelcompanion.activities.ProfileMapActivity;
import de.meldalio.fuelcompanion.adapter.LocationFragmentAdapter;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.controller.LocationSettingsController;
import de.meldalio.fuelcompanion.controller.OnInvisibleListener;
import de.meldalio.fuelcompanion.controller.SimpleAnimatorListener;
import de.meldalio.fuelcompanion.dialogs.OutdatedPricesDialog;
import de.meldalio.fuelcompanion.dialogs.RetryDialogDelegate;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.model.Forecast;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.GasStationComparators;
import de.meldalio.fuelcompanion.tools.MyLocationProfile;
import de.meldalio.fuelcompanion.tools.PermissionRequest;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.ResizeAdCallback;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.CombinedTipView;
import de.meldalio.fuelcompanion.views.ProfileTitleView;
import de.meldalio.fuelcompanion.views.RequestDelegate;
import de.meldalio.fuelcompanion.views.TankenSwipeRefreshLayout;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.fuelcompanion.views.profile.AbstractProfileView;
import de.meldalio.fuelcompanion.views.profile.OnFinishListener;
import de.meldalio.fuelcompanion.views.profile.OnPermissionRequestListener;
import de.meldalio.fuelcompanion.views.profile.ProfileEditView;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class AbstractLocationFragment extends AbstractProfileFragment implements OnFinishListener, OnPermissionRequestListener, ResizeAdCallback.IsFocusedProvider {

	/**
	 * Argument key for the profile index; onCreate falls back to -2 when the argument is absent,
	 * which isCurrentLocationScreen treats as the current-location screen.
	 */
	protected static final String BUNDLE_INDEX = "index";
	/**
	 * Bundle key holding the list's first visible position, written in onSaveInstanceState and
	 * read back in onActivityCreated.
	 */
	protected static final String BUNDLE_SCROLL_STATE = "scrollState";
	/**
	 * Tag placed on the edit overlay so handleOnEditClick can find an overlay already in the
	 * content group instead of adding a second one.
	 */
	private static final String TAG_PROFILE_VIEW = "profile edit view";

	private TextView listTitle;
	private FrameLayout listTitleView;
	/**
	 * Kept from onCreate because the profile view is only built later, on the first edit click,
	 * and needs it for its own onCreate.
	 */
	private Bundle savedInstanceState;
	private ProfileTitleView profileTitleView;
	private TextView notSupportedText;
	private FrameLayout sponsorshipContainer;
	private TankenSwipeRefreshLayout swipeRefreshLayout;
	protected ImageView icon;
	/**
	 * Saved first visible list position; resetScrollState applies it after the next result arrives
	 * and then sets it back to 0.
	 */
	private int listScrollState;
	private LocationFragmentAdapter adapter;
    private PublisherAdView locationAd;
	protected ProfileManager profileManager;
	private LocationSettingsController settings;
	protected TextView title;
    private ProfileEditView profileEditView;
	private ToggleButton sortButton;
	private ListView list;
	/**
	 * True while a slide animation of the edit overlay runs; show and hide both return early while
	 * it is set.
	 */
	private boolean isAnimating = false;	
	protected RequestDelegate requestDelegate;
	/**
	 * Set by onEditFinish and cleared after the next successful result, so only refreshes caused
	 * by an edit are tracked.
	 */
	private boolean updatedViewBecauseUserInteraction = false;
	private CombinedTipView tipView;
    private LinearLayout locationAdContainer;
    /**
     * Last value passed to onFocus; loadAdvertisement does nothing and isFocused returns false
     * while it is false.
     */
    private boolean focus;

	protected abstract AbstractProfileView<?> getProfileView(Context context, int index, ProfileManager profileManager, OnFinishListener onFinishListener, OnPermissionRequestListener onPermissionRequestListener);

	protected ProfileTitleView getProfileTitleView() {
		return profileTitleView;
	}

	protected boolean isCurrentLocationScreen() {
		return (index == -2);
	}

	/**
	 * When the profile has a fuel type that Utils reports as unsupported, no request is sent and
	 * only a running refresh spinner is stopped. A null fuel type takes the request path. The
	 * RetryListener keeps forceRefresh so a retry repeats the same kind of request.
	 */
	public void fetchData(boolean forceRefresh) {

		Profile profile = getProfile();
		if (profile.getFuelType() != null && !Utils.isFuelSupported(profile.getFuelType())) {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			fetchData(new RetryListener(forceRefresh), forceRefresh);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() == null) {
			return;
		}

		// A pull on the refresh layout always forces a refresh, unlike the resume, focus and edit
		// paths, which pass false.
		swipeRefreshLayout = (TankenSwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.d(AbstractLocationFragment.class.getName(), "onRefresh() from: " + AbstractLocationFragment.this.hashCode());
				fetchData(true);
			}

		});

		WebService webService = ((FCApplication) getActivity().getApplication()).getWebService();
		// The delegate gets the web service and the refresh layout, and restores saved request
		// state before any bundle check, so it also runs when the bundle is null.
		requestDelegate = new RequestDelegate(webService, swipeRefreshLayout);
		requestDelegate.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState == null) {	
			return;
		}
		// The position is only stored here; it is applied by resetScrollState once the list has
		// data.
		if (savedInstanceState.containsKey(BUNDLE_SCROLL_STATE)) {
			listScrollState = savedInstanceState.getInt(BUNDLE_SCROLL_STATE, 0);
		}
	}

	protected abstract void setTitle();

	@Override
	public boolean onBackPressed() {
		// settings is only created in onCreateView, so without a view the press goes straight to
		// the parent.
		if (settings == null) {
			return super.onBackPressed();
		}
		if (settings.isVisible()) {
			settings.hide();
			return true;
		}

        if (profileEditView!=null && profileEditView.getVisibility() == View.VISIBLE) {
            profileEditView.onBackPressed();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The Maps library is initialized before any map view in this fragment or its children
			// is used.
			MapsInitializer.initialize(activity);
		}

		this.savedInstanceState = savedInstanceState;
		index = getArguments().getInt(BUNDLE_INDEX, -2);
		profileManager = getFCApplication().getProfileManager();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built while the activity finishes; onActivityCreated checks getView for null
        // and onViewCreated checks finishing again, so both skip their setup.
        if (isActivityFinishing()) {
        	return null;
        }
		View view = inflater.inflate(R.layout.fragment_location_fc, container, false);
		ViewGroup contentGroup = (ViewGroup) view.findViewById(R.id.content);

		// The settings controller works on the current profile and sends its finish event to
		// onEditFinish, the same path as the edit overlay.
		settings = new LocationSettingsController((MainActivity) getActivity(), getProfile());
		settings.setParent(contentGroup);
		settings.setListener(new LocationSettingsController.OnSettingsFinishListener() {

			@Override
			public void onSettingsFinished() {
				onEditFinish();
			}
		});

		icon = (ImageView) view.findViewById(R.id.location_location_icon);
		title = (TextView) view.findViewById(R.id.location_location_title);

		list = (ListView) view.findViewById(R.id.location_list);

		sortButton = (ToggleButton) view.findViewById(R.id.location_sort_button);

		// Built here but only added to the list header in initListView.
		profileTitleView = new ProfileTitleView(getActivity(), R.layout.location_route_profile_title, R.id.location_location_title, R.id.location_location_icon);

		return view;
	}


	@Override
	public void onEditFinish() {
		updatedViewBecauseUserInteraction = true;
		fetchData(false);
		updateSettingsBox();
        if (profileEditView !=null && profileEditView.getVisibility() == View.VISIBLE) {
			hideAllProfileSettings();
		}

		setTitle();
		profileManager.save();
	}

	@Override
	public void onDismiss() {
		fetchData(false);
		updateSettingsBox();
        if (profileEditView!=null && profileEditView.getVisibility() == View.VISIBLE) {
			hideAllProfileSettings();
		}

		setTitle();

		profileManager.save();
    }


	@Override
	public void requestPermission(@NonNull PermissionRequest permissionRequest) {
		// Forwards the request to the hosting activity; nothing happens when the fragment is not
		// attached.
		if (getActivity() != null && getActivity() instanceof AbstractRestartActivity) {
			((AbstractRestartLocationActivity) getActivity()).requestRuntimePermission(permissionRequest);
		}
	}

    @Override
    public void onPause() {
        super.onPause();
		pauseAdvertisement();
    }

    /**
     * Pauses the top banner and both ads held by the adapter; called from onPause, onStop and
     * onFocus(false).
     */
    private void pauseAdvertisement() {
        Log.e("setAds", "pauseAdvertisement abstractLocationFragment: " + hashCode());
        if (locationAd != null) {
            locationAd.pause();
        }
        if (adapter!=null) {
            adapter.pauseAdvertisement();
            adapter.pauseSecondAdvertisement();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		updateSettingsBox();
		setTitle();

		if (!alreadyFetching) {
			fetchData(false);
		}
		alreadyFetching = false;
        loadAdvertisement();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// list is assigned in onCreateView, so this relies on the view having been created.
		outState.putInt(BUNDLE_SCROLL_STATE, list.getFirstVisiblePosition());

		requestDelegate.onSaveInstanceState(outState);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		if (isActivityFinishing()) {
			return;
		}

		adapter = createAdapter();

		initSettingsBox(view);
        initAdViews(view);

		if (SponsorshipHelper.instance.isSponsorshipEnabled()) {
			initSponsorshipView();
		}
		initListTitleView();
		initListView();
	}

    /**
     * The container is always inflated because initListView always adds it to the header; for
     * premium users no ad listener is attached and the banner is not made visible.
     */
    private void initAdViews(View view) {
        locationAdContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ad, null, false);
        locationAd = (PublisherAdView) locationAdContainer.findViewById(R.id.location_ad);

        // do not show ads if user is premium
        if (!((MainActivity) getActivity()).getFCApplication().isPremiumEnabled()) {
            ResizeAdCallback callback = new ResizeAdCallback(locationAdContainer, locationAd, "BANNER_ALIAS_LOCATION_TOP", this);

            locationAd.setAdListener(callback);
            locationAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while focused; premium users get nothing loaded. Adapter ads are loaded only while
     * locationAd exists, which onDestroyView ends by setting it to null.
     */
    private void loadAdvertisement() {
		if (!focus) {
			return;
        }

		Log.e("setAds", "loadAdvertisement abstractLocationFragment: " + hashCode());

        // do not show ads if user is premium
        if (!((MainActivity) getActivity()).getFCApplication().isPremiumEnabled()) {
            if (locationAd != null) {
                locationAd.resume();
                locationAd.loadAd(AdUtils.getAdRequest());
                if (adapter!=null) {
                    adapter.loadAdvertisement();
                    adapter.loadSecondAdvertisement();
                }
            }
        }
	}

	/**
	 * Builds and fills the sponsorship header; its click listener is attached in initListView, and
	 * this runs only when sponsorship is enabled, the same condition initListView checks.
	 */
	private void initSponsorshipView() {
		sponsorshipContainer = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sponsorship_ad, null, false);
		ImageView backgroundView = (ImageView) sponsorshipContainer.findViewById(R.id.sponsorship_list_background);
		TextView text1View = (TextView) sponsorshipContainer.findViewById(R.id.sponsorship_list_text_1);
		TextView text2View = (TextView) sponsorshipContainer.findViewById(R.id.sponsorship_list_text_2);

		SponsorshipHelper.instance.applyListImage(getContext(), backgroundView);
		text1View.setText(SponsorshipHelper.instance.getListText1());
		text2View.setText(SponsorshipHelper.instance.getListText2());
	}

	private void initListTitleView() {
		listTitleView = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_title_view, null, false);

		listTitle = (TextView) listTitleView.findViewById(R.id.location_list_title);
	}

	@Override
	public void onFocus(boolean focused) {
		focus = focused;

        if (focused) {
			loadAdvertisement();
			fetchData(false);
			alreadyFetching = true;

			if (SponsorshipHelper.instance.isSponsorshipEnabled()) {
				AnalyticsImpl.getInstance().didShowSponsorshipListImage(SponsorshipHelper.instance.getCampaignName());
			}
		} else {
			pauseAdvertisement();
		}
	}

    @Override
    public boolean isFocused() {
        // Focus alone is not enough: the fragment must also be added and not detached. Ad
        // resizing, the retry dialog and the outdated-prices dialog all ask this.
        return isAdded() && !isDetached() && focus;
    }

    @Override
    public void registerTopBarButtons(TopBarView topBarView) {
        updateTopBar();
    }

	/**
	 * Lets subclasses hide the range button; does nothing when no view exists.
	 */
	protected void hideRangeSelectButton() {
		View view = getView();
		if (view == null) {
			return;
		}

		view.findViewById(R.id.location_distance_select_button).setVisibility(View.GONE);
	}

	/**
	 * With no settings controller the listener is called at once, so callers can rely on it being
	 * invoked.
	 */
	protected void hideSettings(final OnInvisibleListener onInvisibleListener) {
		if (settings != null) {
			settings.hide(onInvisibleListener);
		} else {
			onInvisibleListener.onInvisible();
		}
	}

	/**
	 * Each settings button carries a string resource id in its tag, which the click handler passes
	 * to settings.show to pick the panel. The sort toggle writes sortBy 1 when checked and 0
	 * otherwise, saves the profile and resorts the adapter in place without refetching.
	 */
	protected void initSettingsBox(View view) {
		View spritSelectButton = view.findViewById(R.id.location_sprit_select_button);
		spritSelectButton.setTag(R.string.location_sprit_selection);
		View distanceSelectButton = view.findViewById(R.id.location_distance_select_button);
		distanceSelectButton.setTag(R.string.location_range_selection);

		View.OnClickListener settingsClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetBackState();

				switch (v.getId()) {
					case R.id.location_sprit_select_button:
					case R.id.location_distance_select_button:
						settings.show((Integer) v.getTag());
						break;
					default:
						DebugingUtils.switchFallthrough(this);
				}
			}

		};

		spritSelectButton.setOnClickListener(settingsClickListener);
		distanceSelectButton.setOnClickListener(settingsClickListener);

		sortButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				resetBackState();

				if (isChecked) {
					// 1 selects the distance comparator in getListComparator; 0 selects price.
					getProfile().setSortBy(1);
				}
				else  {
					getProfile().setSortBy(0);
				}
				AnalyticsImpl.getInstance().didToggleSort(isChecked ? "ByDistance" : "ByPrice");
				profileManager.save();

				adapter.sort(getListComparator());
			}
		});

		view.findViewById(R.id.location_edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The parent's loading state is cleared before the overlay opens.
                AbstractLocationFragment.super.setLoading(false);
                handleOnEditClick();
			}
		});
	}

	/**
	 * Nothing happens without a profile; the controller is updated even when no view exists. The
	 * range label drops the fraction, so 12.7 shows as "12 km". setChecked calls the toggle's
	 * listener when the state changes, which then saves the profile and resorts the adapter.
	 */
	protected void updateSettingsBox() {
		Profile profile = getProfile();
		if (profile == null) {
			return;
		}

		if (settings != null) {
			settings.update(profile);
			settings.updateSettings(profile);
		}

		View view = getView();
		if (view == null) {
			return;
		}

		((TextView) view.findViewById(R.id.location_sprit_select_button)).setText(profile.getFuelType());
		((TextView) view.findViewById(R.id.location_distance_select_button)).setText(String.format(Locale.getDefault(), "%d%s", (int)profile.getRange(), " km"));
		sortButton.setChecked(profile.getSortBy() == 1);
	}

	/**
	 * 1 sorts by distance; 0 and every other value sort by price.
	 */
	private Comparator<GasStation> getListComparator() {
		int sortBy = getProfile().getSortBy();

		switch (sortBy) {
			case 1:
				return GasStationComparators.DISTANCE_COMPARATOR;
			case 0:
				return GasStationComparators.PRICE_COMPARATOR;
			default:
				return GasStationComparators.PRICE_COMPARATOR;
		}
	}

	/**
	 * Logs the click, then reuses the cached overlay, one found by tag in the content group, or
	 * builds a new one, and finally reloads it and slides it in if it is not already visible.
	 */
	private void handleOnEditClick() {

		View view = getView();
		if (view == null) {
			return;
		}

		FCApplication application = getFCApplication();

		AnalyticsUtils.send(
				application,
				AnalyticsUtils.ScreenName.GASSTATION_OVERVIEW,
				AnalyticsUtils.EventCategory.CLICKS,
				AnalyticsUtils.EventAction.GASSTATION_OVERVIEW,
				"Einstellungen"
		);

		AnalyticsImpl.getInstance().didOpenGasStationSettings();

		ViewGroup contentView = (ViewGroup) view.findViewById(R.id.content);

		if (profileEditView == null) {
			// Finds an overlay added earlier by this method under the same tag.
			profileEditView =  (ProfileEditView) contentView.findViewWithTag(TAG_PROFILE_VIEW);
		}

		if (profileEditView == null) {
			AbstractProfileView<?> profileView = getProfileView(getActivity(), index, profileManager, this, this);
			profileView.onCreate(savedInstanceState, false, false);

			final Profile profile = getProfile();
			// For the my-location profile no delete handler is passed; for any other profile the
			// handler re-enables paging, hides the fade overlay, removes and saves the profile and
			// tells the main activity.
			View.OnClickListener deleteClickListener = profileManager.getMyLocationProfile().equals(profile) ? null : new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity) getActivity()).getViewPager().setPagingEnabled(true);
					((MainActivity) getActivity()).getTopBar().setFadeOverlayVisible(false);
					ProfileManager profileManager = getFCApplication().getProfileManager();
					profileManager.removeProfile(profile);
					profileManager.save();

					if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
						((MainActivity) getActivity()).profileDeletedAtHomeScreen();
					}
				}
			};

			View.OnClickListener onAddNewProfileClickListener = getOnAddNewProfileClickListener();

			profileEditView = new ProfileEditView(getActivity(), profileManager, profileView, onAddNewProfileClickListener, deleteClickListener, true, -234);
			// Starts hidden so showAllProfileSettings makes it visible and animates it in.
			profileEditView.setVisibility(View.GONE);
			profileEditView.setTag(TAG_PROFILE_VIEW);
			contentView.addView(profileEditView);

			// set layout params
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profileEditView.getLayoutParams();
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.rightMargin = params.leftMargin = getResources().getDimensionPixelSize(R.dimen.profile_edit_view_margin_left_and_right);
			profileEditView.setLayoutParams(params);
		}

		profileEditView.load(true);

		// A visible overlay is only reloaded, not animated again.
		if (profileEditView.getVisibility() != View.VISIBLE) {
			showAllProfileSettings();
		}
	}

	private void hideAllProfileSettings() {
		hideAllProfileSettings(null);
	}

	/**
	 * If an animation is running nothing is hidden and the listener is called at once. Otherwise a
	 * visible overlay slides down by the screen height over 300 ms; at the end it is made GONE,
	 * paging is enabled, it is detached from its parent and the listener runs. With no visible
	 * overlay the listener is called at once.
	 */
	protected void hideAllProfileSettings(final OnInvisibleListener listener) {
		if (isAnimating){
			if (listener != null) {
				listener.onInvisible();
			}
			return;
		}
		if ((profileEditView != null) && (profileEditView.getVisibility() == View.VISIBLE)) {

			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ObjectAnimator animator = ObjectAnimator.ofFloat(profileEditView, "translationY", 0, metrics.heightPixels);
			animator.setDuration(300);
			animator.setInterpolator(new AccelerateInterpolator(1.5f));

			animator.addListener(new SimpleAnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					if (getActivity() == null) {
						return;
					}
					isAnimating = false;
					profileEditView.setVisibility(View.GONE);
					((MainActivity) getActivity()).getViewPager().setPagingEnabled(true);
					((ViewGroup) profileEditView.getParent()).removeView(profileEditView);
					if (listener != null) {
						listener.onInvisible();
					}
				}
			});

			isAnimating = true;			
			animator.start();
			
			((MainActivity) getActivity()).getTopBar().setFadeOverlayVisible(false);
		} else if (listener != null) {
			listener.onInvisible();
		}
	}

	/**
	 * Stacks the banner, profile title, tips, optional sponsorship, list title and an
	 * unsupported-fuel notice into one header, then puts the header at the top of the list.
	 */
	private void initListView() {

		Profile profile = getProfile();

		// With automatic notify off, the clear, addAll and sort in onWebServiceResult trigger one
		// redraw through the final notifyDataSetChanged instead of one per step.
		adapter.setNotifyOnChange(false);

		LinearLayout header = new LinearLayout(getActivity());
		header.setOrientation(LinearLayout.VERTICAL);

		tipView = new CombinedTipView(getActivity());
		tipView.setOnTipClickListener(new OnGasStationTipClickListener());
		tipView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		profileTitleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		locationAdContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));



		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.addView(locationAdContainer);
		header.addView(profileTitleView);
		header.addView(tipView);

		if (SponsorshipHelper.instance.isSponsorshipEnabled()) {
			sponsorshipContainer.setOnClickListener(new OnSponsorshipClickListener());

			header.addView(sponsorshipContainer);
		}

		listTitle.setText(getListTitle());
		header.addView(listTitleView);

		// This notice is hidden again once any result arrives in onWebServiceResult.
		if (profile.getFuelType() != null && !Utils.isFuelSupported(profile.getFuelType())) {
			notSupportedText = new TextView(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(Utils.dpToPx(getActivity(), 16), 0, Utils.dpToPx(getActivity(), 16), 0);
			notSupportedText.setLayoutParams(params);
			notSupportedText.setPadding(Utils.dpToPx(getActivity(), 16),
					Utils.dpToPx(getActivity(), 16),
					Utils.dpToPx(getActivity(), 16),
					Utils.dpToPx(getActivity(), 16));
			notSupportedText.setText(String.format(getString(R.string.fuel_not_supported), profile.getFuelType()));
			notSupportedText.setBackgroundResource(R.drawable.unsupported_fuel_bubble);
			notSupportedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
			header.addView(notSupportedText);
		}

		// Init list view
		list.setDivider(null);
		list.setDividerHeight(0);
		// The header is not selectable and takes list position 0, which is why item clicks
		// subtract one.
		list.addHeaderView(header, null, false);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnGasStationItemClickListener());
	}

	/**
	 * A saved position of 0 is treated as nothing to restore; a restored position is applied once
	 * and then cleared.
	 */
	private void resetScrollState() {
		if (listScrollState != 0) {
			list.setSelectionFromTop(listScrollState, 0);
			listScrollState = 0;
		}
	}

	@Override
	public void onDestroyView() {
		if (list != null) {
			list.setOnScrollListener(null);
		}
		if (locationAd != null) {
			locationAd.destroy();
			locationAd = null;
		}
		super.onDestroyView();
	}

	protected abstract LocationFragmentAdapter createAdapter();

    /**
     * Re-adds an overlay detached by the hide path, makes it visible and slides it up from the
     * screen height to 0 over 300 ms. Paging is turned off as it starts and the fade overlay is
     * turned on when it ends.
     */
    private void showAllProfileSettings() {

		if (isAnimating) return;

		if (profileEditView.getParent() == null) {		
			View view = getView();
			if (view != null) {
				((ViewGroup) view.findViewById(R.id.content)).addView(profileEditView);
			}
		}

		profileEditView.setVisibility(View.VISIBLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ObjectAnimator animator = ObjectAnimator.ofFloat(profileEditView, "translationY", metrics.heightPixels, 0);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator(0.5f));

		animator.addListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
				if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
					((MainActivity) getActivity()).getTopBar().setFadeOverlayVisible(true);
				}
			}
			
		});
		
		((MainActivity) getActivity()).getViewPager().setPagingEnabled(false);
		isAnimating = true;
		animator.start();
	}

	/**
	 * The settings panel is hidden first and the detail screen starts only once it is invisible,
	 * with the fuel type, price age, index and click origin passed along.
	 */
	private void startGasStationDetailActivity(final GasStation station, final String origin) {
		settings.hide(new OnInvisibleListener() {

			@Override
			public void onInvisible() {
				Intent intent = GasStationDetailActivity.createIntent(getActivity(), getProfile().getFuelType(), station, getProfile().getPriceAge(), index, origin);

				startActivityForResult(intent, 0);
			}
		});
	}

	protected abstract View.OnClickListener getOnAddNewProfileClickListener();
	/**
	 * Subclasses send their request and report back through the given callback.
	 */
	protected abstract void fetchData(DataRequestCallback<Search> callback, boolean forceRefresh);
	protected abstract int getListTitle();

	@Override
	public void onStop() {
		super.onStop();

		pauseAdvertisement();
	}

    /**
     * Adds a map button only when the application says the map should show. It passes the index,
     * the current adapter stations, the title text and icon, and a flag when the profile is the
     * my-location profile.
     */
    private void updateTopBar() {
		final MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
            return;
		}

		final FCApplication application = activity.getFCApplication();
        if ((application != null) && application.shouldShowMap()) {
			activity.getTopBar().setRightButton(R.drawable.ic_map, new View.OnClickListener() {

                @Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ProfileMapActivity.class);
					if (getProfile() instanceof MyLocationProfile){
						intent.putExtra("my current location profile", true);
					}
                    intent.putExtra("index of location index", index);
                    // The cast relies on adapter.getAll returning an ArrayList.
                    intent.putExtra("Stations", new GasStation.Stations((ArrayList<GasStation>) adapter.getAll()));
					intent.putExtra("title text", profileTitleView.getTitle());
					intent.putExtra("title icon", profileTitleView.getIconResource());

                    if (!activity.isFinishing()) {
                        // Analytics.
                        AnalyticsUtils.send(
                                application,
                                AnalyticsUtils.ScreenName.GASSTATION_OVERVIEW,
                                AnalyticsUtils.EventCategory.CLICKS,
                                AnalyticsUtils.EventAction.GASSTATION_OVERVIEW,
                                "Karte"
                        );
                        AnalyticsImpl.getInstance().didToggleMapOrList("FromListToMap");

                        activity.startActivityForResult(intent, 0);
                    }
                }
            });
        }
    }

	/**
	 * True when at least half the stations have an outdated primary fuel price, stopping once that
	 * is reached. With 5 stations the threshold is 2.5, so 3 outdated ones are needed; with 4, two
	 * are enough. An empty list gives 0 >= 0, so the only caller checks that the list is not
	 * empty.
	 */
	private boolean checkIfPricesAreOutdated(List<GasStation> gasStations) {
		double count = gasStations.size();

		double i = 0;
		for (GasStation station : gasStations) {
			if (Utils.isPriceOutdated(station.getPrimaryFuel())) {
				i++;
			}
			if (i >= count/2d) {
				break;
			}
		}
		return i >= count/2d;
	}

	private boolean shouldShowOutdatedPriceDialog(List<GasStation> gasStations) {
		// The dialog also needs the fragment to be focused, so a fragment that is loading in the
		// background does not show it.
		return checkIfPricesAreOutdated(gasStations) && isFocused();
	}

	private String getChapterTag() {
		return "Tankstellenuebesicht::";
	}

	private class OnGasStationTipClickListener implements CombinedTipView.OnTipClickListener {

		@Override
		public void onTipClick(GasStation tip, String source) {
			// The source from the tip view becomes the origin passed to the detail screen.
			startGasStationDetailActivity(tip, source);
		}
	}

	private class OnGasStationItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position counts the header row as 0, so one is subtracted to get the adapter index.
			GasStation item = adapter.getItem(position - 1);
			startGasStationDetailActivity(item, "List");
		}
	}

	private class OnSponsorshipClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			AnalyticsImpl.getInstance().didClickSponsorshipListImage(SponsorshipHelper.instance.getCampaignName());
			SponsorshipHelper.instance.launchTrackingUrl(getActivity());
		}
	}

	/**
	 * Serves both as the callback for one request and as the click handler of the retry dialog; it
	 * keeps forceRefresh so a retry repeats the same kind of fetch.
	 */
	private class RetryListener implements RetryDialogDelegate.FocusedOnClickListener, DataRequestCallback<Search> {

		private boolean forceRefresh;

		RetryListener(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
		}

		@Override
		public void onClick(View v) {
			fetchData(forceRefresh);
		}

		@Override
		public void onWebServiceFailed(String id, Throwable error) {
			alreadyFetching = false;
			requestDelegate.removeRequestId(id);

			if (!isAdded() || isDetached()) {
				return;
			}

			if (getActivity() instanceof OnRetryFetchListener) {
				((OnRetryFetchListener) getActivity()).onShowRetryFetchingDialog(new RetryListener(forceRefresh));
			}
		}


		@Override
		public void onWebServiceResult(String id, Search search) {
			alreadyFetching = false;
			requestDelegate.removeRequestId(id);

			if (!isAdded() || isDetached()) {
				return;
			}

			ArrayList<GasStation> gasStations = search.getValidGasStations();
			Forecast forecast = search.getForecast();

			GasStation cheapest = null;
			GasStation nearest = null;
			// With no stations both tips stay null and are passed on as null.
			if (gasStations.size() > 0) {
				cheapest = GasStationComparators.getCheapest(gasStations);
				nearest = GasStationComparators.getNearest(gasStations);
			}

			// The application-wide flag limits the dialog to once while that flag stays set.
			if (gasStations.size() > 0 && !FCApplication.instance.isShowedOutdatePriceDialog() && shouldShowOutdatedPriceDialog(gasStations)) {
				OutdatedPricesDialog outdatedPricesDialog = new OutdatedPricesDialog(getActivity());
				outdatedPricesDialog.show();
				FCApplication.instance.setShowedOutdatePriceDialog(true);
			}

			tipView.setTips(cheapest, nearest, forecast);

			if (notSupportedText != null) {
				notSupportedText.setVisibility(View.GONE);
			}

			adapter.clear();
			adapter.addAll(gasStations);
			adapter.sort(getListComparator());
			adapter.setTips(cheapest, nearest);
			adapter.notifyDataSetChanged();

			resetScrollState();

			// An empty result shows the empty message instead of only clearing the loading state.
			if (gasStations.size() > 0) {
				setLoading(false);
			} else {
				setEmptyMessage();
			}

			if (getActivity() != null && !isActivityFinishing()) {
				// Only a refresh that followed an edit is tracked, and the flag is cleared so the
				// next plain refresh is not.
				if (updatedViewBecauseUserInteraction) {
					TrackingUtils.trackListGasStationRefreshed(getActivity());
					updatedViewBecauseUserInteraction = false;
				}
			}
		}

		@Override
        public boolean isContainerFocused() {
            return isFocused();
        }
	}
}
