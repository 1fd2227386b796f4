/*
 * Hosts the app's main swipeable screen. A pager holds a menu page, a wheel page, a location page
 * and one page per saved profile, and the arrows, top bar, page indicator and scroll positions are
 * kept in step with whichever page is shown. Fragments hand their flipper and container views back
 * through public setters; layout and scroll callbacks then resize and scroll-sync the menu and
 * wheel pages to match each other. A non-premium ad loop runs on a shared handler while the screen
 * is resumed, fetching ad configuration and pushing icons and content into the top bar and the
 * flippers. A web view overlay shows an ad's page and blocks paging until it is closed.
 */
package de.meldalio.fuelcompanion.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.squareup.okhttp.OkHttpClient;

import de.peltezo.lib.IRLSession;
import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.adapter.MainPagerAdapter;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.dialogs.AlertMessageDialog;
import de.meldalio.fuelcompanion.dialogs.ErrorDialog;
import de.meldalio.fuelcompanion.dialogs.RetryDialogDelegate;
import de.meldalio.fuelcompanion.fragments.AbstractFragment;
import de.meldalio.fuelcompanion.fragments.AbstractLocationFragment;
import de.meldalio.fuelcompanion.fragments.AbstractProfileFragment;
import de.meldalio.fuelcompanion.fragments.MenuFragment;
import de.meldalio.fuelcompanion.fragments.WheelFragment;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.model.AppSettings;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.tools.AdIconProvider;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.HelpController;
import de.meldalio.fuelcompanion.tools.InterstitialAd;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.CompanionFlipper;
import de.meldalio.fuelcompanion.views.MainPagerPageIndicator;
import de.meldalio.fuelcompanion.views.StopSwipeViewPager;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself with the pager (through the indicator) and with the root view's tree observer,
 * so most of its behaviour runs from callbacks rather than direct calls. The transformPage
 * override is empty, so registering as a page transformer has no visual effect.
 */
