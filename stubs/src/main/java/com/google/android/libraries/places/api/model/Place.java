// Stand-in for the Places SDK 2.x/3.x API, which is not served (only 6.x, with another API); only the
// members this project calls. Answers come from Places.createClient's local geocoding, not a server.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        NAME, LAT_LNG, ADDRESS, ADDRESS_COMPONENTS
    }

    private final String name;
    private final LatLng latLng;
    private final String address;
    private final AddressComponents addressComponents;

    public Place(String name, LatLng latLng, String address, AddressComponents addressComponents) {
        this.name = name;
        this.latLng = latLng;
        this.address = address;
        this.addressComponents = addressComponents;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
