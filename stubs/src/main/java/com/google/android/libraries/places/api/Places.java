// Stand-in for the Places SDK 2.x/3.x API, which is not served (only 6.x, with another API); only the
// members this project calls. No Places server can be reached: the client answers from a small list
// of German cities, matched against the words of the query (the platform Geocoder is no help here: it
// has no backend without Google Play services, and under Robolectric its calls wait until a timeout).
package com.google.android.libraries.places.api;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        return new LocalPlacesClient();
    }

    /** Listeners of the answered tasks still hear the answer later, on the main thread. */
    private static final class LocalPlacesClient implements PlacesClient {
        private static final Map<String, Place> PLACES = new ConcurrentHashMap<>();

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery();
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Place place : find(query, request.getLocationRestriction())) {
                String placeId = "local:" + place.getLatLng().latitude + "," + place.getLatLng().longitude;
                PLACES.put(placeId, place);
                predictions.add(new AutocompletePrediction(placeId, place.getAddress(), query));
            }
            return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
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

        /** Cities whose name has a word starting with a query word (3 letters or more), or whose postcode does. */
        private static List<Place> find(String query, RectangularBounds bounds) {
            LatLngBounds area = bounds == null ? null : new LatLngBounds(bounds.getSouthwest(), bounds.getNortheast());
            List<Place> places = new ArrayList<>();
            for (Object[] city : CITIES) {
                String name = (String) city[0];
                LatLng latLng = new LatLng((Double) city[2], (Double) city[3]);
                boolean matches = false;
                for (String word : fold(query).split("[^a-z0-9]+")) {
                    matches |= word.length() >= 3 && (((String) city[1]).startsWith(word) || (" " + fold(name)).contains(" " + word));
                }
                if (matches && (area == null || area.contains(latLng)) && places.size() < MAX_RESULTS) {
                    List<AddressComponent> components = Collections.singletonList(new AddressComponent(name, Collections.singletonList("locality")));
                    places.add(new Place(name, latLng, city[1] + " " + name + ", Deutschland", new AddressComponents(components)));
                }
            }
            return places;
        }

        private static String fold(String text) {
            return text.toLowerCase(Locale.GERMANY).replace('ä', 'a').replace('ö', 'o').replace('ü', 'u').replace("ß", "ss");
        }
    }
}
