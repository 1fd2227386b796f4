/*
 * Backs the screen for creating or editing a route profile, with a start and destination address
 * field, a price-age slider, an optional route map and a storage-permission gate. When both
 * addresses are set and differ, it requests routes with alternatives through the routing helper,
 * converts the SDK results into the app's directions model, and hands them to the map or, with no
 * map, keeps the first route's encoded polyline. That polyline, either cached in a field or read
 * from the map's active route, is what validation checks and saving writes into the profile.
 * Lifecycle calls are forwarded to the map, and pausing cancels a running route request.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.RouteManager;
import com.here.android.mpa.routing.RouteResult;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.dialogs.ActionCancelDialog;
import de.meldalio.fuelcompanion.helpers.RouteCalculationHelper;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.model.directions.Bounds;
import de.meldalio.fuelcompanion.model.directions.Location;
import de.meldalio.fuelcompanion.model.directions.Polyline;
import de.meldalio.fuelcompanion.model.directions.Response;
import de.meldalio.fuelcompanion.model.directions.Step;
import de.meldalio.fuelcompanion.model.directions.TextValue;
import de.meldalio.fuelcompanion.routing.RoutesCalculationListener;
import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.fuelcompanion.tools.PermissionRequest;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.AgeSliderView;
import de.meldalio.fuelcompanion.views.AutoCompleteAddressTextView;
import de.meldalio.fuelcompanion.views.DisableScrollScrollView;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A view where the User can create or edit a {@link RouteProfile}.
 */

@SuppressLint("ViewConstructor")
public class RouteProfileView extends AbstractProfileView<RouteProfile> {

    /**
     * Created only when the application allows the map and showDeleteButton is true; every
     * map-dependent branch checks for null and falls back to the polyLine field.
     */
    @Nullable
    private RouteMapView mapView;
    private AgeSliderView ageSlider;
    private AutoCompleteAddressTextView addressFromEditText;
    private AutoCompleteAddressTextView addressToEditText;
    private TextView ageSliderLabel;
    /**
     * Latest cancelable route request; each calculation replaces it, and onPause cancels it.
     */
    private RouteManager routeManager;
    /**
     * Used only when there is no map: holds the first calculated route's encoded polyline, or the
     * one stored in the profile; null means no route is available.
     */
    @Nullable
    private String polyLine;
    @NonNull
    private OnPermissionRequestListener permissionListener;
    /**
     * Chooses the permission wrapper padding in adjustPermissionLayout: 16dp when true
     * (constructor with an index), 26dp when false.
     */
    private boolean reduceMarginsForPermission;

    /**
     * Passes the profile index to the superclass; the route callback later reads index to tell
     * editing (index >= 0) from creating (-1) for tracking.
     */
    public RouteProfileView(Context context, Loading loading, FragmentActivity activityContext, ProfileManager profileManager,
                            int index, OnFinishListener finishListener, @NonNull OnPermissionRequestListener permissionListener) {
        super(context, loading, profileManager, index, finishListener);
        this.permissionListener = permissionListener;
        this.reduceMarginsForPermission = true;
    }

    public RouteProfileView(Context context, Loading loading, FragmentActivity activityContext, ProfileManager profileManager,
                            OnFinishListener finishListener, @NonNull OnPermissionRequestListener permissionListener) {
        super(context, loading, profileManager, finishListener);
        this.permissionListener = permissionListener;
        this.reduceMarginsForPermission = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, Bundle savedInstanceState, boolean showDeleteButton) {
        // Inflates into this view itself, so the findViewById calls below search this view's own
        // children.
        inflater.inflate(R.layout.view_profile_route, this);

        DisableScrollScrollView scrollView = findViewById(R.id.act_profile_route_scrollcontainer);
        initControls(showDeleteButton, scrollView);
        initListeners();
        // Runs after initControls has decided whether a map exists; without a map, seeding from
        // the stored profile lets an unchanged profile still pass validation and save its route.
        if (mapView == null)
            polyLine = getProfile().getPolyLine();
    }

