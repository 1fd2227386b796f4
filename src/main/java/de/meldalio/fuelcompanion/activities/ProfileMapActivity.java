/*
 * Shows one search profile on a map: a stored location, a route, a favorite, or the device's
 * current location, together with gas station markers, an optional title, an ad banner and fuel
 * and range buttons. onCreate reads the intent extras into the profile and the isLocation, isRoute
 * and isFavorite flags, and only then builds the views, because later setup reads them.
 * applyDataFromExtras waits for the map to be ready, then places the location marker, the route
 * line and any stations passed in the extras. Changing fuel type or range through
 * LocationSettingsController saves the profile and calls fetch, whose result arrives in
 * onWebServiceResult and rebuilds the markers.
 */
package de.meldalio.fuelcompanion.activities;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.controller.LocationSettingsController;
import de.meldalio.fuelcompanion.fragments.RouteFragment;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.request.SearchRequest;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.GasStationComparators;
import de.meldalio.fuelcompanion.tools.ImageCacheUtils;
import de.meldalio.fuelcompanion.tools.InterstitialAd;
import de.meldalio.fuelcompanion.tools.MyLocationProfile;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.ResizeAdCallback;
import de.meldalio.fuelcompanion.tools.RouteManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.GasStationMapView;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

import java.util.ArrayList;

