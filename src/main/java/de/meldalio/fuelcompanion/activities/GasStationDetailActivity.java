/*
 * Shows the details of one gas station. It reads the station, fuel type, price age, profile index
 * and origin from the launching intent, fills the name, price, address, services, opening times,
 * driving duration and map marker, then asks the web service for a fresh copy. Each result handled
 * by GasStationRequestCallback replaces the held station, feeds the price pager adapter and the
 * statistics views, redraws the screen and updates a matching favorite profile. Swipe-to-refresh
 * forces both the station request and the duration calculation and hands their request ids to the
 * RequestDelegate, which was built around the swipe layout. When the profile index is accepted and
 * the price age is -1, an alert button opens a sliding profile editor. Finishing an edit saves the
 * profile and refetches if its price age or fuel type changed.
 */
package de.meldalio.fuelcompanion.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Preconditions;
import com.viewpagerindicator.CirclePageIndicator;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.adapter.GasStationDetailsAdapter;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.controller.SimpleAnimatorListener;
import de.meldalio.fuelcompanion.dialogs.RetryDialogDelegate;
import de.meldalio.fuelcompanion.helpers.RouteCalculationHelper;
import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Prediction;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.request.GasStationRequest;
import de.meldalio.fuelcompanion.routing.DurationCalculationListener;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.ImageCacheUtils;
import de.meldalio.fuelcompanion.tools.InterstitialAd;
import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.MyLocationProfile;
import de.meldalio.fuelcompanion.tools.PermissionRequest;
import de.meldalio.fuelcompanion.tools.PredictionUtils;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.ResizeAdCallback;
import de.meldalio.fuelcompanion.tools.TimeUtils;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.DigitView;
import de.meldalio.fuelcompanion.views.FCMapView;
import de.meldalio.fuelcompanion.views.RequestDelegate;
import de.meldalio.fuelcompanion.views.ServiceView;
import de.meldalio.fuelcompanion.views.TankenSwipeRefreshLayout;
import de.meldalio.fuelcompanion.views.profile.AbstractProfileView;
import de.meldalio.fuelcompanion.views.profile.LocationProfileView;
import de.meldalio.fuelcompanion.views.profile.MyLocationProfileView;
import de.meldalio.fuelcompanion.views.profile.OnFinishListener;
import de.meldalio.fuelcompanion.views.profile.OnPermissionRequestListener;
import de.meldalio.fuelcompanion.views.profile.ProfileEditView;
import de.meldalio.fuelcompanion.views.profile.RouteProfileView;
import de.meldalio.tanken.R;

import java.util.UUID;

/**
 * The activity is its own refresh listener, retry target, profile-edit finish listener, map-ready
 * callback and permission relay, so the profile views and the map view call back into it directly.
 */
