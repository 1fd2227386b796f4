/*
 * Builds the profile editing panel: it inflates a layout, embeds the given profile view, and wires
 * the title, sort switcher and add, delete and ready buttons to it. Sort changes are written to
 * the profile and saved through the profile manager at once. The ready button sends analytics
 * events, reports any range or fuel change since the last report, and then calls saveAndFinish on
 * the profile view. Lifecycle calls are passed straight to the embedded view, and a back press
 * saves and finishes it. With WITH_ANIMATIONS, the add and delete callbacks run
 * CLOSE_ANIMATION_DELAY after the profile view is finished.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils.EventAction;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils.EventCategory;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.views.SimpleSwitcherView;
import de.meldalio.tanken.R;

import static de.meldalio.fuelcompanion.tools.AnalyticsUtils.ScreenName.GASSTATION_OVERVIEW;
import static de.meldalio.fuelcompanion.tools.AnalyticsUtils.createFuelTypeLabel;
import static de.meldalio.fuelcompanion.tools.AnalyticsUtils.createSettingsRangeLabel;
import static de.meldalio.fuelcompanion.tools.AnalyticsUtils.createSortLabel;

@SuppressLint("ViewConstructor")
public class ProfileEditView extends FrameLayout implements View.OnClickListener, ProfileLifecycle {

    /**
     * Only WITH_ANIMATIONS turns on delayed callbacks; the constructor treats every other value,
     * this one included, as no animation.
     */
    public static final int NO_ANIMATIONS = -321;
    public static final int WITH_ANIMATIONS = -234;

    /**
     * Milliseconds the add and delete callbacks wait, when animations are on, after the profile
     * view has been finished.
     */
    public static final int CLOSE_ANIMATION_DELAY = 250;

    /**
     * Shared by all instances and bound to the main looper, so delayed button callbacks always run
     * on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final boolean supportsAnimation;
    private TextView profileTitle;
    private View addProfileButton;
    private View deleteProfileButton;
    private View saveProfileButton;
    private SimpleSwitcherView simpleSwitcherView;
    private View switcherDivider;
    private ProfileManager profileManager;
    private AbstractProfileView<? extends Profile> profileView;
    private View.OnClickListener deleteButtonListener;
    private View.OnClickListener addButtonListener;
    /**
     * Range and fuel type last reported to analytics, starting from the profile's values at
     * construction; onClick compares against them so that each change is reported once.
     */
    private float range;
    private String fuelType;

    public ProfileEditView(Context context, ProfileManager profileManager, AbstractProfileView<? extends Profile> profileView,
                           final View.OnClickListener addButtonListener,
                           View.OnClickListener deleteButtonListener,
                           boolean showSwitcher, int animationConfig) {
        super(context);
        this.profileManager = profileManager;
        this.profileView = profileView;
        this.addButtonListener = addButtonListener;
        this.deleteButtonListener = deleteButtonListener;
        supportsAnimation = animationConfig == WITH_ANIMATIONS;
        range = profileView.getProfile().getRange();
        fuelType = profileView.getProfile().getFuelType();
        // init must run after the listener fields are set, since initControls hides any button
        // whose listener is null.
        init(profileView, showSwitcher);
    }

    public void hide() {
        profileView.hide();
    }

    /**
     * Configures the profile view, then titles the panel with the profile name using a location or
     * route string, chosen by the view's type. Because it goes through setSort, the profile is
     * saved via the manager on every load, even when the sort did not change.
     */
    public void load(boolean openedFromMap) {
        profileView.configure();
        Profile profile = profileView.getProfile();

        if (profileView instanceof LocationProfileView) {
            profileTitle.setText(getResources().getString(R.string.profile_edit_location_title, profile.getProfileName()));
        } else {
            profileTitle.setText(getResources().getString(R.string.profile_edit_route_title, profile.getProfileName()));
        }

        setSort(profile.getSortBy() == 0);
        simpleSwitcherView.initialize(profile.getSortBy() == 0);

        // Tracking happens only when opened from the map; loadAndShow passes false, so it never
        // tracks.
        if (null != getContext() && openedFromMap) {

            TrackingUtils.trackProfileSettingsMapListAppeared(getContext());
        }
    }

    public void loadAndShow() {
        load(false);
        profileView.show();
    }

    public void onBackPressed() {
        profileView.saveAndFinish();
    }

    /**
     * Bound to the ready button. The three analytics events go out on every click, but radius and
     * fuel reports only go out when the value differs from the last reported one. For example, a
     * range moving from 10.0 to 7.5 reports 7, since the cast truncates, and a second click still
     * at 7.5 reports nothing.
     */
    @Override
    public void onClick(View view) {
        Profile profile = (Profile) profileView.getProfile();
        String fuelType = profile.getFuelType();
        float range = profile.getRange();

        Application app = (Application) view.getContext().getApplicationContext();
        AnalyticsUtils.send(app, GASSTATION_OVERVIEW, EventCategory.CLICKS, EventAction.GASSTATION_OVERVIEW, createFuelTypeLabel(fuelType));
        AnalyticsUtils.send(app, GASSTATION_OVERVIEW, EventCategory.CLICKS, EventAction.GASSTATION_OVERVIEW, createSettingsRangeLabel(range));
        AnalyticsUtils.send(app, GASSTATION_OVERVIEW, EventCategory.CLICKS, EventAction.GASSTATION_OVERVIEW, createSortLabel(profile.getSortBy()));

        if (this.range != range) {
            this.range = range;
            AnalyticsImpl.getInstance().didChangeRadius((int) range);
        }
        if (!this.fuelType.equals(fuelType)) {
            this.fuelType = fuelType;
            AnalyticsImpl.getInstance().didChangeFuel(fuelType);
        }

        profileView.saveAndFinish();
    }

    @Override
    public void onDestroy() {
        profileView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        profileView.onLowMemory();
    }

    @Override
    public void onPause() {
        profileView.onPause();
    }

    @Override
    public void onResume() {
        profileView.onResume();
    }

    /**
     * Inflates into this FrameLayout and adds the profile view at full width and content height.
     * Controls and listeners are set up only afterwards, because they look up views from the
     * inflated layout.
     */
    private void init(AbstractProfileView profileView, boolean showSwitcher) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_profile_edit, this);
        ViewGroup listContainer = (ViewGroup) findViewById(R.id.view_profile_edit_container);
        listContainer.addView(profileView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initControls(showSwitcher);
        initListeners();
    }

    private void initControls(boolean showSwitcher) {
        profileTitle = (TextView) findViewById(R.id.view_profile_edit_title);
        addProfileButton = findViewById(R.id.view_profile_edit_addbutton);

        // A hidden button takes no clicks, so its handler in initListeners never reaches a null
        // listener.
        if (addButtonListener == null) {
            addProfileButton.setVisibility(View.GONE);
        }

        deleteProfileButton = findViewById(R.id.view_profile_edit_deletebutton);

        if (deleteButtonListener == null) {
            deleteProfileButton.setVisibility(View.GONE);
        }

        saveProfileButton = findViewById(R.id.view_profile_edit_readybutton);
        simpleSwitcherView = (SimpleSwitcherView) findViewById(R.id.simple_sort_switcher);
        switcherDivider = findViewById(R.id.switcher_divider);

        // Without the switcher, the sort only changes through load; with it, each selection is
        // saved right away through setSort.
        if (!showSwitcher) {
            simpleSwitcherView.setVisibility(GONE);
            switcherDivider.setVisibility(GONE);
        } else {
            simpleSwitcherView.setOnItemSelectedListener(new SimpleSwitcherView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(boolean price) {
                    setSort(price);
                }
            });
        }

    }

    private void initListeners() {
        // Saves and finishes the profile view first, then calls the add listener either at once or
        // after CLOSE_ANIMATION_DELAY on the main handler.
        addProfileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                profileView.saveAndFinish();
                if (supportsAnimation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addButtonListener.onClick(v);
                        }
                    }, CLOSE_ANIMATION_DELAY);
                } else {
                    addButtonListener.onClick(v);
                }

            }
        });

        saveProfileButton.setOnClickListener(this);
        // With animations the profile view is finished without saving before the delayed delete
        // callback runs; without them, the delete listener runs at once and the profile view is
        // not finished here.
        deleteProfileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (supportsAnimation) {
                    profileView.finish();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteButtonListener.onClick(v);
                        }
                    }, CLOSE_ANIMATION_DELAY);
                } else {
                    deleteButtonListener.onClick(v);
                }
            }
        });
    }

    /**
     * true maps to sort value 0 and false to 1, the same mapping load reads back with getSortBy()
     * == 0. The manager saves on every call.
     */
    private void setSort(boolean isSortedByFuel) {
        profileView.getProfile().setSortBy(isSortedByFuel ? 0 : 1);
        profileManager.save();
    }
}