public class ProfileMapActivity extends AbstractRestartLocationActivity
        implements DataRequestCallback<Search> {
    /**
     * Intent extra keys. MY_LOCATION and LOCATION_INDEX choose the profile, and MY_LOCATION wins
     * when both are present. The title text and icon are shown only when both of their keys are
     * present.
     */
    public static final String BRAND = "GasStation_Brand";
    public static final String MY_LOCATION = "my current location profile";
    public static final String LOCATION_INDEX = "index of location index";
    public static final String TITLE_TEXT_VALUE = "title text";
    public static final String TITLE_ICON_RESOURCE = "title icon";
    /**
     * Brand icon size in dp. Utils.getDp converts it to pixels before setMarker scales the
     * favorite's brand bitmap.
     */
    private static final int BRAND_ICON_HEIGHT = 20;
    private static final int BRAND_ICON_WIDTH = 40;
    private GasStationMapView mapView;
    private LinearLayout titleWrapper;
    private ImageView titleImageView;
    private TextView titleTextView;
    private PublisherAdView presenterAd;
    private LinearLayout adContainer;
    private InterstitialAd ad;

    /**
     * Set by getDataFromExtras, which sets at most one of the three flags. If the extras are null
     * or the index gives an unknown profile type, all flags stay false and fetch does nothing.
     */
    private Profile profile;
    private boolean isRoute = false;
    private boolean isFavorite = false;
    private boolean isLocation = false;

    /**
     * Stays null when no profile was resolved, because initSettings runs only for a non-null
     * profile. onBackPressed and updateSettingsBox check for this null.
     */
    private LocationSettingsController settings;

    /**
     * Read from the extras only for favorite profiles. setMarker uses it to look up the brand
     * image URL.
     */
    private String brand;

    /**
     * Copies the address coordinates into a Location, with the "passive" provider name, so fetch
     * can pass latitude and longitude to the search request.
     */
    private static Location getLocation(LocationProfile profile) {
        Location location = new Location("passive");
        location.setLatitude(profile.getAddress().getLatitude());
        location.setLongitude(profile.getAddress().getLongitude());

        return location;
    }

    private static Location getLocation(FavoriteProfile favoriteProfile) {
        Location location = new Location("passive");
        location.setLatitude(favoriteProfile.getAddress().getLatitude());
        location.setLongitude(favoriteProfile.getAddress().getLongitude());

        return location;
    }

    /**
     * The banner is set up and loaded only for non-premium users. For premium users the ad view
     * keeps whatever visibility the layout gives it.
     */
    private void initAdViews() {
        presenterAd = (PublisherAdView) findViewById(R.id.fragment_map_ad_frame);
        adContainer = (LinearLayout) findViewById(R.id.fragment_map_ad_container);

        if (!getFCApplication().isPremiumEnabled()) {
            ResizeAdCallback adListener = new ResizeAdCallback(adContainer, presenterAd, "BANNER_ALIAS_LOCATION_MAP");
            presenterAd.setAdListener(adListener);
            presenterAd.setVisibility(View.VISIBLE);
            presenterAd.loadAd(AdUtils.getAdRequest());
        }
    }

    @Override
    public void onBackPressed() {
        // An open settings panel takes the back press first, so back closes the overlay instead of
        // leaving the screen.
        if (settings != null && settings.isVisible()) {
            settings.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWebServiceResult(String request, Search search) {
        // Cheapest and nearest are computed only for a non-empty list, so the comparators never
        // get an empty list. With no valid stations, both tips are passed as null. The map view is
        // looked up again by the same id as the mapView field, then its stations and markers are
        // replaced.
        ArrayList<GasStation> stations = search.getValidGasStations();
        GasStation cheapest = null;
        GasStation nearest = null;
        if (stations.size() > 0) {
            cheapest = GasStationComparators.getCheapest(stations);
            nearest = GasStationComparators.getNearest(stations);
        }
        GasStationMapView mapView = (GasStationMapView) findViewById(R.id.map);
        mapView.setTips(cheapest, nearest);
        mapView.setGasStations(stations);
        mapView.createMarkers();
    }

    @Override
    public void onWebServiceFailed(String request, Throwable err) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map);

        // Order matters here. getDataFromExtras sets the profile and flags that initButtonBar and
        // applyDataFromExtras (called from initMapView) read. initTopBar binds the title views
        // that applyDataFromExtras fills, so it must run before initMapView.
        Bundle extras = getIntent().getExtras();
        getDataFromExtras(extras);
        initTopBar();
        initAdViews();
        initMapView(savedInstanceState);
        initButtonBar();
        // onStart uses this field, and onStart always runs after onCreate.
        ad = InterstitialAd.getInstance();
        AppStatus.get(this);
    }

    @Override
    public void onPause() {
        if (presenterAd != null) {
            presenterAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenterAd != null) {
            presenterAd.resume();
        }
        // Every resume asks for a new banner when the user isn't premium, in addition to the first
        // load in initAdViews.
        loadAdvertisement();
    }

    @Override
    public void onDestroy() {
        if (presenterAd != null) {
            presenterAd.destroy();
        }
        super.onDestroy();
    }

    public void loadAdvertisement() {
        if (!getFCApplication().isPremiumEnabled() && presenterAd != null) {
            presenterAd.loadAd(AdUtils.getAdRequest());
        }
    }

    @Override
    protected void onStart() {
        // The interstitial is shown on start only when wasBackground reports that the app came
        // back from the background.
        if (ad.wasBackground()) {
            ad.show(this);
        }

        TrackingUtils.trackGasStationMapAppeared(this);

        AnalyticsUtils.send(getFCApplication(), AnalyticsUtils.ScreenName.MAP);

        super.onStart();
    }

    /**
     * Chooses the request by profile type. Routes load through RouteFragment.RouteLoaderTask.
     * Locations send a search around the stored address, using the profile's range, fuel type and
     * price age, without forcing a refresh. Favorites load nothing, so editing a favorite saves
     * the new settings but doesn't reload stations.
     */
    private void fetch(DataRequestCallback<Search> callback) {
        if (isRoute) {
            new RouteFragment.RouteLoaderTask(getFCApplication().getWebService(),
                    (RouteProfile) profile, false, callback).execute();
        } else if (isLocation) {
            final WebService webService = getFCApplication().getWebService();

            Location location = getLocation((LocationProfile) profile);
            SearchRequest request = webService.searchRequest(
                    location.getLatitude(), location.getLongitude(),
                    profile.getRange(), profile.getFuelType(),
                    profile.getPriceAge());
            request.forceRefresh(false);
            request.fetch(callback);
        } else if (isFavorite){
            //nothing for now
        }
    }

    private void applyDataFromExtras(final Bundle extras,
                                    final GasStationMapView mapView) {
        if(extras == null) {
            return;
        }

        // The title row is hidden unless both the text key and the icon key are present.
        if (!extras.containsKey(TITLE_TEXT_VALUE) ||
                !extras.containsKey(TITLE_ICON_RESOURCE)) {
            titleWrapper.setVisibility(View.GONE);
        } else {
            String title = extras.getString(TITLE_TEXT_VALUE);
            int icon = extras.getInt(TITLE_ICON_RESOURCE);
            titleTextView.setText(title);
            titleImageView.setImageResource(icon);
        }

        // Everything that needs the map runs in onMapReady. The extras are final here so the
        // callback can read them.
        mapView.getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Current-location mode moves the camera to the device position and keeps tracking
                // it. A favorite profile also gets its address marker and its brand marker.
                if (extras.containsKey(MY_LOCATION)) {
                    mapView.moveToCurrentLocation();
                    mapView.setUpdateLocation(true);

                    if (profile instanceof FavoriteProfile) {
                        Address loc = ((FavoriteProfile) profile).getAddress();
                        double latitude = loc.getLatitude();
                        double longitude = loc.getLongitude();
                        mapView.updateLocationMarker(latitude, longitude, true);
                        setMarker(googleMap, latitude, longitude);
                    }
                } else {
                    // Stored profiles: a location gets only the position marker. A favorite also
                    // gets the brand marker and the camera zoom from setMarker. A route gets the
                    // marker at its start address, plus its polyline when one is stored.
                    if (extras.containsKey(LOCATION_INDEX)) {
                        if (isLocation) {
                            Address address = ((LocationProfile) profile).getAddress();
                            mapView.updateLocationMarker(address.getLatitude(), address.getLongitude(), true);
                        } else if (isFavorite) {
                            Address address = ((FavoriteProfile) profile).getAddress();
                            mapView.updateLocationMarker(address.getLatitude(), address.getLongitude(), true);
                            setMarker(googleMap, address.getLatitude(), address.getLongitude());
                        } else if (isRoute) {
                            //move my location to route's fromAddress
                            Address fromAddr = ((RouteProfile) profile).getFromAddress();
                            mapView.updateLocationMarker(fromAddr.getLatitude(), fromAddr.getLongitude(), true);

                            final String polyLine = ((RouteProfile) profile).getPolyLine();
                            if (!TextUtils.isEmpty(polyLine)) {
                                mapView.getMap(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        RouteManager.drawRoute(polyLine, googleMap, ProfileMapActivity.this);
                                    }
                                });

                            }
                        }
                    }
                }

                // Stations handed over in the extras are applied only when the list is non-empty.
                // createMarkers runs either way, so the markers match whatever stations the view
                // currently holds.
                if (extras.containsKey("Stations")) {
                    GasStation.Stations stations = (GasStation.Stations) extras.getSerializable("Stations");
                    if (stations != null && stations.size() > 0) {
                        mapView.setGasStations(stations.getAll());
                        mapView.setTips(stations.getCheapest(), stations.getNearest());
                    }
                }

                mapView.createMarkers();
            }
        });
    }

    /**
     * Resolves the profile from the ProfileManager. The current-location profile counts as a
     * location, and an index is checked against each profile subtype.
     */
    private void getDataFromExtras(Bundle extras) {
        if(extras == null) {
            return;
        }

        final ProfileManager profileManager = getFCApplication().getProfileManager();

        if (extras.containsKey(MY_LOCATION)) {
            profile = profileManager.getMyLocationProfile();
            isLocation = true;
        } else {
            if (extras.containsKey(LOCATION_INDEX)) {
                profile = profileManager.getProfile(extras.getInt(LOCATION_INDEX));
                if (profile instanceof LocationProfile) {
                    isLocation = true;
                } else if (profile instanceof RouteProfile) {
                    isRoute = true;
                } else if (profile instanceof FavoriteProfile) {
                    isFavorite = true;
                    brand = extras.getString(BRAND);
                }
            }
        }

        if(profile != null) {
            initSettings();
        }
    }

    private void handleOnEdit() {
        // Runs only when the settings report a change. The updated copy is taken before
        // update(profile) so the buttons can be relabelled from it. After that the manager is
        // saved and fetch sends its result back to onWebServiceResult.
        if(settings.isUpdateNeeded()) {
            final Profile clonni = settings.getUpdatedProfile();

            settings.update(profile);
            updateSettingsBox(clonni);

            getProfileManager().save();

            fetch(this);
        }
    }

    private void initMapView(Bundle savedInstanceState) {
        // Maps is initialized before the map view is created with the saved state, so map
        // components are ready before use.
        MapsInitializer.initialize(this);
        mapView = (GasStationMapView) findViewById(R.id.map);
        mapView.onCreateView(savedInstanceState);

        // Tapping a marker's info window opens the detail screen for that station.
        mapView.setOnMapWindowClickListener(new GasStationMapView.OnMapWindowClickListener() {
            @Override
            public void onMapWindowClick(GasStation station) {
                startGasStationDetailActivity(station);
            }
        });

        View btnFindMe = findViewById(R.id.btn_find_me);
        btnFindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // center map on the profile's location
                if (profile instanceof MyLocationProfile) {
                    mapView.animateToCurrentLocation();
                } else if (profile instanceof LocationProfile) {
                    Address address = ((LocationProfile) profile).getAddress();
                    mapView.animateToLocation(address.getLatitude(), address.getLongitude());
                } else if (profile instanceof FavoriteProfile) {
                    Address address = ((FavoriteProfile) profile).getAddress();
                    mapView.animateToLocation(address.getLatitude(), address.getLongitude());
                } else if (profile instanceof RouteProfile) {
                    Address fromAddr = ((RouteProfile) profile).getFromAddress();
                    mapView.animateToLocation(fromAddr.getLatitude(), fromAddr.getLongitude());
                }

            }
        });

        // Runs last, because it needs the listeners above to be in place and the map view created.
        applyDataFromExtras(getIntent().getExtras(), mapView);
    }

    private void initSettings() {
        // Wires the settings panel to this profile and calls handleOnEdit when the panel closes.
        settings = new LocationSettingsController(this, profile);
        settings.setParent((ViewGroup) findViewById(R.id.parent));
        settings.setListener(new LocationSettingsController.OnSettingsFinishListener() {
            @Override
            public void onSettingsFinished() {
                handleOnEdit();
            }
        });

        updateSettingsBox(profile);

        // Each button carries a string resource id as its tag, and settings.show uses it to choose
        // which panel opens. Before opening, the box is reset to the current profile's values.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSettingsBox(profile);
                settings.show((Integer) v.getTag());
            }
        };

        final View sprit = findViewById(R.id.location_sprit_select_button);
        sprit.setTag(R.string.location_sprit_selection);
        sprit.setOnClickListener(listener);

        final View distance = findViewById(R.id.location_distance_select_button);
        distance.setTag(R.string.location_range_selection);
        distance.setOnClickListener(listener);
    }

    private void initButtonBar() {
        // Range has no use for routes and favorites, so that button is hidden for them. Sort and
        // edit are always hidden on this screen.
        findViewById(R.id.location_distance_select_button).setVisibility(isRoute || isFavorite? View.GONE : View.VISIBLE);
        findViewById(R.id.location_sort_button).setVisibility(View.GONE);
        findViewById(R.id.location_edit_button).setVisibility(View.GONE);
    }

    private void initTopBar() {
        final TopBarView topBarView = (TopBarView) findViewById(R.id.topbar);
        // Logs the switch from map to list, then goes through onBackPressed, so an open settings
        // panel closes first.
        topBarView.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsImpl.getInstance().didToggleMapOrList("FromMapToList");
                onBackPressed();
            }
        });

        titleWrapper = (LinearLayout) findViewById(R.id.title_wrapper);
        titleImageView = (ImageView) findViewById(R.id.title_icon);
        titleTextView = (TextView) findViewById(R.id.title_text);
    }

    private void startGasStationDetailActivity(GasStation station) {

        // The detail screen gets the profile's position in the manager, its fuel type and its
        // price age, with an empty string as the last argument.
        int index = getProfileManager().getIndexOfProfile(profile);
        startActivity(GasStationDetailActivity.createIntent(this, profile.getFuelType(),
                station, profile.getPriceAge(), index, ""));
    }

    private void updateSettingsBox(Profile profile) {
        if(settings != null) {
            settings.updateSettings(profile);
        }

        final Button sprit = (Button) findViewById(R.id.location_sprit_select_button);
        sprit.setText(profile.getFuelType());

        final Button distance = (Button) findViewById(R.id.location_distance_select_button);
        // The range is shown as a float with " km" appended, for example 5.0f becomes "5.0 km".
        distance.setText(Float.toString(profile.getRange()) + " km");
    }

    private void setMarker(final GoogleMap googleMap, double latitude, double longitude) {
        // Returns early when the map view isn't set.
        if (mapView == null) {
            return;
        }

        final LatLng position = new LatLng(latitude, longitude);
        // Zooms to level 14 around the point over 1 ms, so the move is almost instant.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14), 1, null);

        // Loads the brand image for the favorite's brand from the image cache. On success the
        // marker is the image scaled to 40×20 dp and centered on the point. On failure it is the
        // default station icon with the default anchor.
        ImageCacheUtils.getImageFromCache(this, ((FCApplication) getApplication()).getBrandUrl(brand), new ImageCacheUtils.ImageCacheCallback() {

            @Override
            public void onImageCacheResult(Bitmap brandImage) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(brandImage, Utils.getDp(getApplicationContext(), BRAND_ICON_WIDTH), Utils.getDp(getApplicationContext(), BRAND_ICON_HEIGHT), true);

                MarkerOptions options = new MarkerOptions().position(position).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                googleMap.addMarker(options);
            }

            @Override
            public void onImageCacheFailed() {
                MarkerOptions options = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.station_default));
                googleMap.addMarker(options);
            }
        });
    }
}
