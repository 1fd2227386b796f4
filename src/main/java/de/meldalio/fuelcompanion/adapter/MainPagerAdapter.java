/*
 * Supplies a ViewPager's pages: three fixed pages (menu, wheel, active location) followed by one
 * page per modifiable profile from the ProfileManager. The page count is cached and recomputed
 * only in notifyDataSetChanged, so profile changes show up after that call. getItemPosition keeps
 * profile pages tied to their profile's current index. setShouldRepopulateAllViews forces every
 * page to be rebuilt on the next update, and finishUpdate then clears the flag.
 */
package de.meldalio.fuelcompanion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import de.meldalio.fuelcompanion.fragments.AbstractProfileFragment;
import de.meldalio.fuelcompanion.fragments.FavoriteGasStationFragment;
import de.meldalio.fuelcompanion.fragments.LocationFragment;
import de.meldalio.fuelcompanion.fragments.MenuFragment;
import de.meldalio.fuelcompanion.fragments.RouteFragment;
import de.meldalio.fuelcompanion.fragments.WheelFragment;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.tools.ProfileManager;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public static final int MENU_FRAGMENT_INDEX = 0;
    public static final int MAIN_FRAGMENT_INDEX = 1;
    public static final int LOCATION_FRAGMENT_INDEX = 2;

    /**
     * Profile pages start after this many fixed pages.
     */
    public static final int STATIC_PAGER_ENTRIES = 3;

    private ProfileManager profileManager;
    private boolean shouldRepopulateAllViews = false;

    private int count;

    public MainPagerAdapter(FragmentManager mgr, ProfileManager profileManager) {
        super(mgr);
        this.profileManager = profileManager;
        setCount();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
        // position 0 is the menu fragment
        case MENU_FRAGMENT_INDEX:
            return MenuFragment.newInstance();
        // position 1 is the wheel fragment
        case MAIN_FRAGMENT_INDEX:
            return WheelFragment.newInstance();
        // position 2 is the active location fragment
        case LOCATION_FRAGMENT_INDEX:
            return LocationFragment.newInstance(-2);
        default:
            // Example: position 5 maps to profile index 5 - 3 = 2.
            int profileIndex = position - STATIC_PAGER_ENTRIES;
            // positions 3-x are fragments for user created location, route or favorite gas station profiles
            if (profileIndex < profileManager.amountOfModifiableProfiles()) {
                Profile profile = profileManager.getProfile(profileIndex);

                if (profile instanceof LocationProfile) {
                    return LocationFragment.newInstance(profileIndex);
                } else if (profile instanceof RouteProfile) {
                    return RouteFragment.newInstance(profileIndex);
                } else if (profile instanceof FavoriteProfile) {
                    FavoriteProfile favProfile = (FavoriteProfile) profile;
                    return FavoriteGasStationFragment.newInstance(profileIndex, favProfile.getGasStationId());
                }
            }
        }
        // Reached for positions beyond the profiles and for profile types other than the three
        // handled.
        throw new IllegalStateException("Don't know which fragment to instantiate for position: " + position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page.
        if (shouldRepopulateAllViews) {
            return POSITION_NONE;
        }

        if (object instanceof AbstractProfileFragment) {
            AbstractProfileFragment fragment = (AbstractProfileFragment) object;
            Profile profile = fragment.getProfile();
            if (profile != null) {
                // A profile that moved is reported at its new position, e.g. index 1 gives
                // position 4; a negative index falls through to POSITION_UNCHANGED.
                int index = profileManager.getIndexOfProfile(profile);
                if (index >= 0) {
                    return STATIC_PAGER_ENTRIES + index;
                }
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Reset after the update completes, so the forced rebuild happens once.
        shouldRepopulateAllViews = false;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is refreshed before super notifies the pager, because the pager reads getCount
        // during that update.
        setCount();
        super.notifyDataSetChanged();
    }

    public void setShouldRepopulateAllViews(boolean shouldRepopulateAllViews) {
        this.shouldRepopulateAllViews = shouldRepopulateAllViews;
    }

    private void setCount() {
        this.count = STATIC_PAGER_ENTRIES + profileManager.amountOfModifiableProfiles();
    }
}