    @Override
    public Profile createNewProfile() {
        Preferences preferences = Preferences.getInstance(getContext());
        return getProfileManager().createNewRouteProfile(preferences);
    }

    /**
     * Pushes the profile's current values into the widgets, re-seeding the cached polyline first
     * when there is no map.
     */
    public void configure() {
        super.configure();
        if (mapView == null)
            polyLine = getProfile().getPolyLine();
        int priceAge = getProfile().getPriceAge();
        setAgeLabel(priceAge);
        ageSlider.setRange(priceAge);
        addressFromEditText.setAddress(getProfile().getFromAddress());
        addressToEditText.setAddress(getProfile().getToAddress());
    }

    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    public void onLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Cancelling the route request here stops an in-flight calculation from finishing while the
     * view is paused.
     */
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        if (routeManager != null)
            routeManager.cancel();
        super.onPause();
    }

    public void onResume() {
        if (mapView != null)
            mapView.onResume();
        super.onResume();
    }

    /**
     * Address errors are set only when no earlier error exists, but the missing-route check runs
     * unconditionally, so it replaces any earlier text; e.g. a superclass name error plus no route
     * returns the no-route message.
     */
    @Nullable
    @Override
    public String isValidAndReturnErrorText() {
        String hasErrors = super.isValidAndReturnErrorText();
        if (TextUtils.isEmpty(hasErrors) && getProfile().getFromAddress() == null) {
            hasErrors = getContext().getString(R.string.profile_error_wrong_address);
        }
        if (TextUtils.isEmpty(hasErrors) && getProfile().getToAddress() == null) {
            hasErrors = getContext().getString(R.string.profile_error_wrong_address);
        }
        if (getPolyLine() == null) {
            hasErrors = getContext().getString(R.string.profile_route_no_route_provided);
        }
        return hasErrors;
    }

    /**
     * The polyline is copied into the profile before super.saveData so the persisted profile
     * carries the route currently shown or cached.
     */
    @Override
    protected void saveData() {
        getProfile().setPolyLine(getPolyLine());
        super.saveData();
    }

    @Override
    protected void showProfileCreatedToast() {
        Toast.makeText(getContext(), getContext().getString(R.string.toast_created_route), Toast.LENGTH_LONG).show();
    }

    /**
     * With a map, the active route is the source of truth, so a map with no active route yields
     * null even if polyLine holds an older value.
     */
    @Nullable
    private String getPolyLine() {
        if (mapView == null) {
            return polyLine;
        }
        if (mapView.getActiveRoute() != null) {
            return mapView.getActiveRoute().getCompletePolylinesAsString();
        } else {
            return null;
        }
    }

    /**
     * A null response is ignored, leaving the previous routes in place.
     */
    private void handleRouteResponse(Response response) {
        if (response != null) {
            handleRouteResponse(response.getRoutes());
        }
    }

    /**
     * A null or empty list clears the map's routes or the cached polyline, so validation then
     * reports that no route is provided.
     */
    private void handleRouteResponse(List<de.meldalio.fuelcompanion.model.directions.Route> routes) {
        if (routes != null && !routes.isEmpty()) {
            if (mapView != null) {
                mapView.setRoutes(routes);
            } else {
                polyLine = routes.get(0).getCompletePolylinesAsString();
            }
        } else {
            if (mapView != null) {
                mapView.setRoutes(null);
            } else {
                polyLine = null;
            }
        }
    }

    private void initControls(boolean showDeleteButton, DisableScrollScrollView scrollContainer) {
        addressFromEditText = findViewById(R.id.act_profile_address_from);
        addressToEditText = findViewById(R.id.act_profile_address_to);
        ageSliderLabel = findViewById(R.id.act_profile_age_label);
        ageSlider = findViewById(R.id.act_profile_age_slider);

        FCApplication application = (FCApplication) getContext().getApplicationContext();
        ViewGroup mapContainer = findViewById(R.id.view_profile_route_mapcontainer);
        // The map is added only if both conditions hold; otherwise its container is hidden and the
        // view works purely with the cached polyline.
        if (application.shouldShowMap() && showDeleteButton) {
            mapContainer.setVisibility(VISIBLE);
            mapView = new RouteMapView(getContext(), scrollContainer);
            mapContainer.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mapContainer.setVisibility(GONE);
        }

        adjustPermissionLayout();

        // If write-external-storage is not granted, showPermissionLayout hides the whole form and
        // shows only the permission wrapper.
        boolean needPermission = ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED;
        showPermissionLayout(needPermission);

        findViewById(R.id.act_profile_permission_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes through the host-supplied listener; its outcome arrives in
                // OnStoragePermissionResultListener, which toggles the layout back.
                permissionListener.requestPermission(new PermissionRequest("android.permission.WRITE_EXTERNAL_STORAGE",
                        new OnStoragePermissionResultListener()));
            }
        });
    }

    private void initListeners() {

        addressFromEditText.setOnAddressChangedListener(new FromAddressListener());
        addressToEditText.setOnAddressChangedListener(new ToAddressListener());
        findViewById(R.id.act_profile_routeswitcher).setOnClickListener(new RouteSwitchListener());
        ageSlider.setOnRangeChangedListener(new AgeSliderView.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(int newRange) {
                getProfile().setPriceAge(newRange);
            }

            @Override
            public void onUserChangingValue(int newValue) {
                setAgeLabel(newValue);
            }
        });
    }

    /**
     * Identical start and destination coordinates produce a toast and no request; the comparison
     * applies only when both addresses have latitude and longitude, and a calculation starts only
     * when both addresses are non-null.
     */
    private void initRouteCalculation() {
        Address from = getProfile().getFromAddress();
        Address to = getProfile().getToAddress();
        if (from != null && to != null && from.hasLatitude() && to.hasLatitude() && from.hasLongitude() &&
                to.hasLongitude() && from.getLatitude() == to.getLatitude() && from.getLongitude() == to.getLongitude()) {
            Toast.makeText(getContext(), R.string.profile_route_same_destination, Toast.LENGTH_SHORT).show();
            return;
        }
        if (from != null && to != null) {
            calculateRoute(from, to);
        }
    }

    private void adjustPermissionLayout() {
        View permissionWrapperView = findViewById(R.id.act_profile_permission_wrapper);
        if (permissionWrapperView != null && getResources() != null) {
            float density = getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding: at density 2.0, 16dp gives (int)(32 + 0.5) = 32
            // px; at density 1.5, 26dp gives (int)(39 + 0.5) = 39 px.
            int wrapperPadding = (int) ((reduceMarginsForPermission ? 16 : 26) * density + 0.5f);
            permissionWrapperView.setPadding(wrapperPadding, wrapperPadding, wrapperPadding, wrapperPadding);
        }
    }

    /**
     * Exactly one of the form and the permission wrapper is visible; nothing changes if either
     * view is missing from the layout.
     */
    private void showPermissionLayout(boolean showPermission) {
        View permissionWrapperView = findViewById(R.id.act_profile_permission_wrapper);
        View routeProfileScrollView = findViewById(R.id.act_profile_route_scrollcontainer);
        if (permissionWrapperView != null && routeProfileScrollView != null) {
            if (showPermission) {
                routeProfileScrollView.setVisibility(GONE);
                permissionWrapperView.setVisibility(VISIBLE);
            } else {
                permissionWrapperView.setVisibility(GONE);
                routeProfileScrollView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The map's loading state is switched on here and off in the callback; storing the returned
     * manager lets onPause cancel this request.
     */
    private void calculateRoute(Address from, Address to) {
        if (mapView != null) {
            mapView.showMapLoading(true);
        }
        routeManager = RouteCalculationHelper.calculateRoutesWithAlternativesCancelable(from, to,
                new RoutesCalculationListener() {
                    @Override
                    public void routesCalculated(@NonNull List<RouteResult> routes) {
                        getLoader().setLoading(false);
                        if (mapView != null) {
                            mapView.showMapLoading(false);
                        }
                        if (!routes.isEmpty()) {
                            // Non-empty results are translated and handed on; an empty list only
                            // shows a toast, leaving any previous route untouched.
                            handleRouteResponse(translateHereRoutes(routes));
                        } else {
                            showNoRouteFoundToast();
                        }
                        if (getContext() != null) {
                            // Tracking events depend on index: -1 counts as a refreshed new route,
                            // any index >= 0 as an edited route refresh.
                            if (index == -1) {
                                TrackingUtils.trackNewRouteRefreshed(getContext());
                            }
                            if (index >= 0) {
                                TrackingUtils.trackEditLocationAndRouteRefreshed(getContext());
                            }
                        }
                    }
                });
    }

    private void showNoRouteFoundToast() {
        Toast.makeText(getContext(), R.string.profile_route_no_route_found, Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the addresses in the profile and in both fields, then recalculates, so the route is
     * recomputed in the reverse direction.
     */
    private void switchAddresses() {
        Address from = getProfile().getFromAddress();
        Address to = getProfile().getToAddress();
        getProfile().setFromAddress(to);
        getProfile().setToAddress(from);

        addressFromEditText.setAddress(to);
        addressToEditText.setAddress(from);

        initRouteCalculation();
    }

    /**
     * The value is truncated to whole hours; e.g. 3.7 becomes 3 and shows "3h", while 0 or less
     * shows the "all" string.
     */
    private void setAgeLabel(float priceAge) {
        if (ageSliderLabel != null && ageSliderLabel.getContext() != null) {
            int age = (int) priceAge;
            String ageText;
            if (age > 0) {
                ageText = String.format(Locale.getDefault(), "%dh", age);
            } else {
                ageText = getContext().getString(R.string.all);
            }
            ageSliderLabel.setText(ageSliderLabel.getContext().getString
                    (R.string.settings_price_age_with_value, ageText));
        }
    }

    @Override
    protected int getFuelTypeChooserContainerRes() {
        return R.id.fueltypechooser_container;
    }

    /**
     * Converts each routing result into one app Route with a bounds box, a single Leg, and a
     * whole-route encoded polyline, keeping the result order.
     */
    private List<de.meldalio.fuelcompanion.model.directions.Route> translateHereRoutes(List<RouteResult> resultsList) {
        List<de.meldalio.fuelcompanion.model.directions.Route> fcRouteList = new ArrayList<>();
        for (RouteResult routeResult : resultsList) {
            // The first corner takes the top-left latitude with the bottom-right longitude and the
            // second takes the bottom-right latitude with the top-left longitude, giving the
            // north-east and south-west corners as floats.
            Bounds bounds = new Bounds(
                    new Location((float) routeResult.getRoute().getBoundingBox().getTopLeft().getLatitude(),
                            (float) routeResult.getRoute().getBoundingBox().getBottomRight().getLongitude()),
                    new Location((float) routeResult.getRoute().getBoundingBox().getBottomRight().getLatitude(),
                            (float) routeResult.getRoute().getBoundingBox().getTopLeft().getLongitude()));
            List<de.meldalio.fuelcompanion.model.directions.Leg> legs = new ArrayList<>();
            List<Step> steps = new ArrayList<>();
            List<LatLng> allPoints = new ArrayList<>();
            // Each maneuver becomes one Step with its own encoded polyline and zero placeholder
            // distance, duration and empty text; its points are also appended to allPoints for the
            // whole-route polyline.
            for (Maneuver maneuver : routeResult.getRoute().getManeuvers()) {
                List<LatLng> stepPoints = new ArrayList<>();
                for (GeoCoordinate coord : maneuver.getManeuverGeometry()) {
                    stepPoints.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
                }
                allPoints.addAll(stepPoints);
                // Step
                de.meldalio.fuelcompanion.model.directions.Step step = new de.meldalio.fuelcompanion.model.directions.Step(new TextValue("0", 0), new TextValue("0", 0), "", new Polyline(Utils.encodePoly(stepPoints)));
                steps.add(step);
            }
            // Distance comes from the route length; duration sums each subleg's travel time with
            // traffic penalties disabled, e.g. sublegs of 600 s and 900 s give 1500.
            int distance = routeResult.getRoute().getLength();
            int duration = 0;
            for (int i = 0; i < routeResult.getRoute().getSublegCount(); i++) {
                duration += routeResult.getRoute().getTta(com.here.android.mpa.routing.Route.TrafficPenaltyMode.DISABLED, i).getDuration();

            }
            // Legs
            legs.add(new de.meldalio.fuelcompanion.model.directions.Leg(new TextValue(String.valueOf(distance), distance),
                    new TextValue(String.valueOf(duration), duration), steps));

            // Route
            Polyline polyline = new Polyline(Utils.encodePoly(allPoints));
            de.meldalio.fuelcompanion.model.directions.Route route = new de.meldalio.fuelcompanion.model.directions.Route(bounds, legs, polyline);
            fcRouteList.add(route);
        }
        return fcRouteList;
    }

    /**
     * Stores the new start, clears its error, moves focus to the destination field and
     * recalculates once both addresses are present.
     */
    private class FromAddressListener implements AutoCompleteAddressTextView.OnAddressChangedListener {

        @Override
        public void onAddressChanged(Address newAddress) {
            getProfile().setFromAddress(newAddress);
            addressFromEditText.setError(null);
            addressToEditText.requestFocus();
            initRouteCalculation();
        }
    }

    /**
     * Stores the new destination, clears its error and hides the keyboard before recalculating.
     */
    private class ToAddressListener implements AutoCompleteAddressTextView.OnAddressChangedListener {

        @Override
        public void onAddressChanged(Address newAddress) {
            getProfile().setToAddress(newAddress);
            addressToEditText.setError(null);
            addressToEditText.hideKeyboard();
            initRouteCalculation();
        }
    }

    private class RouteSwitchListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            switchAddresses();
        }
    }

    /**
     * Reacts only to the write-external-storage permission; grant shows the form, denial keeps the
     * permission layout.
     */
    private class OnStoragePermissionResultListener implements OnPermissionResultListener {

        @Override
        public void permissionGranted(@NonNull String permission) {
            if (TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionLayout(false);
            }
        }

        @Override
        public void permissionDenied(@NonNull String permission) {
            if (TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionLayout(true);
            }
        }

        @Override
        public void showRationale(@NonNull String permission, @NonNull DialogInterface.OnClickListener onClickListener) {
            if (TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // The rationale step is confirmed immediately without showing any UI, so the
                // request continues as if the user agreed.
                onClickListener.onClick(null, 0);
            }
        }

        @Override
        public void showDoNotAskAgainRationale(@NonNull String permission, @NonNull OnClickListener positiveListener, @NonNull OnClickListener negativeListener) {
            // The dialog's positive button text comes from the settings string, and both listeners
            // are supplied by the caller.
            if (TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Show a dialog to ask the user to grant the permission in the settings menu.
                ActionCancelDialog storagePermissionDialog = new ActionCancelDialog(getContext(), R.string.no_storage_content_dialog_message,
                        R.string.no_gps_dialog_button_settings, positiveListener, negativeListener);
                storagePermissionDialog.show();
            }
        }
    }

    /**
     * Supplies the ids in view_profile_route for the profile name field, the save button and its
     * divider.
     */
    @Override
    protected int getProfileEditTextRes() {
        return R.id.act_profile_profilename;
    }

    @Override
    protected int getSaveButtonRes() {
        return R.id.act_profile_create;
    }

    @Override
    protected int getSaveButtonDividerRes() {
        return R.id.create_button_divider;
    }
}
