/*
 * Main menu screen: a wheel-driven flipper plus five entries that open other screens and slide in
 * from the left each time the fragment resumes. The fragment shares views with MainActivity:
 * onViewCreated hands it the flipper and the container views, and registers this fragment so wheel
 * index changes switch the flipper page, which onDestroyView undoes. Each entry's animation is
 * built once in initControls and kept in a map keyed by the view; preAnimate hides the entries and
 * arms a flag, and animate uses up that flag so each arming plays the slide-in once. The flipper
 * page is written to the saved state and restored when the view is recreated.
 */
package de.meldalio.fuelcompanion.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import de.meldalio.fuelcompanion.activities.AbstractProfileActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.ProfileActivity;
import de.meldalio.fuelcompanion.activities.SearchGasStationActivity;
import de.meldalio.fuelcompanion.activities.SettingsActivity;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.CompanionFlipper;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

import java.util.HashMap;
import java.util.Map;

public class MenuFragment extends AbstractFragment implements WheelFragment.OnWheelIndexChangeListener, View.OnClickListener {

    /**
     * Saved-state key for the flipper page that is shown.
     */
    private static final String BUNDLE_WHEEL_INDEX = "wheelindex";

    private CompanionFlipper companionFlipper;

    private View menuAddRoute;
    private View menu_scrollview_container;
    private View menuSearchGasStation;
    private View menuAddDestination;
    private View menuSettings;
    private View menuReportProblem;

    /**
     * Set only in prepareViewSync, and only when the host is a MainActivity; onViewCreated uses it
     * right after that call.
     */
    private MainActivity mainActivity;
    private RelativeLayout menuFlipperContainer;
    private View fragmentMenuPresenterAdContainer;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onCreateView");
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onDestroyView() {
        // Undoes the wheel listener registration made in initListeners; it is skipped while the
        // activity is finishing.
        if(!isActivityFinishing()) {
            unregisterWheelListener();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the entries and replays the staggered slide-in each time the fragment comes back
        // to the foreground, not only on first creation.
        preAnimate();
        animate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_WHEEL_INDEX, companionFlipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(isActivityFinishing()){
            return;
        }

        initControls(view);
        initListeners();
        // Starts on page 0 unless a saved state holds a page index.
        int displayedChild = 0;
        if(savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_WHEEL_INDEX)) {
            displayedChild = savedInstanceState.getInt(BUNDLE_WHEEL_INDEX);
        }
        // Must run before the next two MainActivity calls, because it is what assigns
        // mainActivity.
        prepareViewSync();
        companionFlipper.setDisplayedChild(displayedChild, false);
        mainActivity.invalidateScrollbarReferences();
        mainActivity.setMenuFlipper(companionFlipper);
    }

