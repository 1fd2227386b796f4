/*
 * A Profile for one favorite gas station, holding its Address and station id next to Profile's
 * shared fields. The Cursor constructor reads the address column through parseAddress and the
 * station id from the sortby column. toContentValues writes the same two columns on top of what
 * Profile puts, so a saved row reads back into the same values. As a SubscribableProfile it
 * derives a subscription id from the station id. equals and hashCode compare the station id and
 * the address coordinates in addition to Profile's own comparison.
 */
package de.meldalio.fuelcompanion.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Address;

import de.meldalio.tanken.R;

public class FavoriteProfile extends Profile implements SubscribableProfile {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    public static final String ALARM_TYPE_FAVORITE = "ALARM_FAVORITE";

    public static final String S_ADDRESS = "address";

    /**
     * The station id is kept in the sortby column; Database queries that column to find favorites.
     */
    public static final String S_GAS_STATION_ID = "sortby";

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    private transient Address address;

    /**
     * Null on a profile made with the no-argument constructor until setGasStationId is called.
     */
    private String gasStationId;

    public FavoriteProfile() {

    }

    /**
     * Throws ProfileCreationException when the stored address text does not parse, which makes
     * Database skip or drop that row.
     */
    public FavoriteProfile(final Cursor cursor) throws ProfileCreationException {
        super(cursor);
        address = parseAddress(cursor.getString(cursor.getColumnIndex(S_ADDRESS)));
        if (address == null) {
            throw new ProfileCreationException();
        }

        gasStationId = cursor.getString(cursor.getColumnIndex(S_GAS_STATION_ID));
    }

    public String getGasStationId() {
        return gasStationId;
    }

    public void setGasStationId(final String gasStationId) {
        this.gasStationId = gasStationId;
    }

    @Override
    public Address getAddress() {
        return address;
    }

    public void setAddress(final Address address) {
        this.address = address;
    }

    @Override
    public Profile clone() {
        final FavoriteProfile profile = new FavoriteProfile();
        profile.setId(getId());
        // Gives the clone an address rebuilt from the flattened text, instead of passing on this
        // profile's Address object.
        profile.setAddress(parseAddress(flattenAddress(getAddress())));
        profile.setGasStationId(getGasStationId());
        profile.setFuelType(getFuelType());
        profile.setIndex(getIndex());
        profile.setSortBy(getSortBy());
        profile.setRange(getRange());
        // getPriceAge is overridden to return -1, so the clone always gets -1, whatever was
        // stored.
        profile.setPriceAge(getPriceAge());
        profile.setProfileName(getProfileName());
        return profile;
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = super.toContentValues();
        values.put(S_ADDRESS, flattenAddress(address));
        values.put(S_GAS_STATION_ID, gasStationId);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FavoriteProfile)) return false;
        if (!super.equals(o)) return false;

        FavoriteProfile that = (FavoriteProfile) o;

        // Null-safe: two null station ids count as equal.
        if (gasStationId != null ? !gasStationId.equals(that.gasStationId) : that.gasStationId != null) {
            return false;
        }
        Address thatAddress = that.getAddress();
        // If either address is null, the profiles are equal only when both are null.
        if (address == null || thatAddress == null) {
            return address == thatAddress;
        }
        // Only latitude and longitude are compared, exactly with ==; other Address fields such as
        // the street are ignored.
        if (address.getLongitude() == thatAddress.getLongitude() && address.getLatitude() == thatAddress.getLatitude()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (gasStationId != null ? gasStationId.hashCode() : 0);
        // Adding 0.0 turns -0.0 into 0.0, so both hash alike, matching equals, where -0.0 == 0.0.
        result = 31 * result + (address != null && address.hasLatitude() ? Double.valueOf(address.getLatitude() + 0.0).hashCode() : 0);
        result = 31 * result + (address != null && address.hasLongitude() ? Double.valueOf(address.getLongitude() + 0.0).hashCode() : 0);
        return result;
    }

    @Override
    public long getProfileId() {
        return getId();
    }

    @Override
    public long getSubscribeId() {
        // The same station id always yields the same subscription id; a null station id throws a
        // NullPointerException here.
        return Math.abs(getGasStationId().hashCode());
    }

    @Override
    public String getAlarmType() {
        return ALARM_TYPE_FAVORITE;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_gas_station;
    }

    @Override
    public int getPriceAge() {
        return -1; // favorites have no price age
    }
}
