// Stand-in for the Places SDK 2.x/3.x API, which is not served (only 6.x, with another API); only the
// members this project calls. No Places server can be reached: the client answers from the device's
// Geocoder and, where that finds nothing (no geocoder backend, as under Robolectric), from a small
// list of German cities matched against the query.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Places {
    private static final int MAX_RESULTS = 5;
    /** Name, postcode, latitude, longitude of the city centres. */
    private static final Object[][] CITIES = {
            {"Berlin", "10117", 52.5200, 13.4050}, {"Hamburg", "20095", 53.5511, 9.9937},
            {"München", "80331", 48.1372, 11.5755}, {"Köln", "50667", 50.9375, 6.9603},
            {"Frankfurt am Main", "60311", 50.1109, 8.6821}, {"Stuttgart", "70173", 48.7784, 9.1800},
            {"Düsseldorf", "40213", 51.2277, 6.7735}, {"Leipzig", "04109", 51.3397, 12.3731},
            {"Dortmund", "44135", 51.5136, 7.4653}, {"Essen", "45127", 51.4556, 7.0116},
            {"Bremen", "28195", 53.0793, 8.8017}, {"Dresden", "01067", 51.0504, 13.7373},
            {"Hannover", "30159", 52.3759, 9.7320}, {"Nürnberg", "90403", 49.4521, 11.0767},
            {"Kassel", "34117", 51.3127, 9.4797}, {"Erfurt", "99084", 50.9787, 11.0328},
    };
    private static boolean initialized;

    private Places() {
    }

    /** The key is taken and not used. */
    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) throw new IllegalStateException("Places must be initialized first.");
        return new LocalPlacesClient(context.getApplicationContext());
    }

    private static final class LocalPlacesClient implements PlacesClient {
        private static final Map<String, Place> PLACES = new ConcurrentHashMap<>();
        private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
        private final Context context;

        LocalPlacesClient(Context context) {
            this.context = context;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            return Tasks.call(EXECUTOR, () -> {
                String query = request.getQuery();
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Place place : find(query, request.getLocationRestriction())) {
                    String placeId = "local:" + place.getLatLng().latitude + "," + place.getLatLng().longitude + ":" + place.getAddress();
                    PLACES.put(placeId, place);
                    predictions.add(new AutocompletePrediction(placeId, place.getAddress(), query));
                }
                return new FindAutocompletePredictionsResponse(predictions);
            });
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            Place place = PLACES.get(request.getPlaceId());
            if (place == null) return Tasks.forException(new IllegalArgumentException("Unknown place id " + request.getPlaceId()));
            List<Place.Field> fields = request.getPlaceFields();
            return Tasks.forResult(new FetchPlaceResponse(new Place(
                    fields.contains(Place.Field.NAME) ? place.getName() : null,
                    fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null,
                    fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                    fields.contains(Place.Field.ADDRESS_COMPONENTS) ? place.getAddressComponents() : null)));
        }

        private List<Place> find(String query, RectangularBounds bounds) {
            List<Place> places = new ArrayList<>();
            LatLngBounds area = bounds == null ? null : new LatLngBounds(bounds.getSouthwest(), bounds.getNortheast());
            try {
                if (Geocoder.isPresent()) {
                    Geocoder geocoder = new Geocoder(context, Locale.GERMANY);
                    List<Address> addresses = area == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                            : geocoder.getFromLocationName(query, MAX_RESULTS, area.southwest.latitude, area.southwest.longitude,
                            area.northeast.latitude, area.northeast.longitude);
                    for (Address address : addresses != null ? addresses : Collections.<Address>emptyList()) {
                        StringBuilder line = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            line.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                        }
                        String name = address.getFeatureName() != null ? address.getFeatureName() : address.getLocality();
                        places.add(place(name, address.getLocality(), line.toString(), new LatLng(address.getLatitude(), address.getLongitude())));
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                places.clear();
            }
            if (!places.isEmpty()) return places;
            for (String word : fold(query).split("[^a-z0-9]+")) {
                if (word.length() < 3) continue;
                for (Object[] city : CITIES) {
                    String name = (String) city[0];
                    LatLng latLng = new LatLng((Double) city[2], (Double) city[3]);
                    boolean matches = ((String) city[1]).startsWith(word) || (" " + fold(name)).contains(" " + word);
                    Place place = place(name, name, city[1] + " " + name + ", Deutschland", latLng);
                    if (matches && (area == null || area.contains(latLng)) && places.size() < MAX_RESULTS
                            && !places.stream().anyMatch(p -> p.getAddress().equals(place.getAddress()))) {
                        places.add(place);
                    }
                }
            }
            return places;
        }

        private static Place place(String name, String locality, String address, LatLng latLng) {
            List<AddressComponent> components = new ArrayList<>();
            if (locality != null) components.add(new AddressComponent(locality, Collections.singletonList("locality")));
            return new Place(name, latLng, address, new AddressComponents(components));
        }

        private static String fold(String text) {
            return text.toLowerCase(Locale.GERMANY).replace('ä', 'a').replace('ö', 'o').replace('ü', 'u').replace("ß", "ss");
        }
    }
}
