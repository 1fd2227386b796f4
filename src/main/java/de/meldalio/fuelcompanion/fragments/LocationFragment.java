/*
 * Shows fuel-station search results for a location-based profile, which is either a saved address
 * or the device's current position. fetchData turns the profile's stored address into coordinates
 * and sends a search through the web service taken from the application in onActivityCreated. When
 * isCurrentLocationScreen() holds, the fragment listens to the shared LocationProvider between
 * onResume and onPause, and every position update retitles the page and forces a fresh search.
 * ReverseGeocodingTask turns the position into a place name for the title and marks the favorite
 * button when a saved profile already has that address. The add button runs CreateProfileTask,
 * which geocodes the position, creates a saved profile with the current search settings and pages
 * the main pager to it.
 */
package de.meldalio.fuelcompanion.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.activities.AbstractProfileActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.ProfileActivity;
import de.meldalio.fuelcompanion.adapter.LocationFragmentAdapter;
import de.meldalio.fuelcompanion.controller.OnInvisibleListener;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.request.SearchRequest;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.MyLocationProfile;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.LoadingView;
import de.meldalio.fuelcompanion.views.StopSwipeViewPager;
import de.meldalio.fuelcompanion.views.profile.AbstractProfileView;
import de.meldalio.fuelcompanion.views.profile.LocationProfileView;
import de.meldalio.fuelcompanion.views.profile.MyLocationProfileView;
import de.meldalio.fuelcompanion.views.profile.OnFinishListener;
import de.meldalio.fuelcompanion.views.profile.OnPermissionRequestListener;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationFragment extends AbstractLocationFragment implements LocationListener {
    private WebService webservice;
    private ImageButton locationAddButton;

    /**
     * Puts the page index into the fragment arguments under "index", which the framework restores
     * when it recreates the fragment.
     */
    public static LocationFragment newInstance(int displayedChild) {
        LocationFragment result = new LocationFragment();
        Bundle args = new Bundle();
        args.putInt("index", displayedChild);
        result.setArguments(args);

        return result;
    }

    /**
     * Only the coordinates of the stored Address are copied. PASSIVE_PROVIDER is just the provider
     * label that the Location object requires; no location is requested from the system. The
     * address must be non-null, which fetchData checks before calling this.
     */
    private static Location getLocation(LocationProfile locationProfile) {

        Location testLocation = new Location(LocationManager.PASSIVE_PROVIDER);

        android.location.Address address = locationProfile.getAddress();
        testLocation.setLatitude(address.getLatitude());
        testLocation.setLongitude(address.getLongitude());
        return testLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        setTitle();
        fetchData(true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so position updates stop while the fragment is
        // paused.
        if(isCurrentLocationScreen()) {
            LocationProvider.getInstance(getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isCurrentLocationScreen()){
            LocationProvider.getInstance(getActivity()).addListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (isActivityFinishing()) {
            return;
        }
        locationAddButton = (ImageButton) view.findViewById(R.id.location_add_button);
        // Profile creation waits on two chained hide callbacks: the profile settings are hidden
        // first, then the general settings, and only after both report invisible does
        // CreateProfileTask start with the current position. The loading view turned on here is
        // turned off in CreateProfileTask.onPostExecute.
        locationAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getView();
                // The click can arrive after the view is gone; without a view there is no loading
                // indicator to show.
                if(view == null) {
                    return;
                }
                if (Utils.checkProfileCreationAllowed(getActivity(), profileManager, null)) {
                    ((LoadingView) view.findViewById(R.id.location_loadingview)).setLoading(true);
                    hideAllProfileSettings(new OnInvisibleListener() {
                        @Override
                        public void onInvisible() {
                            hideSettings(new OnInvisibleListener() {
                                @Override
                                public void onInvisible() {
                                    LocationProvider lp = LocationProvider.getInstance(getActivity());
                                    new CreateProfileTask().execute(lp.getCurrentLocation());
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected LocationFragmentAdapter createAdapter() {
        return new LocationFragmentAdapter(getActivity(), false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fetchData dereferences this field, so a search must not be started before the activity
        // has been created.
        this.webservice = getFCApplication().getWebService();
    }

    @Override
    protected void fetchData(DataRequestCallback<Search> listener, boolean forceRefresh) {
        LocationProfile profile = (LocationProfile) getProfile();
        if (profile.getAddress() == null) {
            return;
        }

        if (!Utils.isFuelSupported(profile.getFuelType())) {
            return;
        }

        Location testLocation = getLocation(profile);
        double longitude = testLocation.getLongitude();
        double latitude = testLocation.getLatitude();

        SearchRequest request = webservice.searchRequest(
            latitude,
            longitude,
            profile.getRange(),
            profile.getFuelType(),
            profile.getPriceAge());
        request.forceRefresh(forceRefresh);

        final String requestId = request.getRequestId();
        if (forceRefresh) {
            requestDelegate.addRequestId(requestId);
        }
        request.fetch(listener);
    }

    @Override
    protected int getListTitle() {
        // MyLocationProfile marks the follow-the-device profile; every other location profile gets
        // the generic list title.
        if(getProfile() instanceof MyLocationProfile) {
            return R.string.location_list_title_here;
        }
        return R.string.location_list_title_location;
    }

    @Override
    protected View.OnClickListener getOnAddNewProfileClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtras(AbstractProfileActivity.createLocationBundle());
                startActivity(intent);
            }
        };
    }

    @Override
    protected AbstractProfileView<?> getProfileView(Context context, int index, ProfileManager pm, OnFinishListener onFinishListener, OnPermissionRequestListener onPermissionRequestListener) {
        if(getProfile() instanceof MyLocationProfile) {
            return new MyLocationProfileView(context, this, pm, index, onFinishListener);
        }
        return new LocationProfileView(context, this, pm, index, onFinishListener);
    }

    @Override
    protected void setTitle() {
        Profile p = getProfile();
        if(p != null) {
            if(p instanceof MyLocationProfile) {
                getProfileTitleView().updateTitle(Html.fromHtml(getString(R.string.location_without_location)), R.drawable.ic_current_location);
                LocationProvider lp = LocationProvider.getInstance(getActivity());
                new ReverseGeocodingTask(getProfileTitleView().getTextView()).execute(lp.getCurrentLocation());
                if(getView() != null) {
                    getProfileTitleView().setAddButtonVisible();
                }
            }else{
                String name = "";
                if(getProfile().getProfileName() != null){
                    name = getProfile().getProfileName();
                }
                getProfileTitleView().updateTitle(SpannableString.valueOf(name), R.drawable.ic_location);
            }
        }
    }

    /**
     * The button is filled only when the address, the profile manager and a saved profile with a
     * matching address all exist. Otherwise, including when geocoding failed, it shows empty.
     */
    private void updateFavoriteButton(@Nullable Address address) {
        ProfileManager profileManager = getFCApplication().getProfileManager();
        boolean alreadyExists = address != null && profileManager != null && Utils.addressAlreadyExists(address, profileManager.iterator());
        setAddButtonChecked(alreadyExists);
    }

    private void setAddButtonChecked(boolean checked) {
        // The button only exists after onViewCreated, and a background task can finish before
        // that.
        if(locationAddButton != null) {
            if(checked) {
                locationAddButton.setImageResource(R.drawable.ic_favorite_full);
            }else{
                locationAddButton.setImageResource(R.drawable.ic_favorite_empty);
            }
        }
    }

    /**
     * Both labels are read in the constructor, which runs on the UI thread, so the background step
     * needs no resources.
     */
    private class ReverseGeocodingTask extends AsyncTask<Location,Void,Address> {
        private TextView view;
        private String labelWithoutLocation;
        private String labelWithLocation;

        ReverseGeocodingTask(TextView view) {
            this.view = view;
            labelWithoutLocation = getString(R.string.location_without_location);
            labelWithLocation = getString(R.string.location_with_location);
        }

        @Override
        protected Address doInBackground(Location... locations) {
            // Asks the Geocoder with German locale for at most one address. Any exception is
            // printed and treated the same as no match, so the result is null.
            List<Address> result = new ArrayList<>();
            try {
                result.addAll(new Geocoder(getContext(), Locale.GERMANY).getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!result.isEmpty()) {
                return result.get(0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // The locality is appended to the prefix label; for example, the locality "Köln" gives
            // labelWithLocation + "Köln". A null address or an empty locality keeps the
            // placeholder label. The text passes through Html.fromHtml before display.
            String locationLabel = labelWithoutLocation;
            if(address != null && !TextUtils.isEmpty(address.getLocality())) {
                locationLabel = labelWithLocation + address.getLocality();
            }
            view.setText(Html.fromHtml(locationLabel));
            updateFavoriteButton(address);
        }
    }

    /**
     * Returns a status code instead of throwing, so that onPostExecute, on the UI thread, picks
     * the message.
     */
    private class CreateProfileTask extends AsyncTask<Location,Void,Integer> {

        private static final int SUCCESS = 0;
        private static final int ERROR_NO_ADDRESS = 1;
        private static final int ERROR_ALREADY_EXISTS = 2;

        @Override
        protected Integer doInBackground(Location... locations) {

            // Geocoding failures are swallowed here and show up as an empty list, which becomes
            // ERROR_NO_ADDRESS.
            List<Address> result = new ArrayList<>();

            try {

                result.addAll(
                    new Geocoder(getContext(), Locale.GERMANY).getFromLocation(
                        locations[0].getLatitude(),
                        locations[0].getLongitude(),
                        1));

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result.isEmpty()) {
                    return ERROR_NO_ADDRESS;
            }

            // A duplicate check against all saved profiles stops a second profile from being
            // created for the same address.
            if (Utils.addressAlreadyExists(result.get(0), profileManager.iterator())) {
                return ERROR_ALREADY_EXISTS;
            }

            // The new profile copies price age, fuel type, sort order and range from the page's
            // current profile. It takes its address and name from the geocoded result, so it
            // inherits a null name when the locality is missing. It is only saved to storage
            // later, in onPostExecute.
            LocationProfile locationProfile = (LocationProfile) getProfile();

            Preferences prefs = Preferences.getInstance(getActivity());
            LocationProfile profile = profileManager.createNewLocationProfile(prefs);

            profile.setPriceAge(locationProfile.getPriceAge());
            profile.setFuelType(locationProfile.getFuelType());
            profile.setSortBy(locationProfile.getSortBy());
            profile.setRange(locationProfile.getRange());
            profile.setAddress(result.get(0));
            profile.setProfileName(result.get(0).getLocality());

            profileManager.addIfNotAlreadyExists(profile);

            return SUCCESS;

        }

        @Override
        protected void onPostExecute(Integer result)
        {

            // The loading indicator is cleared before the activity check, so it is reset whatever
            // the result, as long as the view still exists.
            View view = LocationFragment.this.getView();
            if (view != null) {
                LoadingView loadingView = (LoadingView) view.findViewById(R.id.location_loadingview);
                loadingView.setLoading(false);
            }

            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }


            switch (result) {
                case ERROR_ALREADY_EXISTS:
                    Toast.makeText(activity.getApplication(), getString(R.string.search_map_profile_exists),
                        Toast.LENGTH_LONG).show();
                    break;

                case ERROR_NO_ADDRESS:
                    Toast.makeText(activity.getApplication(), getString(R.string.search_map_profile_no_address),
                        Toast.LENGTH_LONG).show();
                    break;

                case SUCCESS:
                // Any unknown code takes the success path.
                default:
                    DebugingUtils.switchFallthrough(this);
                    // Saves first, then notifies the pager adapter and the page indicator so that
                    // the new profile's page exists before the pager moves to it.
                    profileManager.save();
                    MainActivity mainActivity = ((MainActivity) activity);
                    StopSwipeViewPager vp = mainActivity.getViewPager();
                    vp.getAdapter().notifyDataSetChanged();
                    mainActivity.getIndicator().notifyDataSetChanged();

                    // The toast and the page change need the fragment attached; the save and the
                    // adapter update above have already happened regardless.
                    if (!isAdded()) {
                        return;
                    }

                    Toast.makeText(activity, getString(R.string.profile_created), Toast.LENGTH_LONG).show();

                    View flipper = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                    flipper.invalidate();

                    // Passes the item count, which is one past the last index, with smooth
                    // scrolling.
                    vp.setCurrentItem(vp.getAdapter().getCount(), true);
                    setAddButtonChecked(true);
                    break;
            }

        }
    }
}
