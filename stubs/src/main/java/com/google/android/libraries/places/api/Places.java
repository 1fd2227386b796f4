// Stand-in for the Places SDK 2.x/3.x API, which is not served (only 6.x, with another API); only the
// members this project calls. No Places server can be reached: the client answers from the data file
// stubs/src/main/resources/stand-in-places.tsv (cities and a few addresses), matched against the words
// of the query (the platform Geocoder is no help here: it has no backend without Google Play services,
// and under Robolectric its calls wait until a timeout).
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Places {
    private static final int MAX_RESULTS = 5;
    /** Rows of stand-in-places.tsv (on the class path): name, address, locality, latitude, longitude. */
    private static List<String[]> rows;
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

        /** Places with a word of their name or address (postcode included) starting with a query word of 3 letters or more. */
        private static List<Place> find(String query, RectangularBounds bounds) {
            LatLngBounds area = bounds == null ? null : new LatLngBounds(bounds.getSouthwest(), bounds.getNortheast());
            List<Place> places = new ArrayList<>();
            for (String[] row : rows()) {
                LatLng latLng = new LatLng(Double.parseDouble(row[3]), Double.parseDouble(row[4]));
                String words = " " + fold(row[0] + " " + row[1]).replaceAll("[^a-z0-9]+", " ");
                boolean matches = false;
                for (String word : fold(query).split("[^a-z0-9]+")) {
                    matches |= word.length() >= 3 && words.contains(" " + word);
                }
                if (matches && (area == null || area.contains(latLng)) && places.size() < MAX_RESULTS) {
                    List<AddressComponent> components = Collections.singletonList(new AddressComponent(row[2], Collections.singletonList("locality")));
                    places.add(new Place(row[0], latLng, row[1], new AddressComponents(components)));
                }
            }
            return places;
        }

        private static synchronized List<String[]> rows() {
            if (rows == null) {
                rows = new ArrayList<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        Places.class.getResourceAsStream("/stand-in-places.tsv"), StandardCharsets.UTF_8))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        if (!line.startsWith("#") && !line.isBlank()) rows.add(line.split("\t"));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return rows;
        }

        private static String fold(String text) {
            return text.toLowerCase(Locale.GERMANY).replace('ä', 'a').replace('ö', 'o').replace('ü', 'u').replace("ß", "ss");
        }
    }
}
