/*
 * Declares the profile storage operations, with the same signatures as Database's public methods:
 * lookup, update and existence check of favorites by gas station id, and loading or replacing all
 * profiles.
 */
package de.meldalio.fuelcompanion.model;

import java.util.List;

public interface IDatabase {

    FavoriteProfile loadFavoriteProfileByGasStationId(final String gasStationId);

    void updateFavoriteProfile(final FavoriteProfile profile);

    boolean favoriteProfileExistsWithGasStationId(final String gasStationId);

    List<Profile> loadProfiles();

    void saveProfiles(final List<Profile> profiles) throws Database.DatabaseException;

}