    @Override
    public void onWheelIndexChanged(int pageIndex) {
        // On every API level the flipper switches page without animation.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            companionFlipper.setDisplayedChild(pageIndex, false);
        }else{
            companionFlipper.setDisplayedChild(pageIndex, false);
        }
    }

    @Override
    public void onClick(View v) {

        if(v == menuSettings){
            AnalyticsUtils.send(
                    getFCApplication(),
                    AnalyticsUtils.ScreenName.MENU_OVERVIEW,
                    AnalyticsUtils.EventCategory.ACTIVATION,
                    AnalyticsUtils.EventAction.NAVIGATION,
                    getString(R.string.menu_item_settings));
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            getActivity().startActivityForResult(intent, 0);
        }else if(v == menuAddDestination){
            AnalyticsUtils.send(
                    getFCApplication(),
                    AnalyticsUtils.ScreenName.MENU_OVERVIEW,
                    AnalyticsUtils.EventCategory.ACTIVATION,
                    AnalyticsUtils.EventAction.NAVIGATION,
                    getString(R.string.menu_item_add_destination));
            // Destinations and routes open the same ProfileActivity; only the bundle differs.
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtras(AbstractProfileActivity.createLocationBundle());
            getActivity().startActivityForResult(intent, 0);
        }
        else if(v == menuAddRoute) {
            AnalyticsUtils.send(
                    getFCApplication(),
                    AnalyticsUtils.ScreenName.MENU_OVERVIEW,
                    AnalyticsUtils.EventCategory.ACTIVATION,
                    AnalyticsUtils.EventAction.NAVIGATION,
                    getString(R.string.menu_item_add_route));
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtras(AbstractProfileActivity.createRouteBundle());
            getActivity().startActivityForResult(intent, 0);
        }
        else if (v == menuSearchGasStation) {
            AnalyticsUtils.send(
                    getFCApplication(),
                    AnalyticsUtils.ScreenName.MENU_OVERVIEW,
                    AnalyticsUtils.EventCategory.ACTIVATION,
                    AnalyticsUtils.EventAction.NAVIGATION,
                    getString(R.string.menu_item_search_gasstation));
            getActivity().startActivityForResult(new Intent(getActivity(), SearchGasStationActivity.class), 0);
        }
        else if(v == menuReportProblem){
            AnalyticsUtils.send(
                    getFCApplication(),
                    AnalyticsUtils.ScreenName.SETTINGS_HELP);
            // The report body holds the API level, release name and device model, followed by a
            // fixed trailing string.
            int apiLevel = Build.VERSION.SDK_INT;
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;
            String report = "INFO:\nAndroid API level: " + apiLevel + " Version - " + release + " Model: " + model + " App Version: 325021 C: 1.16.4";
            Utils.sendEmail(getActivity(), null, report, false);
        }
    }

    @Override
    public void registerTopBarButtons(TopBarView topBarView) {
    }

    /**
     * Holds one prepared animation per menu entry, filled in initAnimations and read in
     * startAnimation.
     */
    private Map<View,Animation> animations = new HashMap<>();
    /**
     * Armed by preAnimate and cleared by animate, so the slide-in plays once per hide.
     */
    private boolean animationIsReady = false;

    public void animate()
    {
        // Without a prior preAnimate the entries are already visible, and replaying the slide-in
        // would restart them mid-screen.
        if (!animationIsReady) {
            return;
        }

        // Cleared before starting, so a second call before the next preAnimate does nothing.
        animationIsReady = false;

        startAnimation(menuAddDestination);
        startAnimation(menuAddRoute);
        startAnimation(menuSearchGasStation);
        startAnimation(menuSettings);
        startAnimation(menuReportProblem);
    }

    private void initControls(View view) {
        companionFlipper = (CompanionFlipper) view.findViewById(R.id.menu_wheel_viewflipper);
        menuAddDestination = view.findViewById(R.id.menu_item_add_destination);
        menuAddRoute = view.findViewById(R.id.menu_item_add_route);
        menuSearchGasStation = view.findViewById(R.id.menu_item_search_gasstation);
        menuSettings = view.findViewById(R.id.menu_item_settings);
        menuReportProblem = view.findViewById(R.id.menu_item_report_problem);
        menu_scrollview_container = view.findViewById(R.id.fragment_menu_scroll_view_container);

        // The flipper and its container are brought to the front so they draw above the sibling
        // views they overlap.
        companionFlipper.bringToFront();
        menuFlipperContainer = (RelativeLayout) view.findViewById(R.id.menu_flipper_container);
        menuFlipperContainer.bringToFront();
        fragmentMenuPresenterAdContainer = view.findViewById(R.id.fragment_menu_presenter_ad_container);

        if (SponsorshipHelper.instance.isSponsorshipEnabled()) {
            initSponsorship(view);
        }

        /* hide items before their animation starts. */
        preAnimate();

        initAnimations();
    }

    public void preAnimate()
    {
        // hide all buttons before the animation begins; also called from onResume.
        animationIsReady = true;
        menuAddDestination.setVisibility(View.INVISIBLE);
        menuAddRoute.setVisibility(View.INVISIBLE);
        menuSearchGasStation.setVisibility(View.INVISIBLE);
        menuSettings.setVisibility(View.INVISIBLE);
        menuReportProblem.setVisibility(View.INVISIBLE);
    }

    /**
     * Start delays of 0, 100, 200, 300 and 400 ms let the entries arrive one after another in this
     * order.
     */
    private void initAnimations()
    {
        initAnimation(menuAddDestination, 0);
        initAnimation(menuAddRoute      , 100);
        initAnimation(menuSearchGasStation, 200);
        initAnimation(menuSettings       , 300);
        initAnimation(menuReportProblem      , 400);
    }

    private void initAnimation(View view, int delay)
    {
        // The listener makes the view visible when its animation starts, which undoes the
        // INVISIBLE set by preAnimate. Low-quality drawing cache is enabled on the entry before it
        // is animated.
        Animation itemAnimation = createAnimation(delay);
        itemAnimation.setAnimationListener(new VisibilityAnimationListener(view));
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        animations.put(view, itemAnimation);
    }

    /**
     * Three translations run in one set without a shared interpolator. For delay 200, the view
     * slides from one parent width to the left into place between 200 and 700 ms, shifts left by a
     * tenth of its own width between 700 and 900 ms, and shifts right by a tenth between 900 and
     * 1100 ms. Only the horizontal axis moves.
     */
    private static Animation createAnimation(int delay)
    {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation animation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_PARENT, -1,
            TranslateAnimation.RELATIVE_TO_PARENT,  0,
            TranslateAnimation.ABSOLUTE,  0,
            TranslateAnimation.ABSOLUTE,  0
        );
        animation.setStartOffset(delay);
        animation.setDuration(500);
        animationSet.addAnimation(animation);

        animation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF,  0,
            TranslateAnimation.RELATIVE_TO_SELF, -1F/10,
            TranslateAnimation.ABSOLUTE,  0,
            TranslateAnimation.ABSOLUTE,  0
        );
        animation.setStartOffset(delay + 500);
        animation.setDuration(200);
        animationSet.addAnimation(animation);

        animation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF,  0,
            TranslateAnimation.RELATIVE_TO_SELF,  1F/10,
            TranslateAnimation.ABSOLUTE,  0,
            TranslateAnimation.ABSOLUTE,  0
        );
        animation.setStartOffset(delay + 700);
        animation.setDuration(200);
        animationSet.addAnimation(animation);

        return animationSet;
    }

    private void initListeners() {
        // The wheel listener is registered with the activity here, and the five entries share this
        // fragment as their click handler, which onClick tells apart by view identity.
        initWheelIndexChangeListener();
        menuAddDestination.setOnClickListener(this);
        menuAddRoute.setOnClickListener(this);
        menuSearchGasStation.setOnClickListener(this);
        menuSettings.setOnClickListener(this);
        menuReportProblem.setOnClickListener(this);
    }

    private void initWheelIndexChangeListener() {
        Activity activity = getActivity();
        // Registration is skipped without a live host; the cast assumes the host is a
        // MainActivity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.registerOnWheelIndexChangeListener(this);
    }

    private void initSponsorship(View view) {
        // The three wheel dummy views get the sponsorship background; this only runs when
        // sponsorship is enabled.
        View[] wheelDummyContainers = new View[]{
                view.findViewById(R.id.wheel_item_top_dummy),
                view.findViewById(R.id.wheel_item_middle_dummy),
                view.findViewById(R.id.wheel_item_bottom_dummy)
        };
        SponsorshipHelper.instance.applySponsorshipBackground(getContext(), wheelDummyContainers);
    }

    /**
     * Turns an entry visible as its slide-in starts; the end and repeat events need no action.
     */
    private class VisibilityAnimationListener implements Animation.AnimationListener
    {
        private View view;

        private VisibilityAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private void startAnimation(View view)
    {
        // Each entry has a map entry from initAnimations, so the lookup finds an animation for
        // each of the five views.
        view.startAnimation(animations.get(view));
    }

    private void unregisterWheelListener() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.unregisterOnWheelIndexChangeListener();
    }

    /**
     * Gives MainActivity references to the scroll container, the flipper container and the ad
     * container. With any other host nothing is shared, and mainActivity stays unset.
     */
    private void prepareViewSync() {
        FragmentActivity activity = getActivity();
        if(activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
            mainActivity.setFragmentMenuScrollViewContainer(menu_scrollview_container);
            mainActivity.setFragmentMenuFlipperContainer(menuFlipperContainer);
            mainActivity.setFragmentMenuPresenterAdContainer(fragmentMenuPresenterAdContainer);
        }
    }
}
