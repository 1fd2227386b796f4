/*
 * Toggles a first-start help overlay on the wheel screen. enableHelpScreen makes eleven hint views
 * visible, dims the flipper, the inner root layout and the pager arrows with helper_background,
 * and hides the headline and sponsorship box; disableHelpScreen reverses each of those steps. The
 * "firststart" preference, read with a default of true, decides whether the overlay is due, and
 * dismissHelpScreen clears it after hiding. isShowingHelpScreen records which of the two states
 * was applied last.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.views.CompanionFlipper;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls state of Help Screen
 */
public class HelpController {

    private final View rootView;
    private final CompanionFlipper wheelFlipper;
    private final TextSwitcher wheelHeadline;
    private final LinearLayout sponsorshipContainer;
    private final Preferences sharedPreferences;
    private final RelativeLayout pagerArrowContainer;
    private final List<View> views;
    private boolean isShowingHelpScreen = false;
    private final boolean isPremiumUser;

    public HelpController(final View rootView, Preferences sharedPreferences, Window window, boolean isPremiumUser) {
        // The field holds the inner wheel_rootlayout, while the hint views and other widgets are
        // looked up from the view passed in, so background changes land on the inner layout only.
        this.rootView = rootView.findViewById(R.id.wheel_rootlayout);
        this.views = findAllHelpViews(rootView);
        this.wheelFlipper = (CompanionFlipper) rootView.findViewById(R.id.wheel_content_viewflipper);
        this.wheelHeadline = (TextSwitcher) rootView.findViewById(R.id.wheel_headline);
        this.sponsorshipContainer = (LinearLayout) rootView.findViewById(R.id.sponsorship_container);
        this.sharedPreferences = sharedPreferences;
        // Looked up in the window rather than under rootView, so the pager arrows can sit outside
        // the passed hierarchy.
        this.pagerArrowContainer = (RelativeLayout) window.findViewById(R.id.pagerArrowContainer);
        this.isPremiumUser = isPremiumUser;
    }

    /**
     * Static so a caller can decide before building a controller; it reads the same key and
     * default as shouldShowHelpScreen.
     */
    public static boolean willShowHelpScreen(Preferences sharedPreferences) {
        return sharedPreferences.getBoolean("firststart", true);
    }

    /**
     * Each id must resolve under rootView, because enableHelpScreen and disableHelpScreen call
     * setVisibility on every entry of the list without a null check.
     */
    private List<View> findAllHelpViews(final View rootView) {
        List<View> views = new ArrayList<>();
        int[] ids = new int[]{
                R.id.bottomHelpContainer,
                R.id.helparrow_wheel_button_distance,
                R.id.helparrow_wheel_button_prediction,
                R.id.helparrow_wheel_button_price,
                R.id.helpSwipeContainer,
                R.id.helptext_wheel_button_distance,
                R.id.helptext_wheel_button_prediction,
                R.id.helptext_wheel_button_price,
                R.id.helptext_wheel_button_ad,
                R.id.helparrow_wheel_button_ad,
                R.id.help_title
        };
        for (int id : ids) {
            View view = rootView.findViewById(id);
            views.add(view);
        }
        return views;
    }

    public void enableHelpScreen() {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
        // For premium users the ad hint text and its arrow stay visible only when the text already
        // equals the survey_title string; otherwise both are set to GONE after the loop above made
        // them visible.
        if (isPremiumUser) {
            String additionalAppsButtonTitle;
            if (rootView.getContext() != null) {
                additionalAppsButtonTitle = rootView.getContext().getString(R.string.survey_title);
            } else {
                additionalAppsButtonTitle = "";
            }
            TextView additionalAppsButtonTextView = (TextView) rootView.findViewById(R.id.helptext_wheel_button_ad);
            ImageView additionalAppsButtonImageView = (ImageView) rootView.findViewById(R.id.helparrow_wheel_button_ad);
            if (!TextUtils.equals(additionalAppsButtonTitle, additionalAppsButtonTextView.getText())) {
                additionalAppsButtonTextView.setVisibility(View.GONE);
                additionalAppsButtonImageView.setVisibility(View.GONE);
            }
        }
        wheelFlipper.setForeground(new ColorDrawable(wheelFlipper.getContext().getResources().getColor(R.color.helper_background)));
        wheelHeadline.setVisibility(View.GONE);
        Resources resources = rootView.getContext().getResources();
        // setBackground exists from API 16 (JELLY_BEAN); older releases take the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackground(new ColorDrawable(resources.getColor(R.color.helper_background)));
        } else {
            rootView.setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.helper_background)));
        }
        // View.setForeground is only available on plain views from API 23, so below M the pager
        // arrows are left undimmed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pagerArrowContainer.setForeground(new ColorDrawable(resources.getColor(R.color.helper_background)));
        // INVISIBLE rather than GONE keeps the container's space, so the layout does not shift
        // while the overlay is up.
        sponsorshipContainer.setVisibility(View.INVISIBLE);
        isShowingHelpScreen = true;
    }

    public void disableHelpScreen() {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
        wheelFlipper.setForeground(null);
        wheelHeadline.setVisibility(View.VISIBLE);
        // Resets to transparent instead of restoring any background the layout had before
        // enableHelpScreen.
        rootView.setBackgroundColor(rootView.getContext().getResources().getColor(android.R.color.transparent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pagerArrowContainer.setForeground(null);
        // The sponsorship box comes back only when sponsorship is enabled; otherwise it stays
        // invisible.
        if (SponsorshipHelper.instance.isSponsorshipEnabled()) {
            sponsorshipContainer.setVisibility(View.VISIBLE);
        }
        isShowingHelpScreen = false;
    }

    /**
     * After this the preference reads false, so willShowHelpScreen and shouldShowHelpScreen return
     * false on later starts.
     */
    public void dismissHelpScreen() {
        disableHelpScreen();
        sharedPreferences.set("firststart", false);
    }

    public boolean shouldShowHelpScreen() {
        return sharedPreferences.getBoolean("firststart", true);
    }

    public boolean isShowingHelpScreen() {
        return isShowingHelpScreen;
    }
}