public class GasStationDetailActivity extends AbstractRestartLocationActivity
        implements SwipeRefreshLayout.OnRefreshListener, OnRetryFetchListener, Loading, OnFinishListener,
        OnMapReadyCallback, OnPermissionRequestListener {

    /**
     * Brand marker size in dp; setMarker converts both values with Utils.getDp and scales the
     * cached brand bitmap to that 40 by 20 size.
     */
    private static final int BRAND_ICON_HEIGHT = 20;
    private static final int BRAND_ICON_WIDTH = 40;
    /**
     * Intent extra keys written by createIntent and read back in onCreate.
     */
    public static final String EXTRA_GAS_STATION = "extraGasStation";
    public static final String EXTRA_FUEL_TYPE = "extraFuelType";
    public static final String EXTRA_PRICE_AGE = "extraPriceAge";
    public static final String EXTRA_PROFILE_INDEX = "extraProfileIndex";
    /**
     * Written only when the caller passes a non-empty origin, so onCreate reads null otherwise and
     * skips the analytics call.
     */
    public static final String ORIGIN = "origin";

    /**
     * Shared interstitial taken in onCreate; onStart shows it only when it reports wasBackground.
     */
    private InterstitialAd ad;
    private FCApplication fcApplication;
    private FCMapView mapView;
    private CirclePageIndicator indicator;
    private GasStationDetailsAdapter adapter;
    private TankenSwipeRefreshLayout swipeRefreshLayout;
    private WebService webService;
    private RequestDelegate requestDelegate;

    private RetryDialogDelegate retryDialogDelegate;

    private GasStation gasStation;
    private String fuelType;
    private Button btnFavorite;
    private String origin;

    /**
     * Maximum price age sent with every station request; -1 when the extra is absent. Only -1
     * makes updateAlertButtonContainer show the alert button.
     */
    private int priceAge;
    private ProfileManager profileManager;
    private LinearLayout alertButtonContainer;
    /**
     * Kept so the profile view built lazily on the first alert-button click can be restored from
     * the same bundle.
     */
    private Bundle savedInstanceState;

    private PublisherAdView publisherAdView;

    /**
     * View tags set on the editor and its wrapper; findViewWithTag compares tags with equals, so
     * an editor already in the container is found by these boxed values.
     */
    private static final int TAG_PROFILE_VIEW = 29048;
    private static final int TAG_PROFILE_VIEW_WRAPPER = 1203;

    private ProfileEditView profileEditView;
    /**
     * Index into the ProfileManager; -2 when the extra is absent. isValidProfileIndex accepts -2
     * as well as any index of zero or more.
     */
    private int profileIndex;
    private RelativeLayout profileEditViewWrapper;
    /**
     * Set while a slide animation runs and cleared in its onAnimationEnd, so
     * showAllProfileSettings and hideAllProfileSettings ignore calls until the current slide
     * finishes.
     */
    private boolean isAnimating;

    /**
     * Uses price age -1, which shows the alert button, profile index -2, which isValidProfileIndex
     * accepts, and no origin.
     */
    public static Intent createIntent(@NonNull final Context context,
                                      String fuelType,
                                      GasStation gasStation) {
        return createIntent(context, fuelType, gasStation, -1, -2, "");
    }

    /**
     * Keeps profile index -2 and no origin; only the price age is caller supplied.
     */
    public static Intent createIntent(@NonNull final Context context,
                                      @NonNull String fuelType,
                                      @NonNull GasStation gasStation,
                                      int priceAge) {
        return createIntent(context, fuelType, gasStation, priceAge, -2, "");
    }

    /**
     * The station goes in as a Serializable extra, which onCreate reads with getSerializableExtra.
     * An empty origin adds no extra, so the receiver sees null.
     */
    public static Intent createIntent(@NonNull final Context context,
                                      @NonNull String fuelType,
                                      @NonNull GasStation gasStation,
                                      int priceAge,
                                      int profileIndex,
                                      @NonNull String origin) {
        final Intent i = new Intent(context, GasStationDetailActivity.class);
        i.putExtra(EXTRA_FUEL_TYPE, fuelType);
        i.putExtra(EXTRA_GAS_STATION, gasStation);
        i.putExtra(EXTRA_PRICE_AGE, priceAge);
        i.putExtra(EXTRA_PROFILE_INDEX, profileIndex);

        if (!origin.isEmpty()) {
            i.putExtra(ORIGIN, origin);
        }

        return i;
    }

    /**
     * A swipe refetches the current station with isRefresh true. Only that path registers request
     * ids with the RequestDelegate.
     */
    @Override
    public void onRefresh() {
        fetchData(gasStation.getIdent(), true);
    }

    /**
     * Called from GasStationRequestCallback on failure; the listener it passes retries the same
     * fetch.
     */
    @Override
    public void onShowRetryFetchingDialog(RetryDialogDelegate.FocusedOnClickListener focusedOnClickListener) {
        retryDialogDelegate.onShowRetryFetchingDialog(this, focusedOnClickListener);
    }

    public void onBackClicked() {
        finish();
    }

    /**
     * mapView is null when setupMapView removed the map, so each map lifecycle call is guarded.
     */
    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    /**
     * The map and the banner ad are paused before the superclass pause runs.
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPauseView();
        }

        stopAdvertisement();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResumeView();
        }
        resumeAdvertisement();
    }

    /**
     * Tracking runs before the superclass start. The interstitial is shown only when it reports
     * that the app came back from the background.
     */
    @Override
    public void onStart() {
        TrackingUtils.trackGasStationDetailsAppeared(this);
        super.onStart();

        if (this.ad.wasBackground()) {
            this.ad.show(this);
        }
    }

    /**
     * Setup order matters. webService must exist before setUpSwipeToRefresh builds the
     * RequestDelegate. The pager adapter and indicator must exist before any request result
     * arrives. setData and fetchData both need gasStation, which is read from the intent just
     * above them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fcApplication = getFCApplication();
        webService = fcApplication.getWebService();

        // Maps are initialized before the layout containing the map view is inflated.
        MapsInitializer.initialize(this);
        setContentView(R.layout.act_gas_station_detail);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_nowhere);

        this.savedInstanceState = savedInstanceState;
        final Intent intent = getIntent();

        try {
            // The non-short-circuit or passes when at least one of the three extras is present; if
            // none is, finish() is requested.
            Preconditions.checkArgument(intent.hasExtra(EXTRA_GAS_STATION) | intent.hasExtra(EXTRA_FUEL_TYPE) | intent.hasExtra(EXTRA_PROFILE_INDEX));
        } catch (IllegalArgumentException e) {
            finish();
        }

        // A missing price age becomes -1, the value that shows the alert button.
        this.priceAge = intent.getIntExtra(EXTRA_PRICE_AGE, -1);
        this.gasStation = (GasStation) intent.getSerializableExtra(EXTRA_GAS_STATION);
        this.fuelType = intent.getStringExtra(EXTRA_FUEL_TYPE);

        // Null when the caller gave an empty origin; the analytics call below checks for that.
        this.origin = intent.getStringExtra(ORIGIN);

        retryDialogDelegate = new RetryDialogDelegate();

        alertButtonContainer = (LinearLayout) findViewById(R.id.alert_container);
        profileManager = getFCApplication().getProfileManager();

        setUpSwipeToRefresh(savedInstanceState);

        setupPriceViewPager();
        setupMapView(savedInstanceState);
        addAdvertisement();
        setUpFavoriteButton();
        setData();
        // The first fetch is not forced, so its request id is not registered with the
        // RequestDelegate.
        fetchData(gasStation.getIdent(), false);

        setupButtons();

        this.ad = InterstitialAd.getInstance();

        AppStatus.get(this);

        if (origin != null) {
            AnalyticsImpl.getInstance().didEnterGasStationDetails(origin);
        }

        // A missing index becomes -2, which isValidProfileIndex accepts.
        this.profileIndex = intent.getIntExtra(EXTRA_PROFILE_INDEX, -2);

        if (isValidProfileIndex()) {
            updateAlertButtonContainer(this.priceAge);
        }
    }

    /**
     * Looks up the profile at the held index; onEditFinish, onDismiss and getProfileView all read
     * through it.
     */
    private Profile getProfile() {
        return this.profileManager.getProfile(this.profileIndex);
    }

    /**
     * Hides the editor only if it is showing, saves the profiles, and then updates the alert
     * button from the saved profile's price age. profileChanged copies the new price age and fuel
     * type into the fields, so the refetch below uses them.
     */
    @Override
    public void onEditFinish() {
        if (profileEditViewWrapper != null && profileEditViewWrapper.getVisibility() == View.VISIBLE) {
            hideAllProfileSettings();
        }

        profileManager.save();
        updateAlertButtonContainer(getProfile().getPriceAge());

        if (profileChanged()) {
            fetchData(gasStation.getIdent(), false);
        }
    }

    /**
     * Unlike onEditFinish, this neither saves nor refetches; it only hides the editor and updates
     * the alert button.
     */
    @Override
    public void onDismiss() {
        if (profileEditViewWrapper != null && profileEditViewWrapper.getVisibility() == View.VISIBLE) {
            hideAllProfileSettings();
        }

        updateAlertButtonContainer(getProfile().getPriceAge());
    }

    @Override
    public void requestPermission(@NonNull PermissionRequest permissionRequest) {
        requestRuntimePermission(permissionRequest);
    }

    /**
     * Compares the profile with the held price age and fuel type and overwrites each field that
     * differs. For example, held price age -1 and profile price age 30 set priceAge to 30 and
     * return true. Because of this side effect, calling it twice in a row returns false the second
     * time.
     */
    private boolean profileChanged() {
        final Profile profile = getProfile();
        boolean changed = false;

        if (profile.getPriceAge() != priceAge) {
            this.priceAge = profile.getPriceAge();
            changed = true;
        }

        if (!profile.getFuelType().equals(fuelType)) {
            this.fuelType = profile.getFuelType();
            changed = true;
        }

        return changed;
    }

    /**
     * Only -1 shows the container; any other value, 0 included, fades it out.
     */
    private void updateAlertButtonContainer(int maxAge) {
        if (maxAge == -1) {
            showAlertButtonContainer();
        } else {
            hideAlertButtonContainer();
        }
    }

    /**
     * The RequestDelegate gets the web service and the swipe layout and restores its request ids
     * from the bundle, which is null on a fresh start.
     */
    private void setUpSwipeToRefresh(Bundle savedInstanceState) {
        this.swipeRefreshLayout = (TankenSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        requestDelegate = new RequestDelegate(webService, swipeRefreshLayout);
        requestDelegate.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Toggles the favorite for this station. The profiles are reloaded before the check. Premium
     * users skip the creation check, and the caption is refreshed after every click, including one
     * where creation was refused.
     */
    private void setUpFavoriteButton() {
        this.btnFavorite = (Button) findViewById(R.id.btn_add_favorite);
        setFavoriteButtonCaption();

        this.btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProfileManager profileManager = getProfileManager();
                profileManager.load();

                if (!profileManager.favoriteProfileExistsFor(gasStation)) {
                    if (fcApplication.isPremiumEnabled()) {
                        addFavorite(profileManager);
                    } else {
                        boolean canCreate = Utils.checkProfileCreationAllowed(v.getContext(), profileManager, null);
                        if (canCreate) {
                            addFavorite(profileManager);
                        }
                    }
                } else {
                    profileManager.deleteFavoriteProfileFor(gasStation);
                }

                setFavoriteButtonCaption();
            }
        });
    }

    /**
     * The favorite uses the fuel type currently held, which profileChanged may have replaced.
     */
    private void addFavorite(ProfileManager profileManager) {
        profileManager.createNewFavoriteProfile(fuelType, gasStation);
        Toast.makeText(GasStationDetailActivity.this, getString(R.string.details_favorites_add_successful), Toast.LENGTH_SHORT).show();
    }

    /**
     * The caption follows whether the ProfileManager holds a favorite for this station.
     */
    private void setFavoriteButtonCaption() {
        final ProfileManager profileManager = getProfileManager();

        if (profileManager.favoriteProfileExistsFor(gasStation)) {
            this.btnFavorite.setText(R.string.details_favorites_remove);
        } else {
            this.btnFavorite.setText(R.string.details_favorites_add);
        }
    }

    private Preferences getPreferences() {
        return Preferences.getInstance(getApplicationContext());
    }

    /**
     * Map and ad are torn down before the superclass destroy.
     */
    @Override
    protected void onDestroy() {
        if (this.mapView != null) {
            this.mapView.onDestroyView();
        }
        if (this.publisherAdView != null) {
            this.publisherAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * For premium users the method returns early and publisherAdView stays null, so the resume,
     * stop and destroy helpers do nothing.
     */
    private void addAdvertisement() {
        if (((FCApplication) getApplication()).isPremiumEnabled()) {
            return;
        }

        this.publisherAdView = (PublisherAdView) findViewById(R.id.gas_station_detail_ad);
        final LinearLayout adWrapper = (LinearLayout) findViewById(R.id.ad_wrapper);

        // ResizeAdCallback gets the wrapper and the ad view and is installed as the ad listener.
        final ResizeAdCallback resizeAdCallback = new ResizeAdCallback(adWrapper, publisherAdView, "");
        this.publisherAdView.setAdListener(resizeAdCallback);
    }

    /**
     * Builds a request with the current priceAge, sets its force flag, and registers the id only
     * for a refresh. It recomputes the driving duration with the same flag. The callback keeps
     * stationId and isRefresh so a retry repeats the identical request.
     */
    private void fetchData(String stationId, boolean isRefresh) {
        GasStationRequest gasStationRequest = webService.gasStationRequest(stationId, priceAge);
        String requestId = gasStationRequest.getRequestId();

        gasStationRequest.forceRefresh(isRefresh);

        if (isRefresh) {
            requestDelegate.addRequestId(requestId);
        }

        setDuration(isRefresh);

        gasStationRequest.fetch(new GasStationRequestCallback(stationId, isRefresh));
    }

    /**
     * Stores the pending request ids so setUpSwipeToRefresh can restore them after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        requestDelegate.onSaveInstanceState(outState);
    }

    /**
     * Each resume loads a fresh ad request after resuming the view.
     */
    private void resumeAdvertisement() {
        if (this.publisherAdView != null) {
            this.publisherAdView.resume();
            this.publisherAdView.loadAd(AdUtils.getAdRequest());
        }
    }

    /**
     * Redraws every static field from gasStation and runs again for each fetched result.
     */
    private void setData() {
        final TextView text = (TextView) findViewById(R.id.details_name);
        text.setText(gasStation.getName());

        final DigitView digitView = (DigitView) findViewById(R.id.details_price);
        final Fuel fuel = gasStation.getFuel(fuelType);
        // -1 is passed to the DigitView when the station has no entry for the fuel type, and again
        // below for a closed station or an obsolete price.
        float priceValue = -1;

        if (fuel != null) {
            priceValue = fuel.getPrice();
        }

        digitView.setPrice(priceValue);

        final TextView textView = (TextView) findViewById(R.id.details_address);
        textView.setText(gasStation.getAddress());

        final ServiceView serviceView = (ServiceView) findViewById(R.id.details_services);
        serviceView.setServices(gasStation.getServices());

        // Without a distance the view is left untouched and keeps any earlier text.
        if (gasStation.hasDistance()) {
            final TextView distanceView = (TextView) findViewById(R.id.details_distance);
            distanceView.setText(gasStation.getReadableDistance());
        }

        final ImageView imageStatusView = (ImageView) findViewById(R.id.image_status);
        final TextView lastUpdateView = (TextView) findViewById(R.id.last_update);

        // Closed is checked first, so a closed station with an obsolete price shows the closed
        // icon and text.
        if (gasStation.isOpen() == false) {
            imageStatusView.setVisibility(View.VISIBLE);
            imageStatusView.setImageDrawable(getResources().getDrawable(R.drawable.icon_closed));
            lastUpdateView.setText(getString(R.string.location_closed));
            digitView.setPrice(-1);
        } else if (fuel != null && fuel.isObsolete()) {
            imageStatusView.setVisibility(View.VISIBLE);
            imageStatusView.setImageDrawable(getResources().getDrawable(R.drawable.icon_oldprice));
            lastUpdateView.setText(getString(R.string.location_no_price));
            digitView.setPrice(-1);
        } else {
            imageStatusView.setVisibility(View.GONE);
            lastUpdateView.setText("");
        }

        setOpeningTimes();
        // Not forced, so this duration request id is never registered.
        setDuration(false);
        setMapData();

        updateAlertButtonContainer(this.priceAge);
    }

    /**
     * Fades out over 300 ms and sets GONE only when the fade ends, so the view stays in layout
     * during the fade. It does nothing when the profile index is rejected.
     */
    private void hideAlertButtonContainer() {
        if (!isValidProfileIndex()) {
            return;
        }

        this.alertButtonContainer.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        GasStationDetailActivity.this.alertButtonContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * The view type depends on the class of getProfile(), which reads the field profileIndex
     * rather than the parameter. Only RouteProfileView receives the permission listener.
     */
    @NonNull
    protected AbstractProfileView<?> getProfileView(@NonNull final Context context, int profileIndex,
                                                    @NonNull final ProfileManager profileManager,
                                                    @NonNull final OnFinishListener onFinishListener,
                                                    @NonNull OnPermissionRequestListener permissionRequestListener) {

        AbstractProfileView<?> profileView;
        final Profile profile = getProfile();

        if (profile instanceof MyLocationProfile) {
            profileView = new MyLocationProfileView(context, this, profileManager, profileIndex, onFinishListener);
        } else if (profile instanceof RouteProfile) {
            profileView = new RouteProfileView(context, this, this, profileManager, profileIndex, onFinishListener, permissionRequestListener);
        } else {
            profileView = new LocationProfileView(context, this, profileManager, profileIndex, onFinishListener);
        }

        return profileView;
    }

    private void showAlertButtonContainer() {
        if (!isValidProfileIndex()) {
            return;
        }

        // VISIBLE is set before the fade-in starts, since a GONE view would not show the alpha
        // change.
        this.alertButtonContainer.setVisibility(View.VISIBLE);
        this.alertButtonContainer.animate()
                .alpha(1f)
                .setDuration(300)
                .start();

        // The click listener is replaced on each show; it builds the editor once and reuses it
        // afterwards.
        this.alertButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup container = (ViewGroup) findViewById(R.id.act_gas_station_detail_relative_layout);

                // A null wrapper field first triggers a search of the container by tag, so an
                // editor already attached there is reused before a new one is built.
                if (profileEditViewWrapper == null) {
                    profileEditView = (ProfileEditView) container.findViewWithTag(TAG_PROFILE_VIEW);
                    profileEditViewWrapper = (RelativeLayout) container.findViewWithTag(TAG_PROFILE_VIEW_WRAPPER);
                }

                if (profileEditViewWrapper == null) {
                    profileEditViewWrapper = new RelativeLayout(GasStationDetailActivity.this);
                    AbstractProfileView<?> profileView;
                    profileView = getProfileView(GasStationDetailActivity.this, profileIndex, profileManager, GasStationDetailActivity.this, GasStationDetailActivity.this);
                    // The profile view is restored from the bundle kept in onCreate.
                    profileView.onCreate(savedInstanceState, false, false);

                    profileEditView = new ProfileEditView(GasStationDetailActivity.this,
                            profileManager,
                            profileView,
                            null,
                            null,
                            true,
                            -234);

                    // The wrapper starts GONE; showAllProfileSettings makes it visible and slides
                    // it in.
                    profileEditViewWrapper.setVisibility(View.GONE);
                    profileEditView.setTag(TAG_PROFILE_VIEW);
                    profileEditViewWrapper.setTag(TAG_PROFILE_VIEW_WRAPPER);

                    final RelativeLayout.LayoutParams layoutParamsProfileEditView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    final RelativeLayout.LayoutParams layoutParamsProfileEditViewWrapper = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    int marginLeftAndRight = getResources().getDimensionPixelSize(R.dimen.profile_edit_view_margin_left_and_right);
                    // Side margins come from a dimension resource, and the wrapper sits above the
                    // ad wrapper so the banner stays uncovered.
                    layoutParamsProfileEditViewWrapper.rightMargin = layoutParamsProfileEditViewWrapper.leftMargin = marginLeftAndRight;
                    layoutParamsProfileEditViewWrapper.addRule(RelativeLayout.ABOVE, R.id.ad_wrapper);

                    profileEditView.setLayoutParams(layoutParamsProfileEditView);
                    profileEditViewWrapper.setLayoutParams(layoutParamsProfileEditViewWrapper);
                    profileEditViewWrapper.addView(profileEditView);

                    container.addView(profileEditViewWrapper);
                }

                // The editor reloads its content on every click, so repeated openings show the
                // current profile.
                profileEditView.load(true);

                // Only a hidden editor is slid in; a click while it shows just reloads it.
                if (profileEditViewWrapper.getVisibility() != View.VISIBLE) {
                    showAllProfileSettings();
                }
            }
        });
    }

    /**
     * Accepts 0 and above or exactly -2; for example, -1 and -3 are rejected.
     */
    private boolean isValidProfileIndex() {
        return profileIndex >= 0
                || profileIndex == -2;
    }

    /**
     * hideAllProfileSettings removes the wrapper from its parent, so it is re-added here before
     * showing. It slides from the screen height to 0 over 300 ms with deceleration.
     */
    private void showAllProfileSettings() {
        if (isAnimating) {
            return;
        }

        if (profileEditViewWrapper.getParent() == null) {
            View container = findViewById(R.id.act_gas_station_detail_relative_layout);
            ((ViewGroup) container).addView(profileEditViewWrapper);
        }

        profileEditViewWrapper.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ObjectAnimator translateYAnimation = ObjectAnimator.ofFloat(profileEditViewWrapper, "translationY", displayMetrics.heightPixels, 0);
        translateYAnimation.setDuration(300);
        translateYAnimation.setInterpolator(new DecelerateInterpolator(0.5f));
        translateYAnimation.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });

        isAnimating = true;
        translateYAnimation.start();
    }

    /**
     * Slides from 0 down to the screen height with acceleration. At the end it hides the wrapper
     * and detaches it while the field keeps it, so the next click skips creation and
     * showAllProfileSettings re-attaches it.
     */
    private void hideAllProfileSettings() {
        if (isAnimating) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ObjectAnimator translateYAnimation = ObjectAnimator.ofFloat(profileEditViewWrapper, "translationY", 0, displayMetrics.heightPixels);
        translateYAnimation.setDuration(300);
        translateYAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
        translateYAnimation.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                profileEditViewWrapper.setVisibility(View.GONE);
                View container = (View) profileEditViewWrapper.getParent();
                ((ViewGroup) container).removeView(profileEditViewWrapper);
            }
        });

        isAnimating = true;
        translateYAnimation.start();
    }

    /**
     * With no current location the label shows the unknown text and no calculation starts. Each
     * call uses a fresh UUID as its request id and registers it only when forced. The listener
     * removes the id either way and falls back to the unknown text when no duration comes back.
     */
    private void setDuration(boolean forceRefresh) {
        final LocationProvider locationProvider = LocationProvider.getInstance(getApplicationContext());
        final Location location = locationProvider.getCurrentLocation();

        if (location == null) {
            setDurationLabel(getResources().getString(R.string.details_duration_unknown));
            return;
        }

        final String requestId = UUID.randomUUID().toString();

        if (forceRefresh) {
            requestDelegate.addRequestId(requestId);
        }

        RouteCalculationHelper.calculateDuration(this, location, gasStation, forceRefresh, requestId, new DurationCalculationListener() {
            @Override
            public void durationCalculated(@Nullable String drivingDuration, boolean withWaypointsForSchengenArea, String requestId) {
                requestDelegate.removeRequestId(requestId);

                if (drivingDuration != null) {
                    setDurationLabel(drivingDuration);
                } else {
                    setDurationLabel(getString(R.string.details_duration_unknown));
                }
            }
        });
    }

    /**
     * The duration is appended to the prefix resource and parsed as HTML, so markup in either part
     * is rendered.
     */
    private void setDurationLabel(String durationString) {
        TextView textView = (TextView) findViewById(R.id.details_driving_duration);
        textView.setText(Html.fromHtml(getResources().getString(R.string.details_duration) + durationString));
    }

    /**
     * Waits for the map and places the marker on the first camera change, then clears the listener
     * so that change adds one marker. Each setData call registers a new listener.
     */
    private void setMapData() {
        if (mapView == null) {
            return;
        }

        mapView.getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        setMarker(googleMap);
                        googleMap.setOnCameraChangeListener(null);
                    }
                });
            }
        });
    }

    /**
     * Moves the camera to the station at zoom level 14 and then asks the image cache for the brand
     * icon. On a hit the bitmap is scaled to the dp size and anchored at its centre. On a miss the
     * default station drawable is used.
     */
    private void setMarker(final GoogleMap map) {
        if (mapView == null) {
            return;
        }

        final LatLng position = new LatLng(gasStation.getLat(), gasStation.getLng());
        mapView.moveToLocation(position, 14);

        String brand = gasStation.getBrand();
        String brandUrl = ((FCApplication) getApplication()).getBrandUrl(brand);

        ImageCacheUtils.getImageFromCache(this, brandUrl, new ImageCacheUtils.ImageCacheCallback() {
            @Override
            public void onImageCacheFailed() {
                final MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.station_default));
                map.addMarker(markerOptions);
            }

            @Override
            public void onImageCacheResult(Bitmap bitmap) {
                int width = Utils.getDp(GasStationDetailActivity.this, BRAND_ICON_WIDTH);
                int height = Utils.getDp(GasStationDetailActivity.this, BRAND_ICON_HEIGHT);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                final MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                map.addMarker(markerOptions);
            }
        });
    }

    /**
     * Three cases: no opening times clears the badge; a non-stop service shows the open badge;
     * otherwise the readable hours are shown and the badge follows isOpen.
     */
    private void setOpeningTimes() {
        final TextView openingTimesView = (TextView) findViewById(R.id.details_opening_hours);
        final ImageView badge = (ImageView) findViewById(R.id.details_badge);

        if (!gasStation.hasOpeningTimes()) {
            openingTimesView.setText(getString(R.string.details_no_opening_times));
            badge.setImageDrawable(null);
        } else if (gasStation.hasNonStopService()) {
            openingTimesView.setText(getString(R.string.details_non_stop_opening_times));
            badge.setImageResource(R.drawable.button_geoffnet);
        } else {
            openingTimesView.setText(gasStation.getReadableOpeningTimes());

            if (gasStation.isOpen()) {
                badge.setImageResource(R.drawable.button_geoffnet);
            } else {
                badge.setImageResource(R.drawable.button_geschlossen);
            }
        }
    }

    /**
     * Handles one station request. Its retry listener reissues fetchData with the same station id
     * and refresh flag.
     */
    private final class GasStationRequestCallback implements DataRequestCallback<GasStation> {

        private final RetryDialogDelegate.FocusedOnClickListener listener;

        public GasStationRequestCallback(final String stationId, final boolean isRefresh) {
            this.listener = new RetryDialogDelegate.FocusedOnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchData(stationId, isRefresh);
                }

                @Override
                public boolean isContainerFocused() {
                    return true;
                }
            };
        }

        /**
         * The request id is removed before the null check, so the refresh state clears even when
         * no station comes back.
         */
        @Override
        public void onWebServiceResult(String requestId, GasStation result) {
            requestDelegate.removeRequestId(requestId);
            if (result == null) {
                return;
            }

            // The new station replaces the one from the intent; the adapter, statistics and static
            // views are redrawn from it, and a favorite profile for it is updated.
            gasStation = result;
            adapter.setFuelType(fuelType);
            adapter.setGasStation(result);
            adapter.setEnabled(true);
            indicator.notifyDataSetChanged();
            setStatics();
            setData();

            if (gasStation != null) {
                getProfileManager().updateFavoriteProfileIfExists(gasStation);
            }
        }

        /**
         * Removes the id so the refresh state clears, then asks for the retry dialog.
         */
        @Override
        public void onWebServiceFailed(String requestId, Throwable error) {
            requestDelegate.removeRequestId(requestId);
            onShowRetryFetchingDialog(this.listener);
        }
    }

    /**
     * Does nothing when the station lacks the current fuel type. With a valid prediction it shows
     * the day of the lowest predicted price in upper case and the statistics header; otherwise it
     * hides the tip and uses the prices header.
     */
    @SuppressLint("DefaultLocale")
    private void setStatics() {
        final Fuel fuel = gasStation.getFuel(fuelType);

        if (fuel == null) {
            return;
        }

        final View tipCheapestLayout = findViewById(R.id.details_tip_cheapest_layout);
        final TextView statisticHeader = (TextView) findViewById(R.id.details_statistic_header);

        if (fuel.isPredictionValid()) {
            final Prediction prediction = PredictionUtils.getMinPrediction(fuel.getPredictions());

            final TextView textView = (TextView) findViewById(R.id.details_tip_cheapest_day);
            textView.setText(TimeUtils.getReadableDay(prediction.getDay()).toUpperCase());

            tipCheapestLayout.setVisibility(View.VISIBLE);
            statisticHeader.setText(R.string.details_statistics);
        } else {
            tipCheapestLayout.setVisibility(View.GONE);
            statisticHeader.setText(R.string.details_prices);
        }
    }

    /**
     * Wires navigation with two analytics events, back with RESULT_CANCELED, and the problem
     * report, which gets the currently held station.
     */
    private void setupButtons() {
        findViewById(R.id.details_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.GASSTATION_DETAILS, AnalyticsUtils.EventCategory.CLICKS, AnalyticsUtils.EventAction.GASSTATION_DETAILS, "navigation-starten");
                AnalyticsImpl.getInstance().didPressStartNavigation("GasStationDetails");
                Utils.navigateTo(GasStationDetailActivity.this, gasStation);
            }
        });

        findViewById(R.id.details_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackClicked();
            }
        });

        findViewById(R.id.details_report_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ReportProblemActivity.createIntent(GasStationDetailActivity.this, gasStation));
            }
        });
    }

    /**
     * Required by Loading; loading and error states are shown through the swipe layout and retry
     * dialog instead.
     */
    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void setError(View.OnClickListener onClickListener) {

    }

    /**
     * When the map is disabled the map block is removed from the content group and mapView stays
     * null, which every map method checks.
     */
    private void setupMapView(Bundle savedInstanceState) {
        boolean showGoogleMap = getFCApplication().shouldShowMap();

        if (showGoogleMap) {
            mapView = (FCMapView) findViewById(R.id.view_map_map);
            mapView.onCreate(savedInstanceState);
            mapView.setListener(this);
        } else {
            ViewGroup content = (ViewGroup) findViewById(R.id.group_content);
            View mapView = findViewById(R.id.details_map);
            content.removeView(mapView);
        }
    }

    /**
     * Makes the detail map static by turning off all gestures and zoom controls.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * The adapter starts empty; GasStationRequestCallback fills it and notifies the indicator,
     * which starts on page 0.
     */
    private void setupPriceViewPager() {
        final ViewPager pager = (ViewPager) findViewById(R.id.details_statistic_pager);
        this.adapter = new GasStationDetailsAdapter(getSupportFragmentManager());
        pager.setAdapter(this.adapter);

        this.indicator = (CirclePageIndicator) findViewById(R.id.details_statistic_indicator);
        this.indicator.setViewPager(pager, 0);
    }

    private void stopAdvertisement() {
        if (this.publisherAdView != null) {
            this.publisherAdView.pause();
        }
    }

    /**
     * The exit slides down to the bottom, mirroring the slide-in set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.slide_nowhere, R.anim.slide_out_bottom);
    }
}
