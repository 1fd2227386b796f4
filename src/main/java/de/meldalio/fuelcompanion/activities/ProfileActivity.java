/*
 * Hosts a ProfileFragment for creating either a location profile (type 0) or a route profile (any
 * other type), with a title and analytics event to match. The type comes from the base class
 * through onCreate and is kept in currentProfileType, so that onHiddenViewShown can reopen this
 * activity for the other type. Each onResume reloads the profiles and checks whether creating one
 * is allowed, with CloseListener as the response. finish resets the profile manager and plays a
 * slide-out-to-bottom transition.
 */
package de.meldalio.fuelcompanion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.fragments.ProfileFragment;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.InterstitialAd;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.HiddenLinearLayout;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

/**
 * Activity for defining a profile or route for fuel price search.
 */
public class ProfileActivity extends AbstractProfileActivity implements HiddenLinearLayout.OnHiddenViewShownListener {

    private ProfileManager profileManager;

    private TopBarView topBarView;

    // -1 until a profile type has been set in onCreate
    private int currentProfileType = -1;

    private InterstitialAd interstitialAd;

    /**
     * Simple override for transitions
     */
    @Override
    public void finish() {
        // profileManager stays null until onCreate assigns it, so finish guards against an earlier
        // call.
        if (profileManager != null) {
            profileManager.reset();
        }
        super.finish();
        overridePendingTransition(R.anim.slide_nowhere, R.anim.slide_out_bottom);
    }

    @Override
    public void onHiddenViewShown(boolean isDuplicateAction) {
        // Starts a fresh ProfileActivity for the opposite type. A location screen (0) switches to
        // route extras, and anything else switches to location extras. This instance finishes
        // before the new one starts.
        Intent intent = new Intent(this, ProfileActivity.class);
        // switch to the other profile type
        if (currentProfileType == 0) {
            intent.putExtras(createRouteBundle());
        } else {
            intent.putExtras(createLocationBundle());
        }
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, int numberOfProfilesOfOtherType, int onlyValidProfileType) {
        setContentView(R.layout.act_profile);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_nowhere);
        topBarView = (TopBarView) findViewById(R.id.indicator);
        initListeners();

        ProfileFragment fragment;

        profileManager = getFCApplication().getProfileManager();
        profileManager.load();
        // For example, onlyValidProfileType 1 gives ProfileFragment.newInstance(1), the route
        // title and the didOpenNewRoute event.
        currentProfileType = onlyValidProfileType;
        if (currentProfileType == 0) {
            fragment = ProfileFragment.newInstance(0);
            topBarView.setTitle(R.string.profile_title);
            AnalyticsImpl.getInstance().didOpenNewLocation();
        } else {
            fragment = ProfileFragment.newInstance(1);
            topBarView.setTitle(R.string.profile_route_title);
            AnalyticsImpl.getInstance().didOpenNewRoute();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, fragment);
        transaction.commit();
        interstitialAd = InterstitialAd.getInstance();
        AppStatus.get(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // interstitialAd is assigned in onCreate, and the ad shows only when it reports that the
        // app was in the background before.
        if (interstitialAd.wasBackground()) {
            interstitialAd.show(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCreationAllowed();
    }

    private void checkCreationAllowed() {
        // Reloads first so the check sees any profiles changed since the last resume.
        profileManager.load();
        Utils.checkProfileCreationAllowed(this, profileManager, new CloseListener(this));
    }

    private void initListeners() {
        topBarView.setOnButtonClickListener(true, new CloseListener(this));
    }

}
