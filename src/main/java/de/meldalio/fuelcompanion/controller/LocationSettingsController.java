/*
 * Drives a slide-in settings panel, the location_settings_box view inside the parent, where the
 * user picks a fuel type and search range for one Profile. show fills the panel and slides it up,
 * hide slides it back down, and isVisible and isAnimating together stop these animations from
 * overlapping. The ready button copies the chooser and slider values into the profile, sets
 * isUpdateNeeded, reports analytics and calls the finish listener. setParent must run before any
 * view lookup, and updateSettings before show, since show reads the panel height first. In
 * MainActivity, paging and the top bar overlay are toggled while the panel is open.
 */
package de.meldalio.fuelcompanion.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import de.meldalio.fuelcompanion.activities.AbstractRestartLocationActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.ProfileMapActivity;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.FuelTypeChooser;
import de.meldalio.fuelcompanion.views.FuelTypeChooserWithDeleteButton;
import de.meldalio.fuelcompanion.views.RangeSliderView;
import de.meldalio.tanken.R;

public class LocationSettingsController {
    private AbstractRestartLocationActivity activity;
    /**
     * Computed once in the constructor; it gates every cast to MainActivity for the pager and top
     * bar calls.
     */
    private boolean isMainActivity;
    private ViewGroup parent;
    private Profile profile;
    private View settings;

    /**
     * True from the start of a show or hide animation until its end callback; while true, show is
     * ignored and hide only fires its listener.
     */
    private boolean isAnimating = false;
    /**
     * Set when the ready button commits a changed fuel type or range, and cleared when
     * getUpdatedProfile is called.
     */
    private boolean isUpdateNeeded = false;
    /**
     * Flipped when an animation starts rather than when it ends; while that animation runs,
     * isAnimating still blocks the opposite call.
     */
    private boolean isVisible = false;

    private OnSettingsFinishListener onSettingsFinishListener;
    /**
     * Handed to the fuel chooser whenever it is a FuelTypeChooserWithDeleteButton; it is null when
     * the two-argument constructor is used.
     */
    public FuelTypeChooserWithDeleteButton.OnDeleteClickListener onDeleteClickListener;

    /**
     * Length in milliseconds of both the slide-in and the slide-out.
     */
    public final static int ANIMATION_DURATION = 100;

    public LocationSettingsController(AbstractRestartLocationActivity activity, Profile profile) {
        this(activity, profile, null);
    }

