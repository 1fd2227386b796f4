/*
 * Profile editor for a location profile, with an autocompleting address field, sliders for search
 * range and price age, and an optional map that marks the chosen address. configure copies the
 * profile's age, range and address into the controls, and the slider and address callbacks write
 * values back into the profile, which is what a later save stores. Validation adds a required
 * address on top of the base checks. Map lifecycle calls are forwarded only when the map was
 * created during onCreate.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selsavik.androidstdlib.utils.StringUtils;

import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.AgeSliderView;
import de.meldalio.fuelcompanion.views.AutoCompleteAddressTextView;
import de.meldalio.fuelcompanion.views.FCMapView;
import de.meldalio.fuelcompanion.views.RangeSliderView;
import de.meldalio.tanken.R;

public class LocationProfileView extends AbstractProfileView<LocationProfile> implements AutoCompleteAddressTextView.OnAddressChangedListener {
    private AutoCompleteAddressTextView addressEditText;
    private TextView ageSliderLabel;
    private TextView rangeSliderLabel;
    private RangeSliderView rangeSlider;
    private AgeSliderView ageSlider;
    private FCMapView mapView;
    /**
     * A single marker, created in the first map callback and moved on later address changes.
     */
    private Marker currentPosition;

    public LocationProfileView(Context context, Loading loading, ProfileManager profileManager, OnFinishListener onFinishListener) {
        super(context, loading, profileManager, onFinishListener);
    }

    public LocationProfileView(Context context, Loading loading, ProfileManager profileManager, int index, OnFinishListener onFinishListener) {
        super(context, loading, profileManager, index, onFinishListener);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, Bundle savedInstanceState, boolean isMapsEnabled) {
        // Inflating into this view makes the layout's views findable by the ids the base class
        // asks for.
        inflater.inflate(R.layout.view_profile_location, this);
        initControls(inflater, isMapsEnabled);
        initListeners();
    }

    @Override
    protected void showProfileCreatedToast() {
        Toast.makeText(getContext(), getContext().getString(R.string.toast_created_location), Toast.LENGTH_LONG).show();
    }

    @Override
    protected int getSaveButtonRes() {
        return R.id.act_profile_create;
    }

    @Override
    protected int getProfileEditTextRes() {
        return R.id.act_profile_profilename;
    }

    @Override
    protected int getSaveButtonDividerRes() {
        return R.id.create_button_divider;
    }

    @Override
    protected int getFuelTypeChooserContainerRes() {
        return R.id.fueltypechooser_container;
    }

    @Override
    public Profile createNewProfile() {
        // The new profile's defaults are built by the manager from the app preferences.
        return getProfileManager().createNewLocationProfile(Preferences.getInstance(getContext()));
    }

    @Override
    public String isValidAndReturnErrorText() {

        // The address is checked only when the base checks pass, so an empty name is reported
        // before a missing address.
        String errorMessage = super.isValidAndReturnErrorText();

        if(StringUtils.isNullOrEmpty(errorMessage)) {
            LocationProfile profile = getProfile();
            // no address for the profile
            if(profile.getAddress() == null) {
                return getContext().getString(R.string.profile_error_wrong_address);
            }
        }

        return errorMessage;
    }

    @Override
    public void configure() {
        super.configure();

        // Each slider and its label receive the same stored value, for example a stored range sets
        // both the label text and the slider position.
        int value = getProfile().getPriceAge();
        Utils.setAgeLabel(ageSliderLabel, value);
        ageSlider.setRange(value);

        float range = getProfile().getRange();
        Utils.setRangeLabel(rangeSliderLabel, range);
        rangeSlider.setRange(range);

        // set address
        addressEditText.setAddress(getProfile().getAddress());
        // Only a profile that already has an address gets a marker; a new profile leaves the map
        // unmarked.
        if(getProfile().getAddress() != null) {
            updateMarker(new LatLng(getProfile().getAddress().getLatitude(), getProfile().getAddress().getLongitude()));
        }
    }

    @Override
    public void onAddressChanged(Address address) {
        // Stores the picked address, clears any earlier field error, closes the keyboard and moves
        // the marker. It then records one tracking event for a new profile (index -1) and another
        // for a stored one (index 0 or more), and none for index -2.
        getProfile().setAddress(address);

        // hide error if there is one.
        addressEditText.setError(null);

        addressEditText.hideKeyboard();

        updateMarker(new LatLng(address.getLatitude(), address.getLongitude()));

        if(getContext() != null){
            // -1 is a new profile
            if(index == -1){
                TrackingUtils.trackNewLocationRefreshed(getContext());
            }
            if(index >= 0){
                TrackingUtils.trackEditLocationAndRouteRefreshed(getContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        // mapView is null when maps are disabled, so every lifecycle forward is guarded this way.
        if(mapView != null) {
            mapView.onDestroyView();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if(mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        if(mapView != null) {
            mapView.onPauseView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(mapView != null) {
            mapView.onResumeView();
        }
        super.onResume();
    }

    private void initControls(LayoutInflater inflater, boolean isMapsEnabled) {
        addressEditText = (AutoCompleteAddressTextView)findViewById(R.id.act_profile_address);
        rangeSliderLabel = (TextView) findViewById(R.id.act_profile_range_label);
        rangeSlider = (RangeSliderView)findViewById(R.id.act_profile_range_slider);
        ageSliderLabel = (TextView) findViewById(R.id.act_profile_age_label);
        ageSlider = (AgeSliderView)findViewById(R.id.act_profile_age_slider);

        // Without maps, mapView stays null, which makes updateMarker return without doing
        // anything.
        if(isMapsEnabled) {
            initMap(inflater, true);
        }
    }

    private void initListeners() {
        addressEditText.setOnAddressChangedListener(this);

        // onRangeChanged stores the value in the profile, while the changing callback only
        // refreshes the label.
        rangeSlider.setOnRangeChangedListener(new RangeSliderView.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(float range) {
                ((LocationProfile)getProfile()).setRange(range);
            }

            @Override
            public void onUserChangingRange(float range) {
                Utils.setRangeLabel(rangeSliderLabel, range);
            }
        });

        ageSlider.setOnRangeChangedListener(new AgeSliderView.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(int value) {
                ((LocationProfile)getProfile()).setPriceAge(value);
            }

            @Override
            public void onUserChangingValue(int value) {
                Utils.setAgeLabel(ageSliderLabel, value);
            }
        });
    }

    private void initMap(LayoutInflater inflater, boolean isClickable) {
        ViewGroup mapContainer = (ViewGroup)findViewById(R.id.view_profile_location_map_container);
        mapContainer.setVisibility(View.VISIBLE);
        inflater.inflate(R.layout.view_map, mapContainer);
        mapView = (FCMapView)mapContainer.findViewById(R.id.view_map_map);
        mapView.onCreateView(null);
    }

    private void updateMarker(final LatLng position) {
        if(mapView == null) {
            return;
        }

        // The map is delivered through a callback, so the marker is added or moved there, and the
        // camera zooms to level 16 around the position.
        mapView.getMap(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if(currentPosition == null) {
                    currentPosition = map.addMarker(new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_place))
                    );
                } else {
                    currentPosition.setPosition(position);
                }

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
            }
        });
    }
}