public class MainActivity extends AbstractRestartLocationActivity implements ViewPager.OnPageChangeListener,
                 WheelFragment.OnWheelIndexChangeListener, ViewTreeObserver.OnScrollChangedListener,
                                 ViewTreeObserver.OnGlobalLayoutListener, ViewPager.PageTransformer, OnRetryFetchListener {

    /**
     * Passed to setOffscreenPageLimit and also used in index arithmetic: size minus this value
     * plus the static entries gives the second-to-last page index.
     */
    private static final int PAGER_INVISIBLE_PAGE_LIST = 2;
    /**
     * Offset below which the first scroll sample after a drag is taken as a move toward the next
     * page.
     */
    private static final float THRESHOLD_OFFSET = 0.5f;
    public static final String EXTRA_AD_ICON_URL = "EXTRA_AD_ICON_URL";
    /**
     * Request code that lets onActivityResult recognise a return from a Play Store page opened out
     * of the ad web view.
     */
    public static final int REQUEST_CODE_CUSTOM_AD = 529;

    public StopSwipeViewPager pager;
    private TopBarView topBar;
    private MainPagerAdapter adapter;
    /**
     * Last wheel index reported through onWheelIndexChanged; used for tracking when the main page
     * appears.
     */
    private int displayedPageInWheelFragment = 0;
    /**
     * Single downstream listener; onWheelIndexChanged drops events, and does not record the index,
     * while it is null.
     */
    private WheelFragment.OnWheelIndexChangeListener listener;
    private ScrollView fragmentMenuScrollView;
    private ScrollView fragmentWheelScrollView;
    /**
     * Starts true so the first onScrollChanged looks up both scroll views;
     * invalidateScrollbarReferences sets it again when fragments rebuild their views.
     */
    private boolean scrollbarReferencesInvalidated = true;
    private CompanionFlipper adButtonFlipper;
    private CompanionFlipper wheelFlipper;
    private CompanionFlipper menuFlipper;
    /**
     * Set by setUpAdsInWheel; the circular image touch handler reads this field at tap time, so it
     * always uses the latest listener.
     */
    private View.OnClickListener adClickListener;
    private View fragmentMenuScrollViewContainer;
    private View fragmentMenuFlipperContainer;
    private View fragmentWheelFlipperContainer;
    private LinearLayout fragmentWheelPresenterAdContainer;
    private View fragmentMenuPresenterAdContainer;
    private View fragmentWheelScrollViewContainer;

    /**
     * Page index captured when a drag starts; the arrow fading in onPageScrolled compares against
     * it.
     */
    private int oldPage;
    /**
     * right and left hold the drag direction chosen from the first scroll sample; checkDirection
     * asks onPageScrolled to take that sample once.
     */
    private boolean right;
    private boolean left;
    private boolean checkDirection;
    private ImageView arrowL, arrowR;
    private MainPagerPageIndicator indicator;
    private ProfileManager manager;
    /**
     * Current profiles as last read from the manager; profilesCopy is the stored snapshot that
     * onResume compares against to detect profiles added or deleted while away.
     */
    private List<Profile> profiles;
    private List<Profile> profilesCopy;
    private boolean isFirstStart = true;
    /**
     * Set by an arrow click and cleared in onPageSelected after it is reported, so the analytics
     * call can tell arrow navigation from swiping.
     */
    private boolean navigationArrowClicked = false;
    /**
     * True only between the drag start and the next scroll state change; it keeps checkDirection
     * from being re-armed on repeated drag states.
     */
    private boolean scrollStarted;
    private RetryDialogDelegate retryDialogDelegate;
    private OnUserInteractionListener onUserInteractionListener;
    private MenuFragment fragment;
    private InterstitialAd interstitialAd;
    private AdIconProvider adIconProvider;
    private ViewGroup mainViewContainer;
    private ImageButton adButton;
    private WebView adWebView;
    /**
     * Static, so one handler is shared across instances; onPause and onStop remove the ad runnable
     * and onResume posts it again.
     */
    private static Handler adButtonHandler = new Handler();
    private AdRunnable adRunnable = new AdRunnable();
    /**
     * Set at the start of onDestroy so an ad configuration callback arriving later does not touch
     * views.
     */
    private boolean isDestroyed;

    public void setOnUserInteractionListener(OnUserInteractionListener onUserInteractionListener) {
        this.onUserInteractionListener = onUserInteractionListener;
    }

    public MainPagerPageIndicator getIndicator() {
        return indicator;
    }

    public TopBarView getTopBar() {
        return topBar;
    }

    public StopSwipeViewPager getViewPager()  {
        return pager;
    }

    @Override
    public void onGlobalLayout() {
        // Called on every layout pass of the root view; it does nothing until fragments have
        // supplied all six containers through the setters.
        if(fragmentWheelScrollViewContainer == null || fragmentWheelFlipperContainer == null
                || fragmentMenuFlipperContainer == null || fragmentMenuScrollViewContainer == null
                                || fragmentMenuPresenterAdContainer == null || fragmentWheelPresenterAdContainer == null)
            return;

        // Gives the menu page's scroll container the same height as the wheel page's, so both
        // pages scroll over the same range and onScrollChanged can copy scroll positions one to
        // one.
        ViewGroup.LayoutParams menuScrollViewContainerLayoutParams = fragmentMenuScrollViewContainer.getLayoutParams();
        menuScrollViewContainerLayoutParams.height = fragmentWheelScrollViewContainer.getHeight();
        fragmentMenuScrollViewContainer.setLayoutParams(menuScrollViewContainerLayoutParams);

        ViewGroup.LayoutParams presenterMenuAdContainerLayoutParams = fragmentMenuPresenterAdContainer.getLayoutParams();
        presenterMenuAdContainerLayoutParams.height = fragmentWheelPresenterAdContainer.getHeight();
        fragmentMenuPresenterAdContainer.setLayoutParams(presenterMenuAdContainerLayoutParams);

        // Pads the menu content so its flipper lines up with the wheel's. Example: wheel flipper
        // top at 120, wheel container 1200 high, menu flipper 800 high gives padding top 120 and
        // bottom 400.
        int paddingTop = fragmentWheelFlipperContainer.getTop();
        int paddingBottom = fragmentWheelScrollViewContainer.getHeight() - fragmentMenuFlipperContainer.getHeight();
        fragmentMenuScrollViewContainer.setPadding(0, paddingTop, 0, paddingBottom);
    }

    public void setFragmentMenuPresenterAdContainer(View fragmentMenuPresenterAdContainer) {
        this.fragmentMenuPresenterAdContainer = fragmentMenuPresenterAdContainer;
    }

    public void setFragmentWheelPresenterAdContainer(LinearLayout fragmentWheelPresenterAdContainer) {
        this.fragmentWheelPresenterAdContainer = fragmentWheelPresenterAdContainer;
    }

    @Override
    public void onShowRetryFetchingDialog(RetryDialogDelegate.FocusedOnClickListener onRetryFetchingOnFocusedFragment) {
		retryDialogDelegate.onShowRetryFetchingDialog(this, onRetryFetchingOnFocusedFragment);
    }

    /**
     * Re-reads both profile lists, makes the adapter rebuild every page, not just changed ones,
     * and resyncs the indicator to the pager's current page.
     */
    public void profileDeletedAtHomeScreen() {
        updateCopyOfCurrentProfiles();
        updateCopyOfStoredProfiles();
        adapter.setShouldRepopulateAllViews(true);
        adapter.notifyDataSetChanged();
        indicator.setCurrentItem(this.getViewPager().getCurrentItem());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nowhere, R.anim.slide_out_bottom);
    }

    /**
     * Clears the right top bar button because the home page does not supply one.
     */
    public void goToHomeView() {
        pager.setCurrentItem(MainPagerAdapter.MAIN_FRAGMENT_INDEX, true);
        getTopBar().setRightButton(null, null);
    }

    @Override
    public void onBackPressed() {
        // While the ad overlay is shown, clicking the left top bar button runs onCustomAdClosed;
        // the back press is then still offered to the current fragment.
        if (adWebView.getVisibility() == View.VISIBLE) {
            getTopBar().getLeftButton().performClick();
        }

        int currentItem = pager.getCurrentItem();
        // instantiateItem returns the fragment already attached at that position; if it reports
        // the back press handled, the activity stays.
        Object instantiated = adapter.instantiateItem(pager, currentItem);
        boolean isAbstractFragment = instantiated != null && instantiated instanceof AbstractFragment;

        if (!isAbstractFragment || !((AbstractFragment) instantiated).onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Left arrow is fully shown while a page is settling or when resting on the main page; the
        // right arrow is fully shown on the second-to-last page, which is size minus 2 plus the
        // static entries.
        if ((pager.getCurrentItem() == MainPagerAdapter.MAIN_FRAGMENT_INDEX && state == ViewPager.SCROLL_STATE_IDLE) || state == ViewPager.SCROLL_STATE_SETTLING)
            arrowL.setAlpha(1f);
        else if (pager.getCurrentItem() == profiles.size() - PAGER_INVISIBLE_PAGE_LIST + MainPagerAdapter.STATIC_PAGER_ENTRIES)
            arrowR.setAlpha(1f);

        // Remembers the page a drag started from before ViewPager moves to another one.
        if (state == ViewPager.SCROLL_STATE_DRAGGING)
            oldPage = pager.getCurrentItem();

        // The first drag state arms a direction check; any later state, including a second drag
        // report, clears scrollStarted.
        if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
            scrollStarted = true;
            checkDirection = true;
        } else scrollStarted = false;

        // Only an idle pager, which has finished settling, gets its top bar and animations
        // refreshed below.
        if (state != ViewPager.SCROLL_STATE_IDLE)
            return;

        int currentItem = pager.getCurrentItem();
        Object instantiated = adapter.instantiateItem(pager, currentItem);

        if (instantiated == null)
            return;

        // Pages after index 0 prepare the cached menu fragment's animation, so it can play when
        // that page is reached again.
        if (currentItem > 0)
            preAnimate();

        if (instantiated instanceof AbstractFragment) {
            AbstractFragment createdFragment = (AbstractFragment) instantiated;
            // onPageScrolled clears the top bar buttons while moving, so the settled fragment must
            // register its own again.
            createdFragment.registerTopBarButtons(topBar);
            createdFragment.resetBackState();
        }

        if (instantiated instanceof MenuFragment) {
            // Caches the menu fragment for later preAnimate calls and plays its animation now that
            // it is visible.
            fragment = (MenuFragment) instantiated;
            fragment.animate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of 0 means the pager rests exactly on a page, so nothing changes.
        if (positionOffset <= 0)
            return;

        topBar.setLeftButton(null, null);
        topBar.setRightButton(null, null);

        // ViewPager gives the offset from the left page of the visible pair, so a drag toward the
        // next page starts near 0 and one toward the previous page starts near 1. Example: a first
        // sample of 0.1 sets right.
        if (checkDirection) {
            if (THRESHOLD_OFFSET > positionOffset) {
                right = true;
                left = false;
            } else {
                left = true;
                right = false;
            }
            checkDirection = false;
        }

        int currentItem = pager.getCurrentItem();
        // lastItem is the final pager index and snLastItem the one before it; with 3 profiles and
        // S static entries they are S+2 and S+1.
        int lastItem = profiles.size() - 1 + MainPagerAdapter.STATIC_PAGER_ENTRIES;
        int snLastItem = profiles.size() - PAGER_INVISIBLE_PAGE_LIST + MainPagerAdapter.STATIC_PAGER_ENTRIES;

        // The left arrow follows the offset on moves around the main and menu pages in the
        // matching direction, is hidden otherwise on the menu page, and is fully shown on every
        // other page.
        if (currentItem == MainPagerAdapter.MAIN_FRAGMENT_INDEX && left && oldPage < PAGER_INVISIBLE_PAGE_LIST)
            arrowL.setAlpha(positionOffset);

        else if (currentItem == MainPagerAdapter.MENU_FRAGMENT_INDEX && right)
            arrowL.setAlpha(positionOffset);

        else if (currentItem == MainPagerAdapter.MENU_FRAGMENT_INDEX)
            arrowL.setAlpha(0f);

        else arrowL.setAlpha(1f);

        // The right arrow fades as 1 minus the offset near the end of the list (offset 0.3 gives
        // alpha 0.7), is hidden while resting on the last page, and is fully shown elsewhere.
        if (currentItem == snLastItem && right && oldPage >= snLastItem)
            arrowR.setAlpha(1 - positionOffset);

        else if (currentItem == lastItem && left)
            arrowR.setAlpha(1 - positionOffset);

        else if (currentItem == lastItem)
            arrowR.setAlpha(0f);

        else arrowR.setAlpha(1f);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onPageSelected(int position) {
        // Marks as focused every attached fragment whose hashCode equals that of the selected
        // page's fragment, and tells each wheel or profile fragment whether it has focus.
        Object instantiated = adapter.instantiateItem(pager, position);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
            for (int i = 0; i < fragments.size(); i++) {
                // Boxed Boolean auto-unboxes when passed to onFocus.
                Boolean focused = false;
                Object fragment = fragments.get(i);
                if (fragment != null) {
                    if (instantiated.hashCode() == fragment.hashCode()) {
                        focused = true;
                    }

                    if (fragment instanceof WheelFragment)
                        ((WheelFragment) fragment).onFocus(focused);

                    if (fragment instanceof AbstractProfileFragment)
                        ((AbstractProfileFragment) fragment).onFocus(focused);
                }
            }

        // Each page sends its own tracking and analytics screen; profile pages beyond the fixed
        // indexes fall to the default and are reported like the location list.
        switch (position) {
            case MainPagerAdapter.MENU_FRAGMENT_INDEX:
                TrackingUtils.trackOverviewAppeared(this);
                AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.MENU_OVERVIEW);

                if (fragmentMenuScrollView == null || fragmentWheelScrollView == null)
                    initScrollViews();

                // Moves the wheel page to its bottom, then copies its scroll position to the menu
                // page after 100 ms rather than at once, so the value read reflects fullScroll's
                // effect.
                fragmentWheelScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                if (fragmentMenuScrollView != null && fragmentWheelScrollView != null)
                    fragmentMenuScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragmentMenuScrollView.setScrollY(fragmentWheelScrollView.getScrollY());
                        }
                    }, 100);
                break;
            case MainPagerAdapter.MAIN_FRAGMENT_INDEX:
                TrackingUtils.trackMainFragment(this, displayedPageInWheelFragment);
                AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.getWheelScreenName(displayedPageInWheelFragment));
                break;

            case MainPagerAdapter.LOCATION_FRAGMENT_INDEX:
                TrackingUtils.trackListGasStationAppeared(this);
                AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.GASSTATION_OVERVIEW);
                break;

            default:
                TrackingUtils.trackListGasStationAppeared(this);
                AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.GASSTATION_OVERVIEW);
                break;
        }

        // Reported on every page change; the arrow flag is reset right after it is used so the
        // next swipe is not counted as an arrow click.
        AnalyticsImpl.getInstance().didSwipeBetweenScreens(position, navigationArrowClicked);
        if (navigationArrowClicked) {
            navigationArrowClicked = false;
        }

        // The top ad placeholder is visible only on the main page and removed from layout on all
        // others.
        if (position == MainPagerAdapter.MAIN_FRAGMENT_INDEX) {
            findViewById(R.id.top_ad_placeholder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_ad_placeholder).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Deep-copies each profile so onResume can tell whether profiles were added or removed
        // while the screen was paused.
        profilesCopy = clone(profiles);

        // Premium users never start the ad loop, so there is nothing to cancel for them.
        if (!((FCApplication) getApplication()).isPremiumEnabled())
            adButtonHandler.removeCallbacks(adRunnable);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profiles may have changed in another screen, so the manager reloads and both the adapter
        // and indicator are refreshed before counts are compared.
        manager.load();

        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();

        // An interstitial is considered only when no help screen is about to appear and AdUtils
        // allows one; show is called a second time when wasBackground reports true afterwards.
        if (!HelpController.willShowHelpScreen(Preferences.getInstance(this))) {
            if (AdUtils.shouldShowInterstitial(this)) {
                interstitialAd.show(this);
                if (interstitialAd.wasBackground())
                    interstitialAd.show(this);
            }
        }
        interstitialAd.setLeftForAd(false);

        // Compares the reloaded profiles with the paused snapshot; the indicator only jumps when
        // the connectivity receiver reports an active network.
        updateCopyOfCurrentProfiles();
        if (profiles.size() > profilesCopy.size()) {
            if (getFCApplication().getConnectivityBroadcastReceiver().getActiveNetworkInfo() != null) {
                // A new profile selects index size minus 1 plus 3; with 4 profiles that is index
                // 6. The right arrow is hidden there.
                indicator.setCurrentItem(profiles.size() - 1 + 3);
                arrowR.setAlpha(0f);
            }
        } else if (profiles.size() < profilesCopy.size()) {
            // With fewer profiles than before, every page is rebuilt and the indicator moves to
            // index PAGER_INVISIBLE_PAGE_LIST minus 1, which is 1.
            profileDeletedAtHomeScreen();
            if (getFCApplication().getConnectivityBroadcastReceiver().getActiveNetworkInfo() != null) {
                indicator.setCurrentItem(PAGER_INVISIBLE_PAGE_LIST - 1);
                getTopBar().setRightButton(null, null);
                // The right arrow is hidden only when index 1 is also the last index used above,
                // which is size minus 1 plus 3.
                if (PAGER_INVISIBLE_PAGE_LIST - 1 == profiles.size() - 1 + 3)
                    arrowR.setAlpha(0f);
            }

        }
        // The stored snapshot replaces the onPause copy, so the next resume compares against the
        // state just shown.
        updateCopyOfStoredProfiles();

        // Starts the ad fetch loop; AdRunnable reschedules itself every minute after each
        // completed fetch.
        if (!((FCApplication) getApplication()).isPremiumEnabled())
            adButtonHandler.post(adRunnable);
    }

    private void updateCopyOfCurrentProfiles() {
        profiles = manager.makeImmutableCopyOfCurrentProfiles();
    }

    private void updateCopyOfStoredProfiles() {
        profilesCopy = manager.makeImmutableCopyOfStoredProfiles();
    }

    @Override
    public void onWheelIndexChanged(int position) {
        if (listener == null)
            return;

        listener.onWheelIndexChanged(position);
        this.displayedPageInWheelFragment = position;
    }

    public void registerOnWheelIndexChangeListener(WheelFragment.OnWheelIndexChangeListener l) {
        this.listener = l;
    }

    public void unregisterOnWheelIndexChangeListener() {
        this.listener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_nowhere);

        // isFirstStart starts true for each new activity instance, so this screen event is sent on
        // every creation.
        if (isFirstStart) {
            AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.SEARCH_GASSTATION_CHEAPEST);
            isFirstStart = false;
        }

        retryDialogDelegate =  new RetryDialogDelegate();

        indicator = (MainPagerPageIndicator) findViewById(R.id.indicator);
        pager = (StopSwipeViewPager) findViewById(R.id.pager);
        // The pager reports paging being turned on or off (the ad overlay turns it off), and the
        // arrows are enabled or disabled to match.
        this.pager.setOnPagingEnabledStateChangedCallback(new StopSwipeViewPager.OnPagingEnabledStateChangedCallback() {
            @Override public void onPagingEnabledStateChanged(boolean pagingEnabled) {
                if (pagingEnabled)
                    MainActivity.this.enableArrows();
                else
                    MainActivity.this.disableArrows();
            }
        });
        topBar = (TopBarView) findViewById(R.id.topbar);

        manager = getFCApplication().getProfileManager();
        manager.load();

        // The fuel-type summary is logged once per app, guarded by an application-level flag that
        // logFuelTypesTrackedEvent sets.
        if (!FCApplication.instance.isFuelTypesTrackedEventSent())
            logFuelTypesTrackedEvent(manager.getSavedProfiles());

        adapter = new MainPagerAdapter(getSupportFragmentManager(), manager);

        // Keeps two pages on each side of the current one alive, so neighbouring fragments keep
        // their views during swipes.
        pager.setOffscreenPageLimit(PAGER_INVISIBLE_PAGE_LIST);
        pager.setAdapter(adapter);
        // The indicator drives the pager and starts on page 1; page change events reach this
        // activity through the indicator rather than the pager directly.
        indicator.setViewPager(pager, 1);
        indicator.setOnPageChangeListener(this);

        adButton = (ImageButton) getTopBar().findViewById(R.id.ad_button);
        adWebView = (WebView) findViewById(R.id.adWebView);
        // JavaScript is enabled for ad pages; CustomWebViewClient decides which links leave the
        // web view.
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.setWebViewClient(new CustomWebViewClient());
        setUpAdButton();

        // The ad configuration URL comes from resources unless the starting intent supplies
        // EXTRA_AD_ICON_URL.
        Intent startIntent = getIntent();
        String overridenAdConfigurationUrl = getString(R.string.configured_ad_icon_url);
        if (startIntent.hasExtra(EXTRA_AD_ICON_URL)) {
            overridenAdConfigurationUrl = startIntent.getStringExtra(EXTRA_AD_ICON_URL);
        }

        // Connect, read and write each time out after 8000 ms, so a slow ad server cannot block
        // fetches for long.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(8000L, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(8000L, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(8000L, TimeUnit.MILLISECONDS);

        // The provider fetches on its own single-thread executor and is destroyed in onDestroy.
        adIconProvider = new AdIconProvider(okHttpClient, this, overridenAdConfigurationUrl, Executors.newSingleThreadExecutor());

        AppSettings appSettings = getFCApplication().getAppSettings();

        // A server-configured alert is shown on each creation when settings exist and ask for it,
        // using the title as the dialog tag.
        if (appSettings != null && appSettings.getShowAlert()) {
            String title = appSettings.getAlertTitle();
            String message = appSettings.getAlertMessage();

            AlertMessageDialog.instance(title, message).show(getFragmentManager(), title);
        }

        mainViewContainer = (ViewGroup) findViewById(R.id.act_main);
        // Registers for scroll and layout events on the whole view tree, which feed
        // onScrollChanged and onGlobalLayout; both are removed in onDestroy.
        mainViewContainer.getViewTreeObserver().addOnScrollChangedListener(this);
        mainViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Both copies are taken here so the first onResume comparison starts from matching lists.
        updateCopyOfCurrentProfiles();

        updateCopyOfStoredProfiles();

        initArrows();

        interstitialAd = InterstitialAd.getInstance();

        AppStatus.get(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (onUserInteractionListener != null)
            onUserInteractionListener.onUserInteraction();
    }

    @Override
    protected void onStart() {
        super.onStart();

        initInfoOnlineSurvey();

        switch (getViewPager().getCurrentItem()) {
            case MainPagerAdapter.MENU_FRAGMENT_INDEX:
                TrackingUtils.trackOverviewAppeared(this);
                break;
            case MainPagerAdapter.MAIN_FRAGMENT_INDEX:
                TrackingUtils.trackMainFragment(this, displayedPageInWheelFragment);
                break;
            case MainPagerAdapter.LOCATION_FRAGMENT_INDEX:
                TrackingUtils.trackListGasStationAppeared(this);
                break;
            default:
                TrackingUtils.trackListGasStationAppeared(this);
                break;
        }

        // Sponsorship impressions are reported only when sponsorship is enabled, for the page
        // visible on start.
        if (SponsorshipHelper.instance.isSponsorshipEnabled()) {
            reportSponsorshipShown(this.getViewPager().getCurrentItem());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session started in onStart through initInfoOnlineSurvey.
        IRLSession.terminateSession();

        if (!((FCApplication) getApplication()).isPremiumEnabled())
            adButtonHandler.removeCallbacks(adRunnable);
    }

    @SuppressLint("StringFormatInvalid")
    private void initInfoOnlineSurvey() {
        // Initialises and starts a session on each onStart, with debug output following the
        // library's debug flag.
        IRLSession.initIRLSession(this, getString(R.string.info_online_identifier), DebugingUtils.shouldDebug);
        IRLSession.startSession();
    }

    private void reportSponsorshipShown(int currentItem) {
        switch (currentItem) {
            case MainPagerAdapter.MENU_FRAGMENT_INDEX: break;
            case MainPagerAdapter.MAIN_FRAGMENT_INDEX:
                AnalyticsImpl.getInstance().didShowSponsorshipCircleImage(SponsorshipHelper.instance.getCampaignName());
                break;
            case MainPagerAdapter.LOCATION_FRAGMENT_INDEX:
                AnalyticsImpl.getInstance().didShowSponsorshipListImage(SponsorshipHelper.instance.getCampaignName());
                break;
            default:
                // Other indexes are profile pages; only those whose fragment is a location
                // fragment count as a list impression, and out-of-range indexes are skipped.
                if (adapter != null && pager != null && currentItem >= 0 && currentItem < adapter.getCount()) {
                    Object instantiated = adapter.instantiateItem(pager, currentItem);
                    if (instantiated instanceof AbstractLocationFragment) {
                        AnalyticsImpl.getInstance().didShowSponsorshipListImage(SponsorshipHelper.instance.getCampaignName());
                    }
                }
                break;
        }
    }

    private void preAnimate() {
        if (fragment != null)
            fragment.preAnimate();
    }

    @Override
    public void onScrollChanged() {
        // Scroll views are looked up lazily after invalidation, since fragments may recreate them.
        if (scrollbarReferencesInvalidated) {
            initScrollViews();
            scrollbarReferencesInvalidated = false;
        }

        if (fragmentWheelScrollView == null || fragmentMenuScrollView == null) {
            return;
        }

        // Copies the vertical scroll of the visible page onto the other one, menu to wheel or
        // wheel to menu; other pages are ignored.
        int currentPagerItem = pager.getCurrentItem();
        switch (currentPagerItem) {
            case MainPagerAdapter.MENU_FRAGMENT_INDEX: {
                int newScrollY = fragmentMenuScrollView.getScrollY();
                fragmentWheelScrollView.setScrollY(newScrollY);
                break;
            }
            case MainPagerAdapter.MAIN_FRAGMENT_INDEX: {
                int newScrollY = fragmentWheelScrollView.getScrollY();
                fragmentMenuScrollView.setScrollY(newScrollY);
                break;
            }
        }
    }

    public void invalidateScrollbarReferences() {
        scrollbarReferencesInvalidated = true;
    }

    /**
     * Uses each profile's own clone so later changes to live profiles do not alter the snapshot.
     */
    private ArrayList<Profile> clone(List<Profile> profilesToClone) {
        ArrayList<Profile> cloned = new ArrayList<Profile>(profilesToClone.size());
        for (Profile profile : profilesToClone)
            cloned.add(profile.clone());
        return cloned;
    }

    private void disableArrows() {
        arrowL.setEnabled(false);
        arrowR.setEnabled(false);
    }

    private void enableArrows() {
        arrowL.setEnabled(true);
        arrowR.setEnabled(true);
    }

    private void initArrows() {
        arrowL = (ImageView) findViewById(R.id.arrow_l);
        arrowR = (ImageView) findViewById(R.id.arrow_r);

        arrowL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationArrowClicked = true;
                // The left arrow never goes below index 0.
                if (pager.getCurrentItem() > 0)
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });
        arrowR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationArrowClicked = true;
                // The index is not checked against the end here; ViewPager clamps an index past
                // the last page to the last page.
                if (pager.getCurrentItem() >= 0)
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so the interstitial state is updated before
        // onResume checks whether to show one.
        if (requestCode == REQUEST_CODE_CUSTOM_AD) {
            interstitialAd.setHasShown(true);
            interstitialAd.setLeftForAd(false);
        }
	}

    private void logFuelTypesTrackedEvent(List<Profile> profiles) {
        // Counts saved profiles by type; a profile that is none of the three types is counted in
        // none.
        int savedProfile = 0, savedLocations = 0, savedFavourite = 0;
        for (Profile profile: profiles) {
            if (profile instanceof RouteProfile) {
                savedProfile++;
            } else if (profile instanceof LocationProfile) {
                savedLocations++;
            } else if (profile instanceof FavoriteProfile) {
                savedFavourite++;
            }
        }
        // Starts with every available fuel type set to false, then marks the global default and
        // each profile's fuel type as true, which may add types not in the available list.
        HashMap<String, Boolean> savedFuelTypesPresent = new HashMap<>();
        String[] availableFuelTypesClone = FCApplication.instance.getFuelTypes();
        for (String type : availableFuelTypesClone) {
            savedFuelTypesPresent.put(type, false);
        }

        boolean savedOtherFuel = false;
        // With no available fuel types, nothing is marked and savedOtherFuel stays false, but the
        // empty map is still sent.
        if (!savedFuelTypesPresent.isEmpty()) {
            String[] knownFuelTypeNames = {"Super", "Diesel", "Super E10"};
            // Check for global default fuel type
            Preferences preferences = Preferences.getInstance(this);
            String globalDefaultFuelType = preferences.getString("fuel");
            if (!TextUtils.isEmpty(globalDefaultFuelType))
                savedFuelTypesPresent.put(globalDefaultFuelType, true);

            // Check for fuel types of profiles
            for (Profile profile: profiles) {
                savedFuelTypesPresent.put(profile.getFuelType(), true);
            }

            // Check for all other fuel types in the dictionary
            for (String key : savedFuelTypesPresent.keySet()) {

                // savedOtherFuel becomes true as soon as one used type matches none of the three
                // known names, ignoring case. Example: a profile using "LPG" sets it, "diesel"
                // does not.
                if (savedFuelTypesPresent.get(key)) {
                    // test if fuel type is known type
                    boolean isKnownType = false;
                    for (String name : knownFuelTypeNames) {
                        if (name.equalsIgnoreCase(key)) {
                            isKnownType = true;
                        }
                    }

                    if (!isKnownType) {
                        savedOtherFuel = true;
                        break;
                    }
                }
            }
        }

        // Log event
        AnalyticsImpl.getInstance().fuelTypesTracked(savedProfile, savedLocations, savedFavourite, savedOtherFuel, savedFuelTypesPresent);

        // Set after sending, so the event is not logged again on the next creation.
        FCApplication.instance.setFuelTypesTrackedEventSent(true);
    }

    private void setUpAdButton() {
        if (getFCApplication().isPremiumEnabled())
            return;

        // A header ad click needs a connection: it loads the header ad page, stops the ad loop and
        // paging, and turns the left top bar button into a back button that closes the overlay.
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isInternetConnectionAvailable(MainActivity.this)) {
                    adWebView.loadUrl(adIconProvider.getHeaderWebsiteUrl());
                    adWebView.setVisibility(View.VISIBLE);
                    adButton.setVisibility(View.INVISIBLE);
                    getTopBar().hideAdButton();
                    adButtonHandler.removeCallbacks(adRunnable);
                    pager.setPagingEnabled(false);

                    getTopBar().setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCustomAdClosed(v);
                        }
                    });
                } else {
                    // Offline, only an error dialog whose button does nothing beyond closing is
                    // shown.
                    new ErrorDialog(MainActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, getString(R.string.dialog_error_message_webview), getString(android.R.string.ok)).show();
                }
            }
        });
    }

    /**
     * Hides and resets the ad web view, then undoes what opening it did: hides the view passed in,
     * shows the ad button for non-premium users, restarts the ad loop and paging.
     */
    private void onCustomAdClosed(View v) {
        adWebView.setVisibility(View.GONE);
        // Clearing the cache and loading a blank page stops the previous ad page from showing when
        // the overlay is opened again.
        adWebView.clearCache(true);
        adWebView.loadUrl("about:blank");
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
        if (!getFCApplication().isPremiumEnabled())
            getTopBar().showAdButton();
        adButtonHandler.post(adRunnable);
        pager.setPagingEnabled(true);
        // The top bar is handed back to the current fragment, as after a swipe settles, so its own
        // buttons replace the back button.
        int currentItem = pager.getCurrentItem();
        Object instantiated = adapter.instantiateItem(pager, currentItem);

        if (instantiated == null) {
            return;
        }

        if (instantiated instanceof AbstractFragment) {
            AbstractFragment createdFragment = (AbstractFragment) instantiated;
            createdFragment.registerTopBarButtons(topBar);
            createdFragment.resetBackState();
        }
    }

    @Override
    public void transformPage(View page, float position) {
    }

    /**
     * Works only when the flipper has exactly four image children: the first three get the wheel
     * icon and the last gets the active icon. updateUi runs even without a flipper.
     */
    public void setAdButtonFlipperAd() {
        if (adButtonFlipper != null) {
            int childCount = adButtonFlipper.getChildCount();
            if (childCount != 4) {
                return;
            }

            for (int i = 0; i < childCount; i++) {
                ImageView imageView = ((ImageView)adButtonFlipper.getChildAt(i));
                if (i < childCount - 1) {
                    imageView.setImageBitmap(adIconProvider.getWheelIconBitmap());
                } else {
                    imageView.setImageBitmap(adIconProvider.getWheelActiveIconBitmap());
                }
            }
        }
        adRunnable.updateUi();
    }

    /**
     * Skips null flippers and ones with fewer than four children; the bottom half overlay and
     * show-ad button are looked up from the wheel flipper's root view.
     */
    public void setFlipperContentAd(CompanionFlipper flipper, int contentViewId, int bottomHalfViewId) {
        if (flipper == null) {
            return;
        }
        int childCount = flipper.getChildCount();
        // The wheel's flipper holds a fifth child, the survey, after the ad page.
        if (childCount < 4) {
            return;
        }

        View rootView = wheelFlipper.getRootView();
        ImageView contentImageView = (ImageView) flipper.getRootView().findViewById(contentViewId);
        View bottomHalfView = rootView.findViewById(bottomHalfViewId);
        Button showAdButton = (Button) rootView.findViewById(R.id.view_wheel_item_showad);

        // Full-size content gets a circular tap target; half-size content is not tappable and
        // instead shows the bottom overlay and a show-ad button carrying the provider's text and
        // the current adClickListener.
        if (contentImageView != null) {
            contentImageView.setImageBitmap(adIconProvider.getWheelContentBitmap());
            if (!adIconProvider.isContentTypeHalf()) {
                enableAdClickable(contentImageView);
            } else {
                disableAdClickable(contentImageView);
            }
            updateVisibilityOfHalfWheelOverlay(bottomHalfView);

            if (showAdButton != null) {
                showAdButton.setVisibility(adIconProvider.isContentTypeHalf() ? View.VISIBLE : View.GONE);
                showAdButton.setOnClickListener(adIconProvider.isContentTypeHalf() ? adClickListener : null);
                if (adIconProvider.isContentTypeHalf()) {
                    showAdButton.setText(adIconProvider.getAdButtonText());
                }
            }
        } else {
            // Without a content image, the show-ad button and the overlay are both removed from
            // layout.
            updateVisibility(showAdButton, View.GONE);
            updateVisibility(bottomHalfView, View.GONE);
        }
    }

    private void updateVisibilityOfHalfWheelOverlay(View view) {
        updateVisibility(view, adIconProvider.isContentTypeHalf() ? View.VISIBLE : View.GONE);
    }

    private void disableAdClickable(ImageView imageView) {
        imageView.setOnTouchListener(null);
    }

    /**
     * Returning true on ACTION_DOWN claims the gesture, so ACTION_UP is delivered and decides
     * whether the tap counts.
     */
    private void enableAdClickable(ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Radius is half the width and the centre sits at half width and half
                        // height; for a 200 by 300 view that is radius 100 at (100, 150). Taps
                        // that isPointInCircle rejects are consumed without a click.
                        double viewRadius = v.getWidth() / 2.0d;
                        double viewCenterX = viewRadius;
                        double viewCenterY = v.getHeight() / 2.0d;
                        if(Utils.isPointInCircle(viewCenterX, viewCenterY, viewRadius, event.getX(), event.getY())) {
                            if (adClickListener != null) {
                                adClickListener.onClick(v);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void updateVisibility(View v, int visibility) {
        if (v != null)
            v.setVisibility(visibility);
    }

    /**
     * Each flipper setter applies the current ad content at once, so a fragment attaching after
     * the configuration loaded still shows it.
     */
    public void setAdButtonFlipper(CompanionFlipper flipper) {
        this.adButtonFlipper = flipper;
        setAdButtonFlipperAd();
    }

    public void setWheelFlipper(CompanionFlipper flipper) {
        this.wheelFlipper = flipper;
        setFlipperContentAd(wheelFlipper, R.id.wheel_item_ad_image, R.id.wheel_ad_bottom_half);
    }

    public void setMenuFlipper(CompanionFlipper flipper) {
        this.menuFlipper = flipper;
        setFlipperContentAd(menuFlipper, R.id.menu_item_ad_image, R.id.menu_ad_bottom_half);
    }

    public void setFragmentMenuScrollViewContainer(View fragmentMenuScrollViewContainer) {
        this.fragmentMenuScrollViewContainer = fragmentMenuScrollViewContainer;
    }

    public void setFragmentMenuFlipperContainer(View fragmentMenuFlipperContainer) {
        this.fragmentMenuFlipperContainer = fragmentMenuFlipperContainer;
    }

    public void setFragmentWheelScrollViewContainer(LinearLayout fragmentWheelScrollViewContainer) {
        this.fragmentWheelScrollViewContainer = fragmentWheelScrollViewContainer;
    }

    public void setFragmentWheelFlipperContainer(View fragmentWheelFlipperContainer) {
        this.fragmentWheelFlipperContainer = fragmentWheelFlipperContainer;
    }

    @Override
    protected void onOverlayHidden() {
        super.onOverlayHidden();
        // Assumes the fragment at pager index 1 is the wheel fragment, and reloads stations only
        // once it is attached and has a view.
        WheelFragment wheelFragment = (WheelFragment) adapter.instantiateItem(getViewPager(), 1);
        if (wheelFragment != null && wheelFragment.isAdded() && wheelFragment.getView() != null) {
            wheelFragment.loadStations(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Set first so a pending ad configuration callback stops before touching views being torn
        // down.
        isDestroyed = true;
        mainViewContainer.getViewTreeObserver().removeOnScrollChangedListener(this);
        // removeOnGlobalLayoutListener exists only from API 16; on older devices the layout
        // listener stays registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        // Destroys the provider, which was created with its own single-thread executor, before the
        // activity finishes destroying.
        adIconProvider.destroy();

        super.onDestroy();
    }

    private void initScrollViews() {
        fragmentWheelScrollView = (ScrollView) findViewById(R.id.fragment_wheel_scroll_View);
        fragmentMenuScrollView = (ScrollView) findViewById(R.id.fragment_menu_scroll_view);
    }

    /**
     * The header ad button is activated according to the provider's header flag.
     */
    private void setUpAdInHeader() {
        getTopBar().activateAdButton(adIconProvider.getHeaderIsActive());
    }

    /**
     * Refreshes the flippers before adClickListener is reassigned below, so these refreshes attach
     * the listener held from the previous load; the wheel's show-ad view gets the new one directly
     * afterwards.
     */
    private void setUpAdsInWheel() {
        setAdButtonFlipperAd();
        setFlipperContentAd(wheelFlipper, R.id.wheel_item_ad_image, R.id.wheel_ad_bottom_half);
        setFlipperContentAd(menuFlipper, R.id.menu_item_ad_image, R.id.menu_ad_bottom_half);

        // Same flow as the header ad button, except that it opens the wheel ad's page.
        adClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isInternetConnectionAvailable(MainActivity.this)) {
                    adWebView.loadUrl(adIconProvider.getWheelWebsiteUrl());
                    adWebView.setVisibility(View.VISIBLE);
                    adButton.setVisibility(View.INVISIBLE);
                    getTopBar().hideAdButton();
                    adButtonHandler.removeCallbacks(adRunnable);
                    pager.setPagingEnabled(false);

                    getTopBar().setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCustomAdClosed(v);
                        }
                    });
                } else {
                    new ErrorDialog(MainActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, getString(R.string.dialog_error_message_webview), getString(android.R.string.ok)).show();
                }
            }
        };
        if (wheelFlipper != null) {
            ((TextView)wheelFlipper.getRootView().findViewById(R.id.view_wheel_item_showad)).setOnClickListener(adClickListener);
        }
    }

    /**
     * Forms the ad loop: run asks the provider to fetch, a configuration change is moved onto the
     * UI thread, and a completed fetch schedules the next run on the shared handler.
     */
    private class AdRunnable implements Runnable, AdIconProvider.OnAdUpdateListener {

        private static final int AD_ICON_REFRESH_INTERVAL_IN_MS = 60000;

        /**
         * Applies a new ad configuration to the header, the flippers and the icons, in that order,
         * unless the activity is already destroyed.
         */
        private Runnable configLoadedRunnable = new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) {
                    return;
                }

                setUpAdInHeader();
                setUpAdsInWheel();
                updateUi();
            }
        };

        @Override
        public void run() {
            adIconProvider.fetch(this);
        }

        @Override
        public void onAdConfigChanged() {
            // Provider callbacks may come from its executor thread, so view work is moved to the
            // UI thread.
            runOnUiThread(configLoadedRunnable);
        }

        @Override
        public void onCompleted() {
            // Rescheduling happens only after a fetch completes, so runs never overlap; the
            // interval is one minute.
            adButtonHandler.postDelayed(this, AD_ICON_REFRESH_INTERVAL_IN_MS);
        }

        /**
         * The header icon keeps its previous image until a bitmap is available; the wheel ad's
         * parent is shown or made invisible (keeping its space) only once the provider reports a
         * wheel flag.
         */
        public void updateUi() {
            if (adIconProvider.getHeaderIconBitmap() != null) {
                adButton.setImageBitmap(adIconProvider.getHeaderIconBitmap());
            }
            if (adButtonFlipper != null) {
                if (adIconProvider.getWheelIsActive() != null) {
                    ((ViewGroup) adButtonFlipper.getParent()).setVisibility(adIconProvider.getWheelIsActive() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // Play Store links close the ad overlay and try to open in the Play Store app; other
            // URLs load in the web view as usual.
            if (isPlayStoreLink(url)) {
                // Passing the left top bar button hides it as part of closing the overlay.
                onCustomAdClosed(getTopBar().getLeftButton());
                try {
                    Intent openGoogleMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    openGoogleMarket.setPackage("com.android.vending");  // force Google Play
                    startActivityForResult(openGoogleMarket, REQUEST_CODE_CUSTOM_AD);
                    // Marked after the Play Store activity starts; onActivityResult clears it when
                    // that activity returns.
                    interstitialAd.setLeftForAd(true);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // Without the Play Store app the link loads in the web view instead.
                    webView.loadUrl(url);
                    return false;
                }
            }
            return false;
        }

        /**
         * A substring match, so a Play Store apps URL anywhere in the link, over http or https,
         * counts.
         */
        private boolean isPlayStoreLink(String url) {
            return url.contains("http://play.google.com/store/apps") || url.contains("https://play.google.com/store/apps");
        }
	}
}
