/*
 * Runs a fuel-price search for an address typed into the address view. Each new Address moves the
 * map marker and asks the web service for stations within the saved radius, fuel type and price
 * age. It also relabels the price heading with the city. The result arrives in the inner callback,
 * which shows the average price and fills the shared gasStationResults list that the "show all"
 * button hands on to the list activity. onCreate must run before any address change, because it
 * sets webservice and fuelType. initMap may set map to null, so every use of map checks for null
 * first.
 */
package de.meldalio.fuelcompanion.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.AllGasStationsActivity;
import de.meldalio.fuelcompanion.helpers.SearchResultHelper;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.AutoCompleteAddressTextView;
import de.meldalio.fuelcompanion.views.DigitView;
import de.meldalio.fuelcompanion.views.FCMapView;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmentMap extends AbstractLoadingFragment implements AutoCompleteAddressTextView.OnAddressChangedListener {

    private static final String BUNDLE_ADDRESS = "address";

    private ImageView addToMyLocations;
    private View showAllGasStations;

    private AutoCompleteAddressTextView address;
    private DigitView average;
    private FCMapView map;
    private TextView priceIn;

    /**
     * Package-private container around the map; initMap detaches or hides it when the application
     * says not to show the map.
     */
    ViewGroup mapContainer;

    private WebService webservice;
    /**
     * Holds only the stations from the latest successful response; it stays empty until then, and
     * showList branches on that emptiness.
     */
    private List<GasStation> gasStationResults = new ArrayList<>();
    private String fuelType;
    /**
     * radius and priceAge (and fuelType) are read only in onCreate, with defaults 10.0 and 48, so
     * later preference edits apply only once the fragment is recreated.
     */
    private float radius;
    private int priceAge;

    public SearchFragmentMap() {
    }

    public static SearchFragmentMap newInstance() {
        SearchFragmentMap fragment = new SearchFragmentMap();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replays the address saved by onSaveInstanceState, which re-runs the search;
        // onActivityCreated comes after onViewCreated, so the views are already bound here.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_ADDRESS)) {
            this.onAddressChanged((Address) savedInstanceState.getParcelable(BUNDLE_ADDRESS));
        }
    }

    @Override
    public void onAddressChanged(Address address) {
        // map is null when initMap removed it, so the marker step is skipped and only the search
        // and label run.
        if (map != null) {
            map.updateLocationMarker(address.getLatitude(), address.getLongitude(), true);
        }

        updateData(address);

        if (priceIn != null) {
            // The label combines the preferred fuel type with getCity, so an address without a
            // locality shows its first address line instead.
            priceIn.setText(getString(R.string.search_map_price_in, fuelType, getCity(address)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateData calls into this service, so it must be set before any address change is
        // handled.
        webservice = ((FCApplication) getActivity().getApplication()).getWebService();

        Preferences prefs = Preferences.getInstance(getActivity());
        fuelType = prefs.getString("fuel", "Super");
        radius = prefs.getFloat("range", 10.0F);
        priceAge = prefs.getInt("price_age", 48);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_map, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Map lifecycle calls are forwarded only while the map exists; after initMap drops it
        // these become no-ops.
        if (map != null) {
            map.onDestroyView();
        }
    }

    @Override
    public void onPause() {
        if (map != null) {
            map.onPauseView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (map != null) {
            map.onResumeView();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This is the address view field; getAddress is null when nothing was chosen, and then
        // nothing is saved and nothing is restored.
        Address presentAddress = address.getAddress();
        if (presentAddress != null) {
            outState.putParcelable(BUNDLE_ADDRESS, presentAddress);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isActivityFinishing()) {
            return;
        }

        // initControls must come first, because the listener and map setup dereference the fields
        // it assigns.
        initControls(view);
        initListeners();
        initMap();
    }

    /**
     * Turns the selected address into a new location profile named after its city. It adds the
     * profile only if creation is allowed and no saved profile already has that address. Only the
     * success path saves and returns early. The not-allowed and duplicate paths fall through to
     * reset on the manager.
     */
    private void createProfile() {
        Address selected = address.getAddress();
        if (selected == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.address_filter_no_address), Toast.LENGTH_SHORT).show();
            return;
        }

        ProfileManager profileManager = ((FCApplication) getActivity().getApplication()).getProfileManager();
        profileManager.load();

        // The profile is built before the checks but used only when both checks pass.
        LocationProfile newProfile = profileManager.createNewLocationProfile(Preferences.getInstance(getActivity()));

        // Check whether a new location profile may be created
        if (Utils.checkProfileCreationAllowed(getActivity(), profileManager, null)) {
            // Check we don't already have a location profile with this address
            if (!Utils.addressAlreadyExists(selected, profileManager.iterator())) {
                String city = getCity(selected);
                newProfile.setAddress(selected);
                newProfile.setProfileName(city);

                profileManager.addIfNotAlreadyExists(newProfile);
                profileManager.save();

                AnalyticsUtils.send(getActivity().getApplication(),
                        AnalyticsUtils.ScreenName.SEARCH_CITY,
                        AnalyticsUtils.EventCategory.CLICKS,
                        AnalyticsUtils.EventAction.SEARCH_CITY,
                        "zu-meinen-orten-hinzufuegen");

                String text = getResources().getString(R.string.search_map_profile_created, city);
                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                return;
            } else {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.search_map_profile_exists),
                        Toast.LENGTH_SHORT).show();
            }
        }
        profileManager.reset();
    }

    /**
     * Prefers the locality and otherwise uses the first address line. For example, an Address
     * whose locality is "Town" yields "Town", while one with no locality yields its whole first
     * line.
     */
    private String getCity(Address address) {

        String city;
        if (address.getLocality() != null) {
            city = address.getLocality();
        } else {
            city = address.getAddressLine(0);
        }

        return city;
    }

    private void initControls(View v) {
        addToMyLocations = (ImageView) v.findViewById(R.id.search_map_add_to_my_locations);
        showAllGasStations = v.findViewById(R.id.search_map_show_all_gasstations);

        priceIn = (TextView) v.findViewById(R.id.search_map_price_in);

        mapContainer = (ViewGroup) v.findViewById(R.id.group_map);
        map = (FCMapView) v.findViewById(R.id.search_map_map);

        address = (AutoCompleteAddressTextView) v.findViewById(R.id.search_map_address);
        average = (DigitView) v.findViewById(R.id.search_map_average);
    }

    private void initListeners() {
        addToMyLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createProfile();
            }
        });

        showAllGasStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });

        address.setOnAddressChangedListener(this);
    }

    /**
     * Without an activity the map is left as bound and never initialised; onViewCreated already
     * returned early for a finishing activity.
     */
    private void initMap() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        FCApplication application = (FCApplication) activity.getApplication();

        if (application.shouldShowMap()) {
            // No saved state is handed to the map, so it starts fresh each time the view is
            // created.
            map.onCreateView(null);
        } else {
            // Remove whole container and child views from view hierarchy
            ViewGroup parent = (ViewGroup) mapContainer.getParent();
            if (parent != null) {
                parent.removeView(mapContainer);
            } else {
                mapContainer.setVisibility(View.GONE);
            }
            map = null;
        }
    }

    /**
     * With results, it hands them to the list activity. With no results, it shows the "no address"
     * toast only if no address is selected or the selected one is already a saved profile;
     * otherwise the click does nothing.
     */
    private void showList() {
        if (!gasStationResults.isEmpty()) {
            AnalyticsUtils.send(getActivity().getApplication(),
                    AnalyticsUtils.ScreenName.SEARCH_CITY,
                    AnalyticsUtils.EventCategory.CLICKS,
                    AnalyticsUtils.EventAction.SEARCH_CITY,
                    "alle-tankstellen-anzeigen");

            // The list goes through a static helper rather than the intent, and only the fuel type
            // travels as an extra.
            SearchResultHelper.setGasStations(gasStationResults);

            Intent allGasStationsIntent = new Intent(getActivity(), AllGasStationsActivity.class);
            allGasStationsIntent.putExtra("fuel_type_extra", fuelType);
            getActivity().startActivity(allGasStationsIntent);
        } else {
            Address selected = address.getAddress();
            ProfileManager profileManager = ((FCApplication) getActivity().getApplication()).getProfileManager();

            if (selected == null || Utils.addressAlreadyExists(selected, profileManager.iterator())) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.address_filter_no_address),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a request for the selected coordinates and shows the loading state;
     * SearchRequestCallback clears it on success or failure.
     */
    private void updateData(Address selected) {
        setLoading(true);

        // This Location only carries the coordinates for the request.
        Location loc = new Location("");
        loc.setLatitude(selected.getLatitude());
        loc.setLongitude(selected.getLongitude());

        SearchRequestCallback callback = new SearchRequestCallback();

        webservice.getGasStations(loc, radius, fuelType, priceAge)
                .forceRefresh(false)
                .fetch(callback);
    }

    /**
     * Shows the full heart only when a non-null address matches a saved profile; a null address, a
     * missing manager or no match shows the empty heart.
     */
    private void updateFavoriteButton(@Nullable Address selected) {

        if (addToMyLocations != null) {
            ProfileManager profileManager = ((FCApplication) getActivity().getApplication()).getProfileManager();

            if (selected != null && profileManager != null &&
                    Utils.addressAlreadyExists(selected, profileManager.iterator())) {
                addToMyLocations.setImageResource(R.drawable.ic_favorite_full);
            } else {
                addToMyLocations.setImageResource(R.drawable.ic_favorite_empty);
            }
        }
    }

    /**
     * Both callbacks act only while the fragment is added and not detached. A response can arrive
     * after the user has left, and then views, resources and setLoading must not be touched.
     */
    private class SearchRequestCallback implements DataRequestCallback<Search> {

        @Override
        public void onWebServiceFailed(String tag, Throwable e) {
            if (isAdded() && !isDetached()) {
                setLoading(false);
            }
        }

        @Override
        public void onWebServiceResult(String tag, Search result) {
            if (isAdded() && !isDetached()) {
                // The average is computed only over the stations the Search marks as valid, and
                // the same filtered list is what "show all" later displays.
                ArrayList<GasStation> gasStations = result.getValidGasStations();
                average.setPrice(Utils.getAveragePrice(gasStations));

                setLoading(false);

                if (getActivity() != null) {
                    TrackingUtils.trackSearchGasStationCityRefreshed(getActivity());
                }

                // Clearing and refilling keeps the same list instance instead of replacing the
                // field.
                gasStationResults.clear();
                gasStationResults.addAll(gasStations);

                // Uses the address view's current address, which may differ from the one this
                // response was requested for.
                updateFavoriteButton(address.getAddress());
            }
        }
    }
}
