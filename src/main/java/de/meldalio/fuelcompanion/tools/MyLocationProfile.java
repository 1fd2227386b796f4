/*
 * A location profile whose address always follows the device's current location from
 * LocationProvider. Its search settings (range, price age, fuel type and sort order) are kept in
 * Preferences. init loads them with the defaults 10, 48, "Super" and 0, save writes them back, and
 * reset drops unsaved edits by reloading the stored values.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.tanken.R;

import java.util.Locale;

public class MyLocationProfile extends LocationProfile {
    private Preferences preferences;
    private LocationProvider locationProvider;
    private String profileName;
    private static final long serialVersionUID = 2152272766953120369L;

    public MyLocationProfile(Context context) {
        preferences = Preferences.getInstance(context);
        locationProvider = LocationProvider.getInstance(context);
        profileName = context.getResources().getString(R.string.profile_edit_my_location_title);
        init();
    }

    @Override
    public Address getAddress() {
        // A new Address is built on each call with only latitude and longitude set; it carries the
        // provider's fallback point when no fix has arrived yet.
        Location location = locationProvider.getCurrentLocation();
        Address address = new Address(Locale.getDefault());
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        return address;
    }

    @Override
    public String getProfileName() {
        return profileName;
    }

    public void reset() {
        init();
    }

    /**
     * Writes under the same keys init reads, so a later reset or new instance sees these values.
     */
    public void save() {
        preferences.set("range", getRange());
        preferences.set("fuel", getFuelType());
        preferences.set("sortBy", getSortBy());
        preferences.set("price_age", getPriceAge());
    }

    private void init() {
        setRange(preferences.getFloat("range", 10));
        setPriceAge(preferences.getInt("price_age", 48));
        setFuelType(preferences.getString("fuel", "Super"));
        setSortBy(preferences.getInt("sortBy", 0));
    }
}