    public LocationSettingsController(AbstractRestartLocationActivity activity, Profile profile, final FuelTypeChooserWithDeleteButton.OnDeleteClickListener onDeleteClickListener)
    {
        this.activity = activity;
        this.profile = profile;
        isMainActivity = (activity instanceof MainActivity);
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * The key is a string resource id shown as the header text, and it also picks which control is
     * visible. The fuel selection key shows the chooser and hides the slider, and the range key
     * does the reverse and replaces the header with the current range label. A negative key does
     * nothing, and any other key only changes the text.
     */
    private static void showContent(int contentKey, View v) {
        if (contentKey < 0)
            return;


        TextView textfield = v.findViewById(R.id.location_settings_text);

        textfield.setText(contentKey);

        View fuelChooser = v.findViewById(R.id.location_fuel_chooser);
        RangeSliderView rangeSlider = v.findViewById(R.id.location_range_slider);

        if (contentKey == R.string.location_sprit_selection) {
            fuelChooser.setVisibility(View.VISIBLE);
            rangeSlider.setVisibility(View.GONE);
        }
        else if (contentKey == R.string.location_range_selection) {
            fuelChooser.setVisibility(View.GONE);
            rangeSlider.setVisibility(View.VISIBLE);

            // Overwrites the header just set with the slider's range, so the text matches the
            // slider before the user drags it.
            Utils.setRangeLabel((TextView) v.findViewById(R.id.location_settings_text), rangeSlider.getRange());
        }
    }

    /**
     * Copies fuel type, price age, range and sort order from the controller's profile into another
     * instance; because it goes through getUpdatedProfile, it also clears isUpdateNeeded.
     */
    public void update(Profile toUpdate) {
        Profile updatedProfile = getUpdatedProfile();
        toUpdate.setFuelType(updatedProfile.getFuelType());
        toUpdate.setPriceAge(updatedProfile.getPriceAge());
        toUpdate.setRange(updatedProfile.getRange());
        toUpdate.setSortBy(updatedProfile.getSortBy());
    }

    /**
     * Returns the same Profile object this controller edits and resets the update flag, so
     * isUpdateNeeded reports false until the ready button commits another change.
     */
    public Profile getUpdatedProfile() {
        isUpdateNeeded = false;
        return profile;
    }

    public void hide() {
        hide(null);
    }

    /**
     * If the panel is not shown, is mid-animation, or was never looked up, the listener runs at
     * once and nothing moves; otherwise it runs only after the slide-out ends.
     */
    public void hide(final OnInvisibleListener onInvisibleListener) {
        if (!isVisible || isAnimating) {
            if (onInvisibleListener != null)
                onInvisibleListener.onInvisible();

            return;
        }

        if (settings == null) {
            if (onInvisibleListener != null)
                onInvisibleListener.onInvisible();

            return;
        }
        // Slides down by the panel's own height, for example from 0 to 400 for a panel 400 px
        // tall, so it ends just outside its normal position before being set to GONE.
        ObjectAnimator oa = ObjectAnimator.ofFloat(settings, "translationY", 0, settings.getHeight());
        oa.setDuration(ANIMATION_DURATION);
        oa.setInterpolator(new DecelerateInterpolator(0.25f));
        oa.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;

                settings.setVisibility(View.GONE);
                if (onInvisibleListener != null)
                    onInvisibleListener.onInvisible();

                // The dimming background and the top bar overlay are removed only after the panel
                // is fully out.
                parent.findViewById(R.id.settings_background).setVisibility(View.GONE);
                if (activity != null && isMainActivity) {
                    ((MainActivity) activity).getTopBar().setFadeOverlayVisible(false);
                }
            }
        });
        // Paging is re-enabled as soon as the slide-out begins, not when it ends.
        if (isMainActivity)
            ((MainActivity) activity).getViewPager().setPagingEnabled(true);

        oa.start();

        // Set after start so the guards above reject further show and hide calls until
        // onAnimationEnd clears it.
        isAnimating = true;
        isVisible = false;
    }

    public boolean isUpdateNeeded() {
        return isUpdateNeeded;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setListener(OnSettingsFinishListener onSettingsFinishListener) {
        this.onSettingsFinishListener = onSettingsFinishListener;
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    /**
     * Needs settings already assigned, since its height is read before getView runs; a height of 0
     * means the panel has not been laid out yet.
     */
    public void show(int viewKey) {
        if (isVisible || isAnimating)
            return;

        int tTo = settings.getHeight();
        final View view = getView(viewKey);

        // Resets chooser and slider to the stored profile on each show, so choices left
        // uncommitted by a background tap are discarded.
        updateSettings(profile, settings);

        // With no measured height there is no distance to slide, so the panel is made visible and
        // the animation waits for the first pre-draw pass that knows its height.
        if (tTo == 0) {
            view.setVisibility(View.VISIBLE);

            settings.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // If the height is still 0 here, no animation runs and isVisible stays
                            // false, so a later show can try again.
                            if (settings.getHeight() != 0)
                                showAnimate(settings.getHeight(), view);
                            // Removed after its first call so later frames do not restart the
                            // slide.
                            settings.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    }
            );
        }
        else {
            view.setVisibility(View.VISIBLE);
            showAnimate(tTo, view);
        }
    }

    public void updateSettings(Profile profile) {
        updateSettings(profile, settings);
    }

    /**
     * A null view falls back to the panel found in the parent without filling any content; a
     * non-null view replaces the stored panel for all later calls. Listeners are rewired each
     * time.
     */
    public void updateSettings(Profile profile, View settings) {
        this.settings = settings == null ? getView(-1) : settings;

        FuelTypeChooser fuelChooser = this.settings.findViewById(R.id.location_fuel_chooser);

        if (fuelChooser instanceof FuelTypeChooserWithDeleteButton) {
            final FuelTypeChooserWithDeleteButton fuelTypeChooserWithDeleteButton = (FuelTypeChooserWithDeleteButton) fuelChooser;
            fuelTypeChooserWithDeleteButton.setOnDeleteClickListener(onDeleteClickListener);
        }

        fuelChooser.setSelectedFuelType(profile.getFuelType());

        RangeSliderView rangeSlider = this.settings.findViewById(R.id.location_range_slider);
        rangeSlider.setRange(profile.getRange());

        initClickAction();
    }

    private void fillView(int viewKey) {
        showContent(viewKey, settings);
        initClickAction();
    }

    /**
     * Looks the panel up in the parent on first use and caches it; only positive keys fill in
     * content, so -1 just resolves the view.
     */
    private View getView(int viewKey) {
        if (settings == null)
            settings = parent.findViewById(R.id.location_settings_box);

        if (viewKey > 0) {
            fillView(viewKey);
        }

        return settings;

    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this again on each update does
     * not stack handlers.
     */
    private void initClickAction() {
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.location_settings_readybutton) {
                    // Fuel type is committed before range, then the finish listener is told, which
                    // expects setListener to have been called; hide follows in every case.
                    setProfileFuelType();
                    setProfileRange();

                    onSettingsFinishListener.onSettingsFinished();
                }
                hide();
            }
        };
        settings.findViewById(R.id.location_settings_readybutton).setOnClickListener(cl);
        // Tapping the dimmed background hides the panel without committing any change.
        parent.findViewById(R.id.settings_background).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hide();
                    }
                }
        );

        final RangeSliderView rangeSlider = this.settings.findViewById(R.id.location_range_slider);
        rangeSlider.setOnRangeChangedListener(new RangeSliderView.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(float range) {

            }

            @Override
            public void onUserChangingRange(float range) {
                // Updates the header label live while the user drags; nothing is written to the
                // profile until the ready button is pressed.
                Utils.setRangeLabel((TextView) settings.findViewById(R.id.location_settings_text), range);
            }
        });
    }

    /**
     * Compares the chooser's selection with the profile; only a different value is stored and
     * reported, so pressing ready without a change sends no events. The selection must not be null
     * because equals is called on it.
     */
    private void setProfileFuelType() {
        FuelTypeChooser fuelChooser = this.settings.findViewById(R.id.location_fuel_chooser);

        if (fuelChooser instanceof FuelTypeChooserWithDeleteButton) {
            final FuelTypeChooserWithDeleteButton fuelTypeChooserWithDeleteButton = (FuelTypeChooserWithDeleteButton) fuelChooser;
            fuelTypeChooserWithDeleteButton.setOnDeleteClickListener(onDeleteClickListener);
        }

        String fuelType = fuelChooser.getSelectedFuelType();

        if (!fuelType.equals(profile.getFuelType())) {
            isUpdateNeeded = true;
            profile.setFuelType(fuelType);

            //report to analysis
            //profile update
            AnalyticsUtils.ScreenName screenName;
            // The map screen reports under MAP, and any other host activity under
            // GASSTATION_OVERVIEW.
            if (activity instanceof ProfileMapActivity) {
                screenName = AnalyticsUtils.ScreenName.MAP;
            }
            else {
                screenName = AnalyticsUtils.ScreenName.GASSTATION_OVERVIEW;
            }

            AnalyticsUtils.send(activity.getFCApplication(),
                    screenName,
                    AnalyticsUtils.EventCategory.CLICKS,
                    AnalyticsUtils.EventAction.GASSTATION_OVERVIEW,
                    AnalyticsUtils.createFuelTypeLabel(fuelType));

            //report to tagging
            AnalyticsImpl.getInstance().didChangeFuel(fuelType);
        }
    }

    private void setProfileRange() {
        RangeSliderView rangeSlider = this.settings.findViewById(R.id.location_range_slider);
        float range = rangeSlider.getRange();

        // Exact float comparison: any difference at all, such as 5.0 against 5.01, counts as a
        // change.
        if (range != profile.getRange()) {
            isUpdateNeeded = true;
            profile.setRange(range);

            // Analytics skips favourite profiles, while the tagging call below still runs for
            // them.
            if (profile != null && !(profile instanceof FavoriteProfile)) {

                //report to analysis
                //profile update
                AnalyticsUtils.ScreenName screenName;
                if (activity instanceof ProfileMapActivity) {
                    screenName = AnalyticsUtils.ScreenName.MAP;
                }
                else {
                    screenName = AnalyticsUtils.ScreenName.GASSTATION_OVERVIEW;
                }

                AnalyticsUtils.send(activity.getFCApplication(),
                        screenName,
                        AnalyticsUtils.EventCategory.CLICKS,
                        AnalyticsUtils.EventAction.GASSTATION_OVERVIEW,
                        AnalyticsUtils.createSettingsRangeLabel(range));
            }

            //report to tagging
            AnalyticsImpl.getInstance().didChangeRadius((int) range);
        }
    }

    /**
     * Slides the view up from toVal to 0 and turns on the dimming background when the slide
     * starts; after it ends, it focuses the fuel chooser and makes the panel visible.
     */
    private void showAnimate(int toVal, final View view) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", toVal, 0);
        oa.setDuration(ANIMATION_DURATION);
        oa.setInterpolator(new AccelerateInterpolator(1.25f));
        oa.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.findViewById(R.id.settings_background).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // Runnable will be added to the Handler message queue, so executed after onAnimationEnd
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        View fuelChooser = view.findViewById(R.id.location_fuel_chooser);

                        // The fuel chooser, when present, gets focus so it can take input right
                        // away.
                        view.setFocusableInTouchMode(true);
                        if (fuelChooser != null) {
                            fuelChooser.setFocusable(true);
                            fuelChooser.setFocusableInTouchMode(true);
                            fuelChooser.requestFocus();
                            fuelChooser.requestLayout();
                        }

                        settings.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Paging is turned off and the overlay shown as soon as the slide-in starts.
        if (isMainActivity) {
            ((MainActivity) activity).getViewPager().setPagingEnabled(false);
            ((MainActivity) activity).getTopBar().setFadeOverlayVisible(true);
        }

        oa.start();
        isAnimating = true;
        isVisible = true;
    }

    /**
     * Called after the ready button has written its values into the profile, before the panel
     * slides out.
     */
    public static interface OnSettingsFinishListener {
        void onSettingsFinished();
    }
}
