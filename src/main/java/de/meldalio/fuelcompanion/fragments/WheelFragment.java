/*
 * Shows the home "wheel" page: a flipper with five positions (0 cheapest station, 1 nearest
 * station, 2 price forecast, 3 advertisement, 4 survey), a matching set of button flippers, a
 * headline and a banner ad. Location updates and resume or focus events call loadStations, which
 * sends a search to the web service only when the search preferences, the location or the empty
 * state changed. onWebServiceResult then fills the cheapest and nearest items and the forecast,
 * while a background reverse-geocoding task supplies the town name shown in the headline. The help
 * screen, premium status and page focus decide whether the banner loads, and the wheel position,
 * empty flag and focus are saved and restored across recreation.
 */
package de.meldalio.fuelcompanion.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.OnRetryFetchListener;
import de.meldalio.fuelcompanion.activities.OnUserInteractionListener;
import de.meldalio.fuelcompanion.activities.SponsorshipPlayerActivity;
import de.meldalio.fuelcompanion.adapter.MainPagerAdapter;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.dialogs.RetryDialogDelegate;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.helpers.SurveyHelper;
import de.meldalio.fuelcompanion.model.Forecast;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.GasStationComparators;
import de.meldalio.fuelcompanion.tools.HelpController;
import de.meldalio.fuelcompanion.tools.ImageCacheUtils;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ResizeAdCallback;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.CompanionFlipper;
import de.meldalio.fuelcompanion.views.ExtendedTextSwitcher;
import de.meldalio.fuelcompanion.views.ProjectedWheelItemView;
import de.meldalio.fuelcompanion.views.SurveyWheelItemView;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.fuelcompanion.views.WheelItemView;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WheelFragment extends AbstractFragment implements WheelItemView.NavigationListener,
        LocationListener, SurveyWheelItemView.SurveyListener,
        DataRequestCallback<Search>, OnUserInteractionListener,
        ResizeAdCallback.IsFocusedProvider {

    /**
     * Bundle keys for the saved focus, wheel position and empty flag; onSaveInstanceState writes
     * all three, onCreate reads back the empty flag and focus, and onViewCreated reads the
     * position.
     */
    private static final String IS_FOCUSED = "isFocused";

    public static final String SAVED_WHEEL_INDEX = "wheel";
    private static final String WHEEL_EMPTY = "empty";

    public static WheelFragment newInstance() {
        return new WheelFragment();
    }

    private WebService webservice;
    private CompanionFlipper flipper;

    private CompanionFlipper buttonFlipperTop;
    private CompanionFlipper buttonFlipperMiddle;
    private CompanionFlipper buttonFlipperBottom;
    private CompanionFlipper buttonFlipperAd;
    private CompanionFlipper buttonFlipperSurvey;

    private ExtendedTextSwitcher headlineView;
    private WheelItemView itemViewTop;
    private WheelItemView itemViewMiddle;
    private ProjectedWheelItemView itemViewBottom;
    private SurveyWheelItemView itemViewSurvey;

    private View adButtonContainer;
    private PublisherAdView presenterAd;
    private LinearLayout scrollViewContainer;
    private LinearLayout adContainer;
    private View wheelFlipperContainer;
    private LinearLayout sponsorshipContainer;

    /**
     * Starts true so a fresh fragment counts as the visible page; onFocus updates it and
     * loadAdvertisement, ResizeAdCallback and the retry dialog read it through isFocused.
     */
    private boolean focus = true;
    /**
     * Set by onFocus right before it loads, so the onResume that follows skips a second
     * loadStations call; onResume, result and failure callbacks all reset it.
     */
    private boolean alreadyFetching = false;

    /**
     * Current wheel position, 0 to 4; updateHeadline picks its text from it and onResume checks it
     * for the survey page.
     */
    private int index;
    /**
     * Null until the first geocoding task finishes, after which it is never null again (an empty
     * string when no town was found).
     */
    private String currentAddress;

    private MainActivity mainActivity;
    private HelpController helpController;

    private Preferences preferences;

    // Parameters for service call.
    private float maxRadius;
    /**
     * Together with maxRadius and priceAge these hold the parameters of the last search sent, so
     * loadStations can tell whether the stored preferences changed since.
     */
    private String fuelType;
    private int priceAge;
    /**
     * Location recorded when the last result arrived; isNewLocation compares incoming locations
     * against it.
     */
    private Location lastKnownLocation = null;
    /**
     * True before any result and whenever the last result had no valid stations, which makes
     * loadStations always search again.
     */
    private boolean viewIsEmpty;
    /**
     * Set when a survey is started from the wheel so the next onResume can remove the survey item
     * and button.
     */
    private boolean userClickedSurvey;

    private LocationProvider locationProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no saved state the wheel is treated as empty so the first loadStations call always
        // fetches.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            viewIsEmpty = true;
        } else {
            viewIsEmpty = savedInstanceState.getBoolean(WHEEL_EMPTY);
            focus = savedInstanceState.getBoolean(IS_FOCUSED);
        }


        // Web service and preferences are fetched here because loadStations needs both and can be
        // reached from onResume and location callbacks.
        locationProvider = getLocationProvider();

        webservice = ((FCApplication) getActivity().getApplication()).getWebService();
        preferences = Preferences.getInstance(getActivity());

        Log.d(getClass().getName(), "WheelFragment onCreate");
    }

    /**
     * Lazily takes the shared LocationProvider; the other methods call this getter rather than the
     * field so the provider is available even if the field is still unset.
     */
    private LocationProvider getLocationProvider() {
        if (locationProvider == null) {
            locationProvider = LocationProvider.getInstance(getActivity());
        }
        return locationProvider;
    }

    @Override
    protected boolean supportLoadingView() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all view lookups and wiring happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_wheel, container, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // handle location changes: (re)start update..
        ReverseGeoCodingTask cycle = new ReverseGeoCodingTask();
        // The geocoding task reads the provider's current location, while the station search uses
        // the location delivered to this callback, forced so the cache is bypassed.
        cycle.execute(getLocationProvider().getCurrentLocation());
        loadStations(location, true);
    }

    /**
     * Analytics screen name and action are derived from the page the flipper currently shows, so
     * the event records which wheel item held the station.
     */
    @Override
    public void onNavigationStartClick(GasStation station) {
        // track navigation start
        AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.getWheelScreenName(flipper.getDisplayedChild()),
                AnalyticsUtils.EventCategory.CLICKS,
                AnalyticsUtils.getWheelAction(flipper.getDisplayedChild()),
                getString(R.string.wheel_content_startnavigation));
        AnalyticsImpl.getInstance().didPressStartNavigation("HomeCircle");

        // do the navigation
        Utils.navigateTo(getActivity(), station);
    }

    @Override
    public void onShowAllGasStationsClick() {
        // track click
        AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.getWheelScreenName(flipper.getDisplayedChild()),
                AnalyticsUtils.EventCategory.CLICKS,
                AnalyticsUtils.getWheelAction(flipper.getDisplayedChild()),
                getString(R.string.wheel_content_showall));
        // After tracking, the main view pager is switched to the location list tab.
        AnalyticsImpl.getInstance().didPressShowAllGasStations();

        // change view pager tab
        ((MainActivity) getActivity()).getViewPager().setCurrentItem(MainPagerAdapter.LOCATION_FRAGMENT_INDEX);
    }

    @Override
    public void onPlayVideoClick() {

        AnalyticsImpl.getInstance().didClickSponsorshipCircleImage(SponsorshipHelper.instance.getCampaignName());

        // The player activity is started only while the host activity exists and is not finishing;
        // the analytics event is recorded either way.
        Activity parentActivity = getActivity();

        if (parentActivity != null && !parentActivity.isFinishing()) {

            Intent playerIntent = new Intent(parentActivity, SponsorshipPlayerActivity.class);
            parentActivity.startActivity(playerIntent);
        }
    }

    @Override
    public void onSurveyStartClick() {
        // The flag is set when a survey starts.
        SurveyHelper.instance.startSurvey(getActivity());
        // Only raises the flag here; the survey item and button are hidden in onResume, after the
        // user returns from the survey.
        userClickedSurvey = true;
    }


    @Override
    public void onStart() {
        // Registers this fragment for user interaction callbacks so touches can dismiss the help
        // screen; onStop unregisters it.
        super.onStart();

        ((MainActivity) getActivity()).setOnUserInteractionListener(this);
    }

    @Override
    public void onPause() {
        // detach from location updates..
        getLocationProvider().removeListener(this);
        // Location updates stop while paused; onResume registers the listener again.
        pauseAdvertisement();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (presenterAd != null) {
            // Destroys the banner view that initAdViews bound; it is null only if the view was
            // never created.
            presenterAd.destroy();
        }
        super.onDestroy();
    }

    private void pauseAdvertisement() {
        Log.e("setAds", "pauseAdvertisement wheelFragment: " + this.hashCode());
        if (presenterAd != null) {
            presenterAd.pause();
        }
    }

    /**
     * Resume order: geocode the headline town, listen for locations, load stations unless onFocus
     * already did, then the banner, then survey cleanup.
     */
    @Override
    public void onResume() {

        super.onResume();

        // get the current address and post it to the UI
        ReverseGeoCodingTask cycle = new ReverseGeoCodingTask();
        cycle.execute(getLocationProvider().getCurrentLocation());

        // receive location updates..
        getLocationProvider().addListener(this);
        // manually load new stations
        if (!alreadyFetching) {
            loadStations(false);
        }
        // Cleared after the check so only the resume immediately following onFocus is skipped.
        alreadyFetching = false;

        loadAdvertisement();

        // After a started survey the survey item is disabled and its button removed; if the wheel
        // was still on the survey page (4) it jumps back to the cheapest page without animation.
        if (userClickedSurvey) {
            if (itemViewSurvey != null) {
                itemViewSurvey.disableSurvey();
            }

            if (buttonFlipperSurvey != null) {
                buttonFlipperSurvey.setVisibility(View.GONE);
            }

            if (index == 4) {
                flipTo(0, true);
            }

            userClickedSurvey = false;
        }
    }

    /**
     * Called with true when this page becomes visible and false when it leaves; the help screen is
     * always turned off first, then the banner and a station load start, or the banner pauses.
     */
    public void onFocus(Boolean success) {

        if (helpController.isShowingHelpScreen()) {
            helpController.disableHelpScreen();
        }

        this.focus = success;
        if (success) {

            loadAdvertisement();

            // Marks the load as in progress so the onResume that may follow does not issue the
            // same search.
            alreadyFetching = true;
            loadStations(false);
            //track sponsorship view on page show
            if (SponsorshipHelper.instance.isSponsorshipEnabled()) {
                AnalyticsImpl.getInstance().didShowSponsorshipCircleImage(SponsorshipHelper.instance.getCampaignName());
            }
        } else {
            pauseAdvertisement();
        }
    }

    @Override
    public boolean isFocused() {
        return focus;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the position is restored through onViewCreated; the empty flag and focus are read
        // back in onCreate.
        savedInstanceState.putInt(SAVED_WHEEL_INDEX, this.index);
        savedInstanceState.putBoolean(WHEEL_EMPTY, this.viewIsEmpty);
        savedInstanceState.putBoolean(IS_FOCUSED, this.focus);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Returns early when the activity is finishing, so none of the views are looked up or
        // wired in that case.
        super.onViewCreated(view, savedInstanceState);

        if (isActivityFinishing()) {
            return;
        }

        // Order matters: initMainView sets mainActivity, initWheelViews finds the flippers and
        // items that initWheelButtons, initStations and initForecast use, and initHeadline must
        // precede initTextSwitcher and initStations because both touch headlineView.
        initMainView(view);
        initWheelViews(view);
        initHeadline(view);
        initAdViews(view);
        initWheelButtons();
        initTextSwitcher();
        initStations();
        initForecast(null);
        initSponsorship(view);

        mainActivity.invalidateScrollbarReferences();

        mainActivity.setAdButtonFlipper(buttonFlipperAd);
        mainActivity.setWheelFlipper(flipper);

        if (savedInstanceState != null) {
            // flipTo returns without work when the flipper already shows the saved page, for
            // example page 0 after a rebuild.
            flipTo(savedInstanceState.getInt(SAVED_WHEEL_INDEX), false);
        } else {
            // explicitly track first view refreshed screen
            if (getActivity() != null && !isActivityFinishing()) {
                // A fresh start reports page 0 because the wheel always begins on the cheapest
                // page.
                TrackingUtils.trackMainFragment(
                        getActivity(),
                        0
                );
            }
        }
        prepareViewSync();
    }

    private void removeLoadingView() {
        // Detach the loading view from its parent.
        ViewGroup parent = (ViewGroup) getLoadingView().getParent();
        // Removes the base class loading view from whatever parent holds it.
        parent.removeView(getLoadingView());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // The help controller is created here, after the view exists, because it needs the
        // fragment view and the activity window; onFocus, loadAdvertisement and setHeadlineView
        // all read it afterwards.
        super.onActivityCreated(savedInstanceState);

        Preferences preferences = Preferences.getInstance(getFCApplication());
        boolean isPremium = getFCApplication().isPremiumEnabled();

        helpController = new HelpController(getView(), preferences, getActivity().getWindow(), isPremium);

        // reset the help screen state first
        helpController.disableHelpScreen();

        // The help screen is always reset to off first and only enabled again when the controller
        // reports that it should be shown.
        if (helpController.shouldShowHelpScreen()) {
            helpController.enableHelpScreen();
        }
    }

    /**
     * Hands the scroll container, flipper container and ad container to MainActivity; skipped when
     * the host is not a MainActivity.
     */
    private void prepareViewSync() {
        if (mainActivity != null) {
            mainActivity.setFragmentWheelScrollViewContainer(scrollViewContainer);
            mainActivity.setFragmentWheelFlipperContainer(wheelFlipperContainer);
            mainActivity.setFragmentWheelPresenterAdContainer(adContainer);
        }
    }

    private void initAdViews(View view) {
        adButtonContainer = view.findViewById(R.id.wheel_button_ad_container);
        // INVISIBLE keeps the ad button's space in the layout while hiding it for premium users.
        if (getFCApplication().isPremiumEnabled()) {
            adButtonContainer.setVisibility(View.INVISIBLE);
        }

        presenterAd = (PublisherAdView) view.findViewById(R.id.fragment_wheel_ad_frame);
        adContainer = (LinearLayout) view.findViewById(R.id.fragment_wheel_ad_container);

        // Only non-premium users get a ResizeAdCallback on the banner; it is given this fragment
        // so it can ask whether the page is focused.
        if (!((MainActivity) getActivity()).getFCApplication().isPremiumEnabled()) {
            ResizeAdCallback callback = new ResizeAdCallback(
                    adContainer,
                    presenterAd,
                    "BANNER_ALIAS_HOME_TOP",
                    this);

            presenterAd.setAdListener(callback);
            presenterAd.setVisibility(View.VISIBLE);
        }
    }

    private void initMainView(View view) {
        Activity activity = getActivity();
        // mainActivity stays null when the host is a different activity type.
        if (activity instanceof MainActivity) {
            mainActivity = ((MainActivity) activity);
        }

        scrollViewContainer = (LinearLayout) view.findViewById(R.id.fragment_wheel_scroll_view_container);
        wheelFlipperContainer = view.findViewById(R.id.wheel_flipper_container);
    }

    @Override
    public void onWebServiceFailed(String requestId, Throwable throwable) {
        // Clears the fetch flag so later resumes can load again, then asks the host activity for a
        // retry dialog only if it implements OnRetryFetchListener.
        alreadyFetching = false;

        // show retry dialog on error
        Activity activity = getActivity();
        if (activity instanceof OnRetryFetchListener) {
            ((OnRetryFetchListener) activity).onShowRetryFetchingDialog(new RetryListener());
        }
    }


    /**
     * Results are dropped when the activity is finishing; otherwise the provider's current
     * location is stored for isNewLocation, the empty flag is updated, the loading indicator is
     * hidden, and the station items and forecast are filled.
     */
    @Override
    public void onWebServiceResult(String requestId, Search result) {

        // Cleared before the finishing check so a late result never leaves the flag set.
        alreadyFetching = false;

        // do not process results if activity is not active
        if (isActivityFinishing()) {
            return;
        }

        // remember the location of this result
        lastKnownLocation = getLocationProvider().getCurrentLocation();

        // get the filtered stations
        ArrayList<GasStation> stations = result.getValidGasStations();

        // remember if the result is empty
        viewIsEmpty = stations.isEmpty();

        // hide loading dialog
        setLoading(false);

        // initialize the views with the given stations
        initStations(stations);

        // initialize the forecast view
        initForecast(result.getForecast());
    }

    @Override
    public void onUserInteraction() {
        if (helpController.isShowingHelpScreen()) {
            helpController.dismissHelpScreen();
        }
    }

    /**
     * Looks up the town name of a location off the main thread and, back on the UI thread, stores
     * it in currentAddress and refreshes the headline.
     */
    public class ReverseGeoCodingTask extends AsyncTask<Location, Void, String> {

        @Override
        protected String doInBackground(Location... params) {
            // Any failure inside the lookup, including a null location whose coordinates cannot be
            // read, is caught and printed, leaving the list empty so the task returns null.
            if (params == null) {
                return null;
            }
            ArrayList<Address> result = new ArrayList<>();

            try {
                // Geocoder uses a German locale and asks for at most one address; only its
                // locality is returned.
                Geocoder geocoder = new Geocoder(getContext(), Locale.GERMANY);

                //noinspection ConstantConditions
                List<Address> subresult = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
                // Collected into a separate list so the empty check below covers both a failed
                // call and an empty answer.
                result.addAll(subresult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Address addr = result.isEmpty() ? null : result.get(0);

            return addr != null ? addr.getLocality() : null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Null and empty names both become an empty string, which makes the headline use the
            // page texts with a blank town instead of hiding.
            if (TextUtils.isEmpty(s)) {
                currentAddress = "";
            } else {
                currentAddress = s;
            }
            updateHeadline();
        }

    }

    /**
     * Receives the new wheel position after a flip; fireWheelIndexChange passes the index to the
     * host activity's method of this name.
     */
    public interface OnWheelIndexChangeListener {

        void onWheelIndexChanged(int index);

    }

    /**
     * Reports a wheel button press for positions 0 to 4; it needs a MainActivity context with an
     * application, otherwise nothing is sent.
     */
    private static void sendTagByIndex(int index, Context context) {

        FCApplication application = null;
        if (context instanceof MainActivity) {
            application = ((MainActivity) context).getFCApplication();
        }

        if (application == null) {
            return;
        }

        switch (index) {
            case 0:
                // track cheapest gas station
                AnalyticsImpl.getInstance().didPressOnCircleButton("Cheapest");
                // Positions 0 to 2 also send a screen view to AnalyticsUtils, while 3 and 4 only
                // record the button press.
                AnalyticsUtils.send(application, AnalyticsUtils.ScreenName.SEARCH_GASSTATION_CHEAPEST);
                break;
            case 1:
                // track nearest gas-station
                AnalyticsImpl.getInstance().didPressOnCircleButton("Nearest");
                AnalyticsUtils.send(application, AnalyticsUtils.ScreenName.SEARCH_GASSTATION_NEAREST);
                break;
            case 2:
                // track prediction
                AnalyticsImpl.getInstance().didPressOnCircleButton("Prediction");
                AnalyticsUtils.send(application, AnalyticsUtils.ScreenName.SEARCH_GASSTATION_PREDICTION);
                break;
            case 3:
                // track ads
                AnalyticsImpl.getInstance().didPressOnCircleButton("Ad");
                break;
            case 4:
                // track active survey
                AnalyticsImpl.getInstance().didPressOnCircleButton("Survey");
                break;
            default:
                // Any index outside 0 to 4 is passed to the debugging helper instead of being
                // tracked.
                DebugingUtils.switchFallthrough(WheelFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * Loads a bitmap for the URL through the image cache and sets it on the image view when the
     * callback delivers it; a failure is only logged.
     */
    private void fetchAdImage(String url, final ImageView imageView, Context context) {

        ImageCacheUtils.getImageFromCache(context, url, new ImageCacheUtils.ImageCacheCallback() {
            @Override
            public void onImageCacheFailed() {
                DebugingUtils.e(getClass().getSimpleName(), "configure iconAd.iconSmallSelected failed");
            }

            @Override
            public void onImageCacheResult(Bitmap bitmap) {
                //noinspection ConstantConditions
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private void fireWheelIndexChange() {
        Activity activity = getActivity();
        // Skipped while the activity is missing or finishing, so no position change is reported
        // then.
        if (activity != null && !activity.isFinishing()) {
            ((MainActivity) getActivity()).onWheelIndexChanged(index);
        }
    }

    /**
     * Ignores the request while an animation runs or when the target page is already shown;
     * otherwise it stores the index, tells the activity, flips the content and all five button
     * flippers, redraws the headline and records the page view.
     */
    private void flipTo(int targetIndex, boolean animated) {

        if (flipper.isFlipping()) {
            return;
        }

        int currentIndex = flipper.getDisplayedChild();
        if (currentIndex == targetIndex) {
            return;
        }

        index = targetIndex;
        fireWheelIndexChange();

        // Content flipper and the five button flippers are all switched to the same child index,
        // so each button shows its state for the chosen page.
        flipper.setDisplayedChild(targetIndex, animated);
        setFlippers(targetIndex, animated);
        updateHeadline();

        if (animated) {
            // The sponsorship area flashes only on animated flips, not when a saved page is
            // restored.
            animateSponsorship();
        }

        if (getActivity() != null && !isActivityFinishing()) {
            TrackingUtils.trackMainFragment(
                    getActivity(),
                    targetIndex
            );
        }
    }

    private void initFlipperViews(View view) {

        flipper = (CompanionFlipper) view.findViewById(R.id.wheel_content_viewflipper);

        buttonFlipperTop = (CompanionFlipper) view.findViewById(R.id.wheel_button_price);
        buttonFlipperMiddle = (CompanionFlipper) view.findViewById(R.id.wheel_button_distance);
        buttonFlipperBottom = (CompanionFlipper) view.findViewById(R.id.wheel_button_prediction);
        buttonFlipperAd = (CompanionFlipper) view.findViewById(R.id.wheel_button_ad);
        buttonFlipperSurvey = (CompanionFlipper) view.findViewById(R.id.wheel_button_survey);

        // Survey button visibility is fixed when the views are created and later changed only by
        // the survey cleanup in onResume.
        int surveyVisibility = SurveyHelper.instance.shouldShowSurvey(getActivity()) ? View.VISIBLE : View.GONE;
        buttonFlipperSurvey.setVisibility(surveyVisibility);

    }

    private void initForecast(Forecast forecast) {

        // A null forecast resets the forecast item, which onViewCreated relies on before any
        // result exists.
        if (forecast == null) {
            itemViewBottom.initForecast(null);
        } else {
            itemViewBottom.initForecast(forecast);
        }
    }

    private void initHeadline(View view) {
        headlineView = (ExtendedTextSwitcher) view.findViewById(R.id.wheel_headline);
        // Start text is rendered from HTML so it matches the formatted texts set later by
        // setHeadlineView.
        headlineView.setCurrentText(Html.fromHtml(getString(R.string.wheel_headline_cheapest_gasstation)));
    }

    /**
     * Clears both station items and the headline; used on creation and when a result has no
     * stations.
     */
    private void initStations() {
        itemViewTop.initGasStation(null);
        itemViewMiddle.initGasStation(null);
        headlineView.setText(null);
    }

    private void initStations(List<GasStation> stations) {

        // An empty list shows the empty message and clears the items; otherwise the comparators
        // pick the cheapest and nearest stations, which may be the same station.
        if (stations.size() == 0) {
            setEmptyMessage();
            initStations();
        } else {
            GasStation cheapest = GasStationComparators.getCheapest(stations);
            GasStation nearest = GasStationComparators.getNearest(stations);

            itemViewTop.initGasStation(cheapest);
            itemViewMiddle.initGasStation(nearest);
            updateHeadline();
        }
    }

    private void initTextSwitcher() {

        // The incoming text waits 500 ms, the length of the fade out, so the old headline has
        // faded before the new one fades in.
        AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
        in.setStartOffset(500);
        in.setDuration(500);

        AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(500);

        headlineView.setInAnimation(in);
        headlineView.setOutAnimation(out);
    }

    private void initWheelButtons() {

        buttonFlipperTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking runs before flipTo because sendClickTagByIndex uses the same guards, so
                // it only reports clicks that will actually flip.
                sendClickTagByIndex(0);
                flipTo(0, true);
            }
        });

        buttonFlipperMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickTagByIndex(1);
                flipTo(1, true);
            }
        });

        buttonFlipperBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickTagByIndex(2);
                flipTo(2, true);
            }
        });

        buttonFlipperAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickTagByIndex(3);
                flipTo(3, true);
            }
        });

        buttonFlipperSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickTagByIndex(4);
                flipTo(4, true);
            }
        });
    }

    private void initWheelViews(View view) {

        // Flipper views must be found first; initWheelButtons and setFlippers use them.
        initFlipperViews(view);

        itemViewTop = (WheelItemView) view.findViewById(R.id.wheel_item_top);
        itemViewMiddle = (WheelItemView) view.findViewById(R.id.wheel_item_middle);
        itemViewBottom = (ProjectedWheelItemView) view.findViewById(R.id.wheel_item_bottom);

        // All three station items report navigation clicks to this fragment; the survey item
        // reports survey starts instead.
        itemViewTop.setNavigationListener(this);
        itemViewMiddle.setNavigationListener(this);
        itemViewBottom.setNavigationListener(this);

        itemViewSurvey = (SurveyWheelItemView) view.findViewById(R.id.wheel_item_survey);
        itemViewSurvey.setSurveyListener(this);
    }

    private void initSponsorship(View view) {

        sponsorshipContainer = (LinearLayout) view.findViewById(R.id.sponsorship_container);

        // With a sponsorship the icon is hidden, the two texts come from SponsorshipHelper, and
        // the text row opens the sponsor's link; without one the whole container is removed from
        // the layout.
        if (SponsorshipHelper.instance.isSponsorshipEnabled()) {

            ImageView icon = (ImageView) view.findViewById(R.id.sponsorship_icon);
            icon.setVisibility(View.INVISIBLE);

            TextView text1 = (TextView) view.findViewById(R.id.sponsorship_text_1);
            text1.setText(SponsorshipHelper.instance.getCircleText1());

            TextView text2 = (TextView) view.findViewById(R.id.sponsorship_text_2);
            text2.setText(SponsorshipHelper.instance.getCircleText2());

            LinearLayout clickContainer = (LinearLayout) view.findViewById(R.id.sponsorship_click_container);
            clickContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // track click on sponsorship link
                    AnalyticsImpl.getInstance().didClickSponsorshipCircleText(SponsorshipHelper.instance.getCampaignName());

                    // follow the link url
                    SponsorshipHelper.instance.launchCircleTextLinkUrl(getActivity());
                }
            });
            sponsorshipContainer.setVisibility(View.VISIBLE);
        } else {
            // hide sponsorship
            sponsorshipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fades from full to zero over 500 ms, then the one reversed repeat brings it back, a one
     * second flash ending fully visible.
     */
    private void animateSponsorship() {
        AlphaAnimation flash = new AlphaAnimation(1.0f, 0.0f);
        flash.setDuration(500);
        flash.setRepeatCount(1);
        flash.setRepeatMode(AlphaAnimation.REVERSE);
        sponsorshipContainer.startAnimation(flash);
    }

    /**
     * Does nothing until the provider has a location; the location callback will load later.
     */
    public void loadStations(boolean forceReload) {

        // get the current location
        Location location = getLocationProvider().getCurrentLocation();
        if (location != null) {
            // reload stations accordingly
            loadStations(location, forceReload);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ((MainActivity) getActivity()).setOnUserInteractionListener(null);
        // Ad is paused here as well as in onPause; onStart registers the interaction listener
        // again.
        pauseAdvertisement();
    }

    /**
     * Stored defaults apply when no preference exists: 10.0 for the range, "Super" fuel and 48 for
     * the price age.
     */
    private void loadStations(Location location, boolean forceReload) {
        final float range = preferences.getFloat("range", 10.0f);
        final String fuel = preferences.getString("fuel", "Super");
        final int pricerange = preferences.getInt("price_age", 48);

        // check if we need a reload..
        if ((range != maxRadius || !fuelType.equals(fuel) || priceAge != pricerange || forceReload || viewIsEmpty || isNewLocation(location))) {
            // remember new parameters
            maxRadius = range;
            // The new parameters are stored before the request so the next call compares against
            // what was just requested.
            fuelType = fuel;
            priceAge = pricerange;

            // show loading dialog
            setLoading(true);

            // invoke the search
            double lng = location.getLongitude();
            // Coordinates are read only after the reload check, and forceRefresh passes the force
            // flag on to the web service request.
            double lat = location.getLatitude();
            // Results and failures come back to this fragment through onWebServiceResult and
            // onWebServiceFailed.
            webservice
                    .searchRequest(lat, lng, range, fuel, pricerange)
                    .forceRefresh(forceReload)
                    .fetch(this);
        }
    }

    /**
     * A missing new location never counts as new; a location with no stored one always does;
     * otherwise any difference in longitude or latitude, however small, counts.
     */
    private boolean isNewLocation(Location newLoc) {

        if (lastKnownLocation == null && newLoc == null) {
            return false;
        }

        if (newLoc == null) {
            return false;
        }

        if (lastKnownLocation == null) {
            return true;
        }

        if (!areEqual(lastKnownLocation.getLongitude(), newLoc.getLongitude())) {
            return true;
        }

        if (!areEqual(lastKnownLocation.getLatitude(), newLoc.getLatitude())) {
            return true;
        }

        return false;
    }

    /**
     * Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, unlike ==.
     */
    private boolean areEqual(double A, double B) {
        return Double.compare(A, B) == 0;
    }

    /**
     * Mirrors the early returns in flipTo so analytics fire only when the page will really change.
     */
    private void sendClickTagByIndex(int index) {

        if (flipper.isFlipping()) {
            return;
        }

        int currentIndex = flipper.getDisplayedChild();
        if (currentIndex == index) {
            return;
        }

        sendTagByIndex(index, getActivity());
    }

    /**
     * Each button flipper receives the same child index as the content flipper.
     */
    private void setFlippers(int index, boolean animated) {
        buttonFlipperTop.setDisplayedChild(index, animated);
        buttonFlipperMiddle.setDisplayedChild(index, animated);
        buttonFlipperBottom.setDisplayedChild(index, animated);
        buttonFlipperAd.setDisplayedChild(index, animated);
        buttonFlipperSurvey.setDisplayedChild(index, animated);
    }

    private void setHeadlineView(String headline) {

        // Null or empty text hides the headline and clears it.
        if (TextUtils.isEmpty(headline)) {
            headlineView.setVisibility(View.INVISIBLE);
            headlineView.setText("");
        } else {
            headlineView.setText(Html.fromHtml(headline));
            headlineView.setVisibility(View.VISIBLE);
        }

        // While the help screen is visible the headline stays hidden even when it has text.
        if (helpController.isShowingHelpScreen()) {
            headlineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the text for the current page from the fuel type and town; before any town is known
     * the text is empty, and page 3 has no text, so for example index 3 with a known town yields
     * null and hides the headline.
     */
    private void updateHeadline() {

        if (isDetached() || getActivity() == null) {
            return;
        }

        String headlineText = null;

        // Page 4 uses a fixed survey text but still waits for a town to be known first.
        if (currentAddress != null) {
            if (index == 0) {
                headlineText = getString(R.string.wheel_headline_cheapest_gasstation, fuelType, currentAddress);
            } else if (index == 1) {
                headlineText = getString(R.string.wheel_headline_nearest_gasstation, fuelType, currentAddress);
            } else if (index == 2) {
                headlineText = getString(R.string.wheel_headline_future_gasstation, currentAddress);
            } else if (index == 4) {
                headlineText = getString(R.string.wheel_headline_survey);
            }
        } else {
            headlineText = "";
        }

        // Compares against the displayed text with the bold tags removed, because the shown text
        // is the rendered HTML; an unchanged headline is not set again and so is not animated
        // again.
        if (headlineText == null ||
                headlineView.getCurrentText() == null ||
                !headlineView.getCurrentText().toString().equals(headlineText.replace("<b>", "").replace("</b>", ""))) {
            setHeadlineView(headlineText);
        }
    }

    @Override
    public void registerTopBarButtons(TopBarView topBarView) {
        // nothing
    }

    /**
     * Loads a new banner only when this page is focused, the user is not premium and no help
     * screen is pending or showing; the view is resumed first because pauseAdvertisement may have
     * paused it.
     */
    public void loadAdvertisement() {

        if (!isFocused()) {
            return;
        }

        Log.e("setAds", "loadAdvertisement wheelFragment: " + this.hashCode());

        boolean isPremiumEnabled = ((MainActivity) getActivity()).getFCApplication().isPremiumEnabled();
        if (isPremiumEnabled || helpController.shouldShowHelpScreen() || helpController.isShowingHelpScreen()) {
            return;
        }

        if (presenterAd != null) {

            PublisherAdRequest adRequest = AdUtils.getAdRequest();
            presenterAd.resume();
            presenterAd.loadAd(adRequest);
        }

    }

    /**
     * Retry dialog listener: it reports the fragment's focus to the dialog, and a click runs a
     * forced station load.
     */
    private class RetryListener implements RetryDialogDelegate.FocusedOnClickListener {

        @Override
        public boolean isContainerFocused() {
            return WheelFragment.this.isFocused();
        }

        @Override
        public void onClick(View dialog) {
            loadStations(true);
        }
    }


    /**
     * Provider changes are ignored; only new positions through onLocationChanged start geocoding
     * and a station search.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
