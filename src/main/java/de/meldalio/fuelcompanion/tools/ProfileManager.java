/*
 * Keeps the user's saved profiles as two lists: databaseProfiles, the snapshot last loaded from or
 * saved to the Database, and copy, a cloned working list that callers read and edit. load fills
 * both once, and reset rebuilds the working list from the snapshot, discarding edits. save writes
 * the working list only when isDirty finds a difference, then clones it as the new snapshot. Most
 * accessors go through getModifiableProfiles and see the working list. profileAlreadyExists and
 * the counting methods read the fields directly and need load to have succeeded. A
 * MyLocationProfile is kept apart from both lists and is saved with them.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;
import android.database.SQLException;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.model.Database;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.model.SubscribableProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProfileManager {

    public static final int NEW_PROFILE_INDEX = -1;
    /**
     * Sentinel index outside any list range; getProfile and getIndexOfProfile map it to the
     * separately held location profile.
     */
    public static final int MY_LOCATION_PROFILE_INDEX = -2;

    private final Database database;
    private List<Profile> databaseProfiles;
    private final Context context;
    private MyLocationProfile myLocationProfile;
    /**
     * Working list handed to callers; it stays null until load succeeds.
     */
    private ArrayList<Profile> copy;


    public ProfileManager(final Context context, final Database database) {
        this.context = context;
        this.database = database;}

    /**
     * Removes the first favourite whose gas station id equals the station's ident and saves at
     * once. When no favourite matches, nothing is saved.
     */
    public void deleteFavoriteProfileFor(final GasStation gasStation) {
        final List<Profile> modifyableProfiles = getModifiableProfiles();
        FavoriteProfile toRemove = null;
        for (final Profile profile : modifyableProfiles) {
            if (profile instanceof FavoriteProfile) {
                final FavoriteProfile favoriteProfile = (FavoriteProfile) profile;
                if (favoriteProfile.getGasStationId().equals(gasStation.getIdent())) {
                    toRemove = favoriteProfile;
                    break;
                }
            }
        }
        if (toRemove != null) {
            modifyableProfiles.remove(toRemove);
            this.save();
        }
    }

    /**
     * Membership and removal use equals; save runs only when something was removed.
     */
    public void removeProfile(final Profile profile) {
        if (this.getModifiableProfiles().contains(profile)) {
            this.getModifiableProfiles().remove(profile);
            this.save();
        }
    }

    public List<SubscribableProfile> getSubscribableProfiles() {
        return this.filterSubscribableProfiles(this.getModifiableProfiles());
    }

    /**
     * Matches by id rather than equals, and returns -1 when no profile in the working list has the
     * subscribable profile's id.
     */
    public int getIndexOfProfile(final SubscribableProfile profile) {
        final List<Profile> profiles = this.getModifiableProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId() ==  profile.getProfileId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The location profile is reported by its sentinel rather than searched for; other profiles
     * are found by equals, giving -1 when absent.
     */
    public int getIndexOfProfile(final Profile profile) {
        if (profile.getIndex() == MY_LOCATION_PROFILE_INDEX) {
            return MY_LOCATION_PROFILE_INDEX;
        } else {
            return getModifiableProfiles().indexOf(profile);
        }
    }

    /**
     * Adds to the working list without saving. The location profile is skipped because it is kept
     * outside the list.
     */
    public <E extends Profile> void addIfNotAlreadyExists(E profile) {
        List<Profile> profiles = getModifiableProfiles();
        if (!(profile instanceof MyLocationProfile) && !profiles.contains(profile)) {
            profiles.add(profile);
        }
    }

    /**
     * Any index other than the sentinel that falls outside the list, NEW_PROFILE_INDEX included,
     * yields null.
     */
    @Nullable
    public Profile getProfile(int index) {
        List<Profile> profiles = getModifiableProfiles();
        if (index == MY_LOCATION_PROFILE_INDEX) {
            return this.getMyLocationProfile();
        } else if (index >= 0 && index < profiles.size()) {
            return profiles.get(index);
        } else
            return null;
    }

    /**
     * Checks for a name clash, ignoring case, against the stored snapshot, so unsaved additions
     * and renames in the working list are not considered. The profile being edited is skipped by
     * id, and empty names never clash. databaseProfiles is read directly, so load must have
     * succeeded.
     */
    public boolean profileAlreadyExists(String profileName, Profile profile) {
        profileName = profileName.toLowerCase(Locale.getDefault());
        for (final Profile aProfile : databaseProfiles) {
            if (aProfile.getId() != profile.getId()) {
                if (!TextUtils.isEmpty(aProfile.getProfileName()) && aProfile.getProfileName().equalsIgnoreCase(profileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int amountOfModifiableProfiles() {
        return getModifiableProfiles().size();
    }

    public ImmutableList<Profile> makeImmutableCopyOfCurrentProfiles() {
        return ImmutableList.copyOf(getModifiableProfiles());
    }

    /**
     * Before load this returns an empty list instead of failing.
     */
    public ImmutableList<Profile> makeImmutableCopyOfStoredProfiles() {
        return this.databaseProfiles == null ? ImmutableList.<Profile>of() : ImmutableList.copyOf(this.databaseProfiles);
    }

    public Iterator<Profile> iterator() {
        return this.getModifiableProfiles().iterator();
    }

    /**
     * The removal comes first, so to is an index into the shortened list: moving from 0 to 2 in
     * [A, B, C] gives [B, C], then [B, C, A]. Nothing is saved here; isDirty later reports the new
     * order.
     */
    public void moveProfileToIndex(final int to, final int from) {
        final List<Profile> modifiableProfiles = getModifiableProfiles();
        final Profile profile = modifiableProfiles.remove(from);
        modifiableProfiles.add(to, profile);
    }

    public boolean profileExists(Profile profile) {
        return getModifiableProfiles().contains(profile);
    }

    /**
     * Builds a profile from the current preference defaults without adding it to the list or
     * saving; the route variant below does the same but sets no range.
     */
    public LocationProfile createNewLocationProfile(Preferences prefs) {
        LocationProfile profile = new LocationProfile();
        profile.setFuelType(prefs.getString(Preferences.FUEL_TYPE));
        profile.setRange(prefs.getFloat(Preferences.RANGE));
        profile.setPriceAge(prefs.getInt(Preferences.PRICE_AGE));
        return profile;
    }

    public RouteProfile createNewRouteProfile(Preferences prefs) {
        RouteProfile profile = new RouteProfile();
        profile.setFuelType(prefs.getString(Preferences.FUEL_TYPE));
        profile.setPriceAge(prefs.getInt(Preferences.PRICE_AGE));
        return profile;
    }

    /**
     * Unlike the other factories, this one adds the favourite to the working list and saves at
     * once.
     */
    public FavoriteProfile createNewFavoriteProfile(String fuelType, GasStation gasStation) {
        FavoriteProfile favoriteProfile = new FavoriteProfile();
        favoriteProfile.setFuelType(fuelType);
        favoriteProfile.setPriceAge(-1);
        modifyFavoriteProfileWithGasStation(favoriteProfile, gasStation);
        getModifiableProfiles().add(favoriteProfile);
        save();
        return favoriteProfile;
    }

    /**
     * Asks the database directly, so only favourites that have reached the database count.
     */
    public boolean favoriteProfileExistsFor(GasStation gasStation) {
        return database.favoriteProfileExistsWithGasStationId(gasStation.getIdent());
    }

    /**
     * Copies the station's position, compact address and name onto the favourite. It is used both
     * when creating a favourite and when refreshing a stored one.
     */
    private void modifyFavoriteProfileWithGasStation(FavoriteProfile favoriteProfile, GasStation gasStation) {
        final Address address = new Address(Locale.getDefault());
        address.setLatitude(gasStation.getLat());
        address.setLongitude(gasStation.getLng());
        address.setAddressLine(0, gasStation.getCompactAddress());
        favoriteProfile.setAddress(address);
        favoriteProfile.setGasStationId(gasStation.getIdent());
        favoriteProfile.setProfileName(gasStation.getName());

    }

    /**
     * Writes straight to the database and bypasses both lists, so the working list and the
     * snapshot keep the old station data.
     */
    public void updateFavoriteProfileIfExists(GasStation gasStationData) {
        if (gasStationData == null) {
            throw new NullPointerException("gasStation is null!");
        }
        FavoriteProfile oldProfile = database.loadFavoriteProfileByGasStationId(gasStationData.getIdent());
        if (oldProfile != null) {
            modifyFavoriteProfileWithGasStation(oldProfile, gasStationData);
            database.updateFavoriteProfile(oldProfile);
        }
    }

    public int getNumberOfSavedRoutes() {
        int i = 0;
        // Counts over the working list, which must already be loaded; the two counters below rely
        // on the same condition.
        for (Profile profile : copy) {
            if (profile instanceof RouteProfile) {
                i++;
            }
        }
        return i;
    }

    public int getNumberOfSavedLocations() {
        int i = 0;
        for (Profile profile : copy) {
            if (profile instanceof LocationProfile) {
                i++;
            }
        }
        return i;
    }

    public int getNumberOfSavedGasStations() {
        int i = 0;
        for (Profile profile : copy) {
            if (profile instanceof FavoriteProfile) {
                i++;
            }
        }
        return i;
    }

    public List<Profile> getSavedProfiles() {
        return this.getModifiableProfiles();
    }

    /**
     * Before load succeeds, this returns a new empty list on each call, so changes made through it
     * are not kept.
     */
    private List<Profile> getModifiableProfiles() {
        return this.copy == null ? new ArrayList<Profile>() : this.copy;
    }

    public MyLocationProfile getMyLocationProfile() {
        return myLocationProfile;
    }

    /**
     * Differences in size, membership (by equals) or order count, so a reorder done with
     * moveProfileToIndex is saved too.
     */
    public boolean isDirty() {
        // Nothing loaded means nothing to save, so save returns early.
        if (this.copy == null || this.databaseProfiles == null) {
            return false;
        }
        if (this.copy.size() != this.databaseProfiles.size()) {
            return true;
        }
        if (!this.copy.containsAll(databaseProfiles)) {
            return true;
        }
        return !this.databaseProfiles.equals(copy);
    }

    /**
     * Only the first successful call reads the database; later calls keep the cached working list
     * and its edits. On SQLException, copy stays null and a later call tries again.
     */
    public synchronized void load() {
        if (this.copy != null) {
            DebugingUtils.d(this, "Loading profiles from cache.");
        } else {
            try {
                myLocationProfile = new MyLocationProfile(this.context);
                databaseProfiles = this.database.loadProfiles();
                copy = this.clone(databaseProfiles);
            } catch (final SQLException e) {
                DebugingUtils.d(this, "Profiles could not be loaded.");
            }
        }
    }

    /**
     * Discards unsaved edits by cloning the snapshot again. load must have run first, because
     * myLocationProfile is dereferenced.
     */
    public void reset() {
        this.myLocationProfile.reset();
        this.copy = this.databaseProfiles == null ? null : this.clone(this.databaseProfiles);
    }

    public synchronized void save() {
        // The location profile is saved on every call, even when the list is unchanged.
        this.myLocationProfile.save();
        if (!isDirty()) {
            DebugingUtils.d(this, "Profiles not saving, up to date.");
            return;
        }
        try {
            this.database.saveProfiles(this.copy);
            // The snapshot is cloned rather than shared, so later edits to the working list show
            // up as dirty. If saveProfiles throws, the snapshot stays as it was, isDirty stays
            // true and the next save tries again.
            this.databaseProfiles = this.clone(this.copy);
        } catch (final Exception e) {

            //nothing to do...
        }
    }

    /**
     * Stores each profile's clone rather than the profile itself, so the snapshot and the working
     * list do not hold the same element references.
     */
    private ArrayList<Profile> clone(List<Profile> profiles) {
        ArrayList<Profile> cloned = new ArrayList<>(profiles.size());
        for (Profile profile : profiles) {
            cloned.add(profile.clone());
        }
        return cloned;
    }

    @NonNull
    private List<SubscribableProfile> filterSubscribableProfiles(final List<Profile> profiles) {
        final List<SubscribableProfile> result = new ArrayList<>();
        for (final Profile profile : profiles) {
            if (profile instanceof SubscribableProfile) {
                result.add((SubscribableProfile) profile);
            }
        }
        return result;
    }
}
