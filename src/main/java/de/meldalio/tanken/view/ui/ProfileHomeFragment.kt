/*
 * Shows a profile's details as a child fragment inside a bottom sheet over a map. The companion
 * factories store the profile kind and its values in the arguments, and onViewCreated reads the
 * kind back and builds the matching child from the same keys. Only when a child exists does it set
 * up the bottom sheet, status bar, map and child, and then swap the child into the details
 * container. Map expansion and touch depend on the bottom-sheet state in a view model taken from
 * the activity, so any fragment of that activity that requests it gets the same instance.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.getProfileType
import de.meldalio.tanken.helpers.putProfileType
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.viewmodel.BottomSheetViewPagerViewModel

class ProfileHomeFragment : BaseHomeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the fragment has no arguments, which sends both when blocks below to their
        // null branches.
        val profileType = arguments?.getProfileType(KEY_PROFILE_TYPE)
        // Must be assigned before calculateMapExpanded and calculateMapTouch run, because both
        // read its bottomSheetState.
        sharedViewModel = ViewModelProvider(requireActivity())[BottomSheetViewPagerViewModel::class.java]

        // For UNKNOWN and null there is no child, and ROUTE gets none because prepareRouteFragment
        // returns null, so the view stays as inflated.
        val fragment = when (profileType) {
            ProfileType.LOCATION -> prepareLocationFragment()
            ProfileType.GAS_STATION -> prepareGasStationFragment()
            ProfileType.ROUTE -> prepareRouteFragment()
            else -> null
        }
        // The tag goes to replace, so the child can also be found by name in childFragmentManager.
        val tag = when (profileType) {
            ProfileType.UNKNOWN, null -> null
            ProfileType.LOCATION -> "LocationFragment"
            ProfileType.GAS_STATION -> "GasStationFragment"
            ProfileType.ROUTE -> "RouteFragment"
        }
        // The profileType check also smart-casts it to non-null for calculateMapExpanded.
        if (fragment != null && tag != null && profileType != null) {
            val container = view.findViewById<View>(R.id.fragment_container_details)
            initBottomSheetBehavior(container)
            initStatusBar()
            // With no stored sheet state and LOCATION, expand is false and touch is true; with a
            // stored STATE_HALF_EXPANDED, expand is true and touch is false.
            initMap(
                expand = calculateMapExpanded(profileType),
                mapTouchEnable = calculateMapTouch(sharedViewModel.bottomSheetState.value),
            )
            initProfileFragment(fragment)

            // addToBackStack(null) lets Back undo this replace, and the four animations are enter,
            // exit, pop-enter and pop-exit in that order.
            childFragmentManager.beginTransaction().addToBackStack(null)
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right,
                )
                .replace(R.id.fragment_container_details, fragment, tag)
                .commit()
        }
    }

    /**
     * Returns whatever occupies the details container: the last child replaced in, or null before
     * the transaction has run.
     */
    override fun getActiveChildFragment(): Fragment? {
        return childFragmentManager.findFragmentById(R.id.fragment_container_details)
    }

    /**
     * Both the station id and the fuel must be non-blank, otherwise null; numeric and boolean keys
     * that are absent read as 0, 0f or false from the Bundle.
     */
    private fun prepareGasStationFragment(): GasStationFragment? {
        // The comparison is false both for null arguments and for an empty bundle.
        if (arguments?.isEmpty == false) {
            val stationId = requireArguments().getString(KEY_GAS_STATION_ID)
            val fuelType = requireArguments().getString(KEY_GAS_STATION_FUEL)
            if (!stationId.isNullOrBlank() && !fuelType.isNullOrBlank()) {
                return GasStationFragment.forGasStation(
                    id = stationId,
                    fuel = fuelType,
                    priceAge = requireArguments().getInt(KEY_GAS_STATION_PRICE_AGE),
                    distance = requireArguments().getFloat(KEY_GAS_STATION_DISTANCE),
                    highestFuelPrice = requireArguments().getFloat(KEY_GAS_STATION_HIGHEST_FUEL_PRICE),
                    tankVolume = requireArguments().getInt(KEY_GAS_STATION_TANK_VOLUME),
                    isMap = requireArguments().getBoolean(KEY_GAS_STATION_IS_MAP),
                    forTempProfile = requireArguments().getBoolean(KEY_GAS_STATION_TEMP_PROFILE),
                )
            }
        }
        return null
    }

    /**
     * Any non-null arguments yield a LocationFragment; after forLocation(profile) the locality and
     * address read as null and the coordinates and radius read as 0.
     */
    private fun prepareLocationFragment(): LocationFragment? {
        if (arguments != null) {
            return LocationFragment.forLocation(
                locality = requireArguments().getString(KEY_LOCATION_LOCALITY),
                address = requireArguments().getString(KEY_LOCATION_ADDRESS),
                latitude = requireArguments().getDouble(KEY_LOCATION_LATITUDE),
                longitude = requireArguments().getDouble(KEY_LOCATION_LONGITUDE),
                radius = requireArguments().getInt(KEY_LOCATION_RADIUS),
                profile = arguments?.getParcelable(KEY_LOCATION_TEMP_PROFILE),
            )
        }
        return null
    }

    private fun prepareRouteFragment(): RouteFragment? {
        return null
    }

    private fun calculateInitBottomSheetState(profileType: ProfileType): Int {
        return when (profileType) {
            ProfileType.UNKNOWN -> BottomSheetBehavior.STATE_HALF_EXPANDED
            ProfileType.LOCATION -> BottomSheetBehavior.STATE_COLLAPSED
            ProfileType.GAS_STATION, ProfileType.ROUTE -> BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    /**
     * A stored sheet state takes priority: any value except STATE_COLLAPSED expands the map; with
     * nothing stored, only LOCATION starts collapsed.
     */
    private fun calculateMapExpanded(profileType: ProfileType) =
        when (sharedViewModel.bottomSheetState.value) {
            null -> profileType != ProfileType.LOCATION
            else -> sharedViewModel.bottomSheetState.value != BottomSheetBehavior.STATE_COLLAPSED
        }

    /**
     * A null state counts as touch enabled; only the half-expanded sheet disables map touch.
     */
    private fun calculateMapTouch(bottomSheetState: Int?) = bottomSheetState != BottomSheetBehavior.STATE_HALF_EXPANDED

    companion object {
        /**
         * The only public constant; the argument keys stay private so arguments are built only by
         * the factories below.
         */
        const val TAG = "ProfileHomeFragment"
        private const val KEY_PROFILE_TYPE = "profile_type"
        private const val KEY_GAS_STATION_ID = "gas_station_id"
        private const val KEY_GAS_STATION_FUEL = "gas_station_fuel"
        private const val KEY_GAS_STATION_PRICE_AGE = "gas_station_price_age"
        private const val KEY_GAS_STATION_DISTANCE = "gas_station_distance"
        private const val KEY_GAS_STATION_HIGHEST_FUEL_PRICE = "gas_station_highest_fuel_price"
        private const val KEY_GAS_STATION_TANK_VOLUME = "gas_station_tank_volume"
        private const val KEY_GAS_STATION_IS_MAP = "gas_station_is_map"
        private const val KEY_GAS_STATION_TEMP_PROFILE = "gas_station_for_temp_profile"
        private const val KEY_LOCATION_LOCALITY = "location_locality"
        private const val KEY_LOCATION_ADDRESS = "location_address"
        private const val KEY_LOCATION_LATITUDE = "location_latitude"
        private const val KEY_LOCATION_LONGITUDE = "location_longitude"
        private const val KEY_LOCATION_RADIUS = "location_radius"
        private const val KEY_LOCATION_TEMP_PROFILE = "location_temp_profile"

        /**
         * Builds the GAS_STATION arguments; prepareGasStationFragment later passes tempProfile on
         * as forTempProfile.
         */
        fun forGasStation(
            id: String,
            fuel: String,
            priceAge: Int,
            distance: Float,
            highestFuelPrice: Float,
            tankVolume: Int,
            isMap: Boolean,
            tempProfile: Boolean
        ) = ProfileHomeFragment().apply {
            this.arguments = Bundle().apply {
                putProfileType(KEY_PROFILE_TYPE, ProfileType.GAS_STATION)
                putString(KEY_GAS_STATION_ID, id)
                putString(KEY_GAS_STATION_FUEL, fuel)
                putInt(KEY_GAS_STATION_PRICE_AGE, priceAge)
                putFloat(KEY_GAS_STATION_DISTANCE, distance)
                putFloat(KEY_GAS_STATION_HIGHEST_FUEL_PRICE, highestFuelPrice)
                putInt(KEY_GAS_STATION_TANK_VOLUME, tankVolume)
                putBoolean(KEY_GAS_STATION_IS_MAP, isMap)
                putBoolean(KEY_GAS_STATION_TEMP_PROFILE, tempProfile)
            }
        }

        /**
         * Nullable locality, address and profile are stored as given, so
         * LocationFragment.forLocation may receive nulls.
         */
        fun forLocation(
            locality: String?,
            address: String?,
            latitude: Double,
            longitude: Double,
            radius: Int,
            profile: Profile?,
        ) = ProfileHomeFragment().apply {
            this.arguments = Bundle().apply {
                putProfileType(KEY_PROFILE_TYPE, ProfileType.LOCATION)
                putString(KEY_LOCATION_LOCALITY, locality)
                putString(KEY_LOCATION_ADDRESS, address)
                putDouble(KEY_LOCATION_LATITUDE, latitude)
                putDouble(KEY_LOCATION_LONGITUDE, longitude)
                putInt(KEY_LOCATION_RADIUS, radius)
                putParcelable(KEY_LOCATION_TEMP_PROFILE, profile)
            }
        }

        /**
         * Stores only the kind and the profile, so the other location keys fall back to Bundle
         * defaults when read.
         */
        fun forLocation(profile: Profile) = ProfileHomeFragment().apply {
            this.arguments = Bundle().apply {
                putProfileType(KEY_PROFILE_TYPE, ProfileType.LOCATION)
                putParcelable(KEY_LOCATION_TEMP_PROFILE, profile)
            }
        }
    }
}
