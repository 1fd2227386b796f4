// Stand-in for the Places SDK 2.x/3.x API, which is not served (only 6.x, with another API); only the
// members this project calls. Answers come from Places.createClient's local geocoding, not a server.
package com.google.android.libraries.places.api.model;

import java.util.List;

public final class AddressComponent {
    private final String name;
    private final List<String> types;

    public AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
