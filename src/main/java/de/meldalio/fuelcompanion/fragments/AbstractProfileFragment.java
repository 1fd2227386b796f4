package de.meldalio.fuelcompanion.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.ProfileManager;

/**
 * Abstract Profile Fragment
 *
 */
public abstract class AbstractProfileFragment extends AbstractFragment {

    protected boolean alreadyFetching;
    /**
     * Position of the profile asked from the profile manager by getProfile.
     */
    protected int index;

    private ProfileManager profileManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getProfile depends on this. Calling it before onCreate fails because profileManager is
        // still null.
        profileManager = ((FCApplication) getActivity().getApplication()).getProfileManager();
    }

    @Nullable
    public Profile getProfile() {
        // May be null, as annotated; callers must check.
        return profileManager.getProfile(index);
    }

    /**
     * Whether the profile is focused.
     *
     * @return true - if the profile is focused
     */
    public abstract boolean isFocused();

    /**
     * On focus method - the callback will receive the current focus status
     *
     * @param focus - true if the profile has the focus.
     */
    public abstract void onFocus(boolean focus);
}
