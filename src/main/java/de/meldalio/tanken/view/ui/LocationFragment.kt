/*
 * Shows the bottom-sheet page for one location profile: either a saved profile opened through
 * forProfile or a temporary search location opened through forLocation. It lists the nearby gas
 * stations in an Epoxy controller and mirrors them on the map. onViewCreated binds the views and
 * calls subscribeToViewModel, whose location observer stores profile and calls fetchGasStations. A
 * finished fetch fills latestLowestHighestFuelPrices and filteredGasStations, starts watching the
 * shared pager position and redraws the map, and updateController pushes those same fields plus
 * the ad settings into the list. A profile id of 0 is handled as a search location: it gets the
 * search icon and the map zooms to its radius instead of to the marker bounds.
 */
package de.meldalio.tanken.view.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.EpoxyRecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.DataHelper
import de.meldalio.tanken.helpers.isOnlyFragment
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.callback.MapGestureCallback
import de.meldalio.tanken.view.callback.SortChangedCallback
import de.meldalio.tanken.view.epoxy.controller.DetailsGasStationsController
import de.meldalio.tanken.view.epoxy.model.AdModel
import de.meldalio.tanken.view.ui.view.AffiliateAdView
import de.meldalio.tanken.view.ui.view.PriceForecastView
import de.meldalio.tanken.viewmodel.BottomSheetViewPagerViewModel
import de.meldalio.tanken.viewmodel.LocationViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class LocationFragment : BaseProfileFragment() {
    /**
     * Built lazily because it needs the attached activity and the arguments. Keys a factory method
     * did not write fall back to Bundle defaults. For a forProfile fragment, locality and address
     * are null, the coordinates are 0.0, the radius is 0 and the profile is null. For a
     * forLocation fragment, profileId is 0.
     */
    val viewModel: LocationViewModel by lazy {
        val application = requireActivity().application
        val locality = requireArguments().getString(KEY_LOCATION_LOCALITY)
        val address = requireArguments().getString(KEY_LOCATION_ADDRESS)
        val lat = requireArguments().getDouble(KEY_LOCATION_LATITUDE)
        val lng = requireArguments().getDouble(KEY_LOCATION_LONGITUDE)
        val radius = requireArguments().getInt(KEY_LOCATION_RADIUS)
        val profile = requireArguments().getParcelable<Profile>(KEY_LOCATION_TEMP_PROFILE)
        val profileId = requireArguments().getLong(KEY_PROFILE_ID, 0)
        val factory = LocationViewModel.Factory(application, profileId, locality, address, lat, lng, radius, profile)
        ViewModelProvider(this, factory)[LocationViewModel::class.java]
    }

    /**
     * Main-thread handler used only for the delayed page-shown analytics; onPause drops whatever
     * is still pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Shared by list rows and map markers (it is also passed to setMapGasStations). data2 is
     * forwarded unchanged to displayGasStation.
     */
    private val gasStationClickedCallback by lazy {
        object : List2ItemClickCallback<GasStation, Boolean> {
            override fun onClick(data1: GasStation, data2: Boolean) {
                val gasStationId = data1.id
                // Prefers the saved profile and falls back to the location LiveData, so temporary
                // locations can open details too.
                val profile = viewModel.profile?.value ?: viewModel.getLocation()?.value
                val isSearchList = viewModel.profile?.value == null
                // A tap is ignored when the station has no id, when no profile is loaded yet, or
                // when the profile has a blank fuel type.
                if (gasStationId != null && profile != null && profile.fuel.isNotBlank()) {
                    (activity as? HomeActivity)?.let {
                        // The second price of the pair is passed on, or -1f when no prices have
                        // been computed yet.
                        it.displayGasStation(
                            gasStationId,
                            profile.fuel,
                            profile.priceAge,
                            data1.distanceAsFloat(),
                            latestLowestHighestFuelPrices?.second ?: -1f,
                            profile.tankVolume,
                            data2,
                            isSearchList,
                        )
                    }
                }
            }
        }
    }

    private val sortChangedCallback by lazy {
        object : SortChangedCallback {
            override fun sortChanged(newSortBy: ProfileSort) {
                // Here profile is the fragment field, not the local declared below. The activity
                // is flagged unless the loaded profile has id 0.
                if (activity is HomeActivity && (profile == null || profile?.id != 0L)) {
                    (activity as HomeActivity).isSortChanged = true
                }
                val profile = viewModel.profile?.value ?: viewModel.getLocation()?.value
                profile?.sortBy = newSortBy
                if (profile != null) {
                    // Re-sorts the current search result locally through DataHelper and shows it
                    // before the view model stores the new sort.
                    viewModel.getGasStations(profile, false)?.value?.let { search ->
                        setGasStations(profile, DataHelper.sortGasStations(search.gasStations, profile.sortBy).orEmpty())
                    }
                }
                // If the location LiveData emits again, its observer sees this flag and skips
                // refetching, then clears the flag.
                isSortChange = true
                // For an id-0 location, the sort is only written onto the in-memory location
                // value; saved profiles go through setSortBy.
                if (profile?.id == 0L) {
                    viewModel.getLocation()?.value?.sortBy = newSortBy
                } else {
                    viewModel.setSortBy(newSortBy)
                }
            }
        }
    }
    /**
     * Reports map interaction to analytics at most once per profile kind, tracked in the view
     * model's list.
     */
    private val mapGestureCallback by lazy {
        object : MapGestureCallback {
            override fun onGesture() {
                // currentLocation is checked first, so a current-location profile reports
                // "CurrentLocation" whatever its type.
                val profileName = when {
                    viewModel.profile?.value?.currentLocation == true -> "CurrentLocation"
                    viewModel.profile?.value?.type == ProfileType.LOCATION -> "Location"
                    viewModel.profile?.value?.type == ProfileType.ROUTE -> "Route"
                    viewModel.profile?.value?.type == ProfileType.GAS_STATION -> "GasStation"
                    else -> null
                }
                // Comparing with false also skips the event when the view model returns null.
                if (profileName != null && viewModel.isMapInteractionEventSent(profileName) == false) {
                    viewModel.addMapInteractionEventToList(profileName)
                    sendDidInteractWithMap(profileName)
                }
            }
        }
    }

    /**
     * One listener serves both dialog buttons. The positive button deletes the fragment's profile
     * by id and does nothing if no profile is loaded.
     */
    private val deleteConfirmationCallback = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> profile?.let {
                viewModel.deleteProfile(it.id)
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }

    private var contentView: LinearLayout? = null

    private var locationProfileIcon: ImageView? = null
    private var locationProfileName: TextView? = null
    private var locationProfileAddress: TextView? =  null
    private var locationProfileForecastView: PriceForecastView? = null
    private var locationRecyclerView: EpoxyRecyclerView? = null
    private var locationButtonFilter: ImageView? = null
    private var locationFavoriteButton: ImageView? = null

    /**
     * Fed into AdModel.AdSettings; the pager observer sets it.
     */
    private var isScreenVisible: Boolean = false
    /**
     * Prevents a second pager observer; onDestroyView resets it because the observer dies with the
     * view lifecycle.
     */
    private var isObservingPagerPosition: Boolean = false
    /**
     * Holds the single ad-state collector so observeAdStateChange can cancel the previous one.
     */
    private var adStateJob: Job? = null
    /**
     * Gates updateMap: until a fetch has returned, map updates are deferred through
     * updateWhenReady.
     */
    private var gasStationsFetched: Boolean = false
    /**
     * Its first element is highlighted on the map and used as the ad gas station id.
     */
    private var filteredGasStations: List<GasStation>? = null
    private val locationGasStationsController = DetailsGasStationsController(gasStationClickedCallback, sortChangedCallback)

    private lateinit var sharedViewModel: BottomSheetViewPagerViewModel

    /**
     * The first value feeds filtering and map markers; the second value goes to the detail screen.
     */
    var latestLowestHighestFuelPrices: Pair<Float?, Float?>? = null
    var isSortChange: Boolean = false
    var profile: Profile? = null
    var affiliateAdView: AffiliateAdView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_location, container, false)

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    override fun shouldShowPriceButton(): Boolean {
        return true
    }

    /**
     * Ads refresh only when the page becomes visible more than 15000 ms after the cache timestamp.
     * At 20 s they refresh; at 10 s they do not.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && (System.currentTimeMillis() - locationGasStationsController.getAdCacheTimestamp() > 15000L)) {
            locationGasStationsController.triggerAdRefresh(viewModel.areAdsEnabled.value)
        }
    }

    override fun getAdGasStationId(): String? {
        return filteredGasStations?.firstOrNull()?.id
    }

    override fun recenterMap() {
        // A search location recenters on its address and radius; a saved profile recenters on its
        // markers.
        if (profile?.id == 0L) {
            zoomToArea(profile?.address?.latitude, profile?.address?.longitude, profile?.radius, true)
        } else {
            zoomToMarkerBounds()
        }
    }

    override fun updateMap(shouldZoomMap: Boolean) {
        // Deferred until both a profile and a fetch result exist; fetchGasStations later calls
        // updateMap itself and clears updateWhenReady.
        if (profile == null || !gasStationsFetched) {
            updateWhenReady = true
            return
        }

        viewModel.observeConsentFinishedOrCpActive {
            val profileIsLocation = profile!!.id == 0L

            // Clears markers first so a redraw does not stack new markers on the old ones.
            clearMapMarkers()
            setMapGestureCallback(mapGestureCallback)
            setMapLocation(profile!!.address?.latitude, profile!!.address?.longitude)
            setMapGasStations(filteredGasStations, filteredGasStations?.firstOrNull(), latestLowestHighestFuelPrices?.first, gasStationClickedCallback)

            // A search location with no stations keeps the current camera, while a saved profile
            // always zooms to its marker bounds.
            if (shouldZoomMap) {
                if (profileIsLocation && !filteredGasStations.isNullOrEmpty()) {
                    zoomToArea(profile!!.address?.latitude, profile!!.address?.longitude, profile!!.radius, false)
                } else if (!profileIsLocation) {
                    zoomToMarkerBounds()
                }
            }
        }
    }

    override fun updatePrices() {
        // Clearing the ad cache and resetting gasStationsFetched makes any updateMap call before
        // the new result wait for it.
        locationGasStationsController.clearAdCache()
        val profile = viewModel.profile?.value ?: viewModel.getLocation()?.value
        if (profile != null) {
            gasStationsFetched = false
            fetchGasStations(profile, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so all pager pages share the bottom-sheet state and the current
        // pager position.
        sharedViewModel = ViewModelProvider(requireActivity()).get(BottomSheetViewPagerViewModel::class.java)

        initCommonViews(
            view,
            R.id.location_top_bar,
            R.id.location_page_indicator,
            R.id.location_profile_refresh_button,
            R.id.location_spacer
        )

        sharedViewModel.bottomSheetState.observe(viewLifecycleOwner) {
            if (it != null) adjustSpacerVisibility(it)
        }

        locationProfileIcon = view.findViewById(R.id.location_profile_icon)
        locationProfileName = view.findViewById(R.id.location_profile_name)
        locationProfileAddress = view.findViewById(R.id.location_profile_address)
        locationProfileForecastView = view.findViewById(R.id.location_profile_forecast_view)
        locationButtonFilter = view.findViewById(R.id.location_button_filter)

        contentView = view.findViewById(R.id.location_bottom_sheet_layout)

        affiliateAdView = view.findViewById(R.id.location_affiliate_ad)

        locationButtonFilter?.setOnClickListener {
            // The temporary profile wins over the loaded one. Settings open only when both its id
            // and currentLocation are known.
            val tempProfile = getTempProfile() ?: profile

            val profileId = tempProfile?.id
            val profileCurrentLocation = tempProfile?.currentLocation
            if (profileId != null && profileCurrentLocation != null) {
                (activity as? HomeActivity)?.displayProfileSettings(
                    profileId,
                    ProfileType.LOCATION,
                    profileCurrentLocation,
                    getTempProfile()
                )
            }
        }

        locationFavoriteButton = view.findViewById(R.id.location_button_favorite)
        locationFavoriteButton?.setOnClickListener { favoriteButtonClicked() }

        locationRecyclerView = view.findViewById(R.id.location_recycler_view)
        locationRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        locationRecyclerView?.setController(locationGasStationsController)
        // The selected state is what favoriteButtonClicked reads to choose between deleting and
        // adding.
        viewModel.isFavorite.observe(viewLifecycleOwner) {
            locationFavoriteButton?.isSelected = it!!
        }
        locationRecyclerView.setWindowInsetBottomPadding()

        // Runs after the views are bound, because the observers write into them.
        subscribeToViewModel()

        // Navigation button: menu when this is the only fragment, close plus open/sort/show
        // analytics for a temporary location, back otherwise.
        if (isOnlyFragment()) {
            showMenuButton()
        } else if (arguments?.containsKey(KEY_LOCATION_TEMP_PROFILE) == true) {
            showCloseButton()
            sendDidOpenLocation(false)
            sendDidSortSuccessfully(profile?.sortBy)
            sendDidShowPage(profile?.sortBy)
        } else {
            showBackButton()
        }
    }

    /**
     * Called after every successful fetch. Later calls only refresh the list, because the observer
     * is already registered.
     */
    private fun startObservingPagerPosition() {
        if (isObservingPagerPosition) {
            updateController()
            return
        }
        isObservingPagerPosition = true
        // The page counts as visible when it is the current pager page or a temporary location
        sharedViewModel.currentViewPagerPosition.distinctUntilChanged().observe(viewLifecycleOwner) { position ->
            if (position == arguments?.getInt(PROFILE_POSITION, -1) && profile != null || arguments?.containsKey(KEY_LOCATION_TEMP_PROFILE) == true) {
                sendDidSortSuccessfully(profile?.sortBy)
                sendDidShowPage(profile?.sortBy)
                isScreenVisible = true
                // Restarting the ad collector redraws the list with the new isScreenVisible value.
                observeAdStateChange()
            } else {
                isScreenVisible = false
                observeAdStateChange()
            }
        }
    }

    override fun onDestroyView() {
        unsubscribeFromViewModel()
        // Lets the next view register its own pager observer.
        isObservingPagerPosition = false
        super.onDestroyView()
    }

    private fun subscribeToViewModel() {
        // Hands any temporary profile to the base class before the observers run.
        viewModel.tempProfile?.let {
            setTempProfile(it)
        }

        viewModel.getLocation()?.observe(viewLifecycleOwner) {
            if (it != null) {
                profile = it

                // The icon is chosen in this order: current location, then an id-0 search, then a
                // plain location.
                locationProfileIcon?.setImageResource(
                    if (it.currentLocation) R.drawable.ic_my_location
                    else if (it.id == 0L) R.drawable.ic_search_black
                    else R.drawable.ic_location
                )
                locationProfileName?.let { view ->
                    view.text = UiHelper.formatProfileName(view.context, it)
                }
                locationProfileAddress?.text = UiHelper.formatAddressCompact(it.address)
                // This observer only ever hides the favorite button, never shows it again.
                if (it.currentLocation) {
                    locationFavoriteButton?.visibility = View.GONE
                }

                // The first load redraws the map only for the selected profile in single-fragment
                // mode, or for a temporary profile.
                val profileIsSelected = (
                    viewModel.getSelectedProfile()?.value?.let { selectedProfile ->
                        selectedProfile.id == it.id && isOnlyFragment()
                    } ?: false
                    ) || viewModel.isTempProfile

                // The map zooms only on the view model's first load; later emissions refetch
                // without zooming.
                if (!isSortChange) {
                    fetchGasStations(it, false, !viewModel.isAlreadyZoomedIn, profileIsSelected)
                    viewModel.isAlreadyZoomedIn = true
                }

                isSortChange = false

                // Stores the id in the base-class property.
                profileId = it.id
            }
        }

        // Collection is tied to the view lifecycle and restarts with each new view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.showAffiliateAd.collectLatest {
                if (it) {
                    if (viewModel.shouldShowAtuAffiliateAd()) {
                        // Drops earlier observers so repeated true emissions do not stack address
                        // observers.
                        viewModel.getCurrentLocation()?.removeObservers(viewLifecycleOwner)
                        viewModel.getCurrentLocation()?.observe(viewLifecycleOwner) { address ->
                            if (address != null) {
                                // Carries only the address coordinates for getAtuText.
                                val addressLocation = Location("").apply {
                                    longitude = address.longitude
                                    latitude = address.latitude
                                }

                                viewModel.getAtuText(addressLocation)?.let { atuContentData ->
                                    if (atuContentData.first != null) {
                                        affiliateAdView?.init(viewModel.getAtuViewType())
                                        affiliateAdView?.setAtuContent(atuContentData.first!!)
                                        affiliateAdView?.setLink(atuContentData.second ?: "https://workshop.example/appointment")
                                        affiliateAdView?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    } else {
                        // Otherwise the generic affiliate link is shown, if the view model has
                        // one.
                        viewModel.getAffiliateLink()?.let {
                            affiliateAdView?.init(AffiliateAdView.ViewType.DEFAULT)
                            affiliateAdView?.visibility = View.VISIBLE
                            affiliateAdView?.setContent(it.text)
                            affiliateAdView?.setLink(it.url)
                            affiliateAdView?.setBackground(it.background)
                        }
                    }
                } else {
                    affiliateAdView?.visibility = View.GONE
                }
            }
        }
        viewModel.getNumberOfProfiles()?.observe(viewLifecycleOwner) {
            // The position is -1 when the arguments carry none.
            setupPageIndicator(it, arguments?.getInt(PROFILE_POSITION, -1))
        }
    }

    private fun unsubscribeFromViewModel() {
        // Detaches this view's observers from viewModel.profile before the view goes away.
        viewModel.profile?.removeObservers(viewLifecycleOwner)
    }

    /**
     * observeOnce handles exactly one result per call. isRefresh controls the loading indicator,
     * the failure analytics and the refreshed message; shouldUpdateMap and shouldZoomMap are
     * passed on to updateMap.
     */
    private fun fetchGasStations(profile: Profile, isRefresh: Boolean, shouldZoomMap: Boolean = true, shouldUpdateMap: Boolean = true) {
        if (isRefresh) showDataLoading()

        viewModel.getGasStations(profile, true)?.observeOnce(viewLifecycleOwner) { search ->
            gasStationsFetched = true

            if (search != null) {
                locationProfileForecastView?.setForecast(search.forecast)
                // Prices come from the unfiltered list and are then used as filter input.
                latestLowestHighestFuelPrices = getLowestHighestFuelPrices(search.gasStations)
                filteredGasStations = DataHelper.filterGasStations(search.gasStations, latestLowestHighestFuelPrices?.first, profile)

                locationGasStationsController.tankVolume = profile.tankVolume
                startObservingPagerPosition()

                // The empty-result snackbar appears only for a newly created profile.
                if (search.gasStations.isEmpty() && profile.isNewProfile) {
                    showNoGasStationsSnackBar()
                }
            } else {
                if (isRefresh) sendDidFailRefreshingData()
                else sendDidFailLoadingData()
            }

            if (shouldUpdateMap) updateMap(shouldZoomMap)

            // Cleared after the redraw, because this fetch satisfied any deferred map update.
            updateWhenReady = false

            if (isRefresh) showDataRefreshedMessage()
        }
    }

    /**
     * Used by the sort callback: it refreshes the list and the map straight away, but sends
     * analytics only for the current pager page or a new profile.
     */
    fun setGasStations(profile: Profile, gasStations: List<GasStation>) {
        latestLowestHighestFuelPrices = getLowestHighestFuelPrices(gasStations)
        filteredGasStations = DataHelper.filterGasStations(gasStations, latestLowestHighestFuelPrices?.first, profile)
        locationGasStationsController.tankVolume = profile.tankVolume

        updateController()
        updateMap()

        // Example: the pager is at 1, profile.position is 3 and the profile is not new, so the
        // method returns before any analytics.
        if (sharedViewModel.currentViewPagerPosition.value != profile.position && !profile.isNewProfile) return

        sendDidSortSuccessfully(profile.sortBy)

        // Delayed by 1000 ms; onPause cancels it if the page is left first.
        handler.postDelayed({ sendDidShowPage(profile.sortBy) }, 1000)
    }

    private fun favoriteButtonClicked() {
        val activity = activity as? HomeActivity
        // A selected button means a favorite, so clicking removes it, unless it is the last
        // location profile, which shows an error instead.
        if (locationFavoriteButton?.isSelected == true) {
            if (viewModel.isLastLocationProfile()) {
                showDeletionErrorDialog()
            } else {
                showLocationDeleteDialog()
            }
        } else {
            // Flags the activity, saves the favorite, logs it, then navigates back.
            activity?.addedNewProfile = true
            viewModel.addToFavorites()
            sendDidAddLocationToFavorites()
            activity?.onBackPressed()
        }
    }

    private fun showLocationDeleteDialog() {
        // Falls back to the primary address when the name is null or empty.
        val profileName = profile?.name?.takeIf { it.isNotEmpty() } ?: UiHelper.formatAddressPrimary(profile?.address)

        val title = getString(R.string.delete_profile_dialog_title, profileName)
        val message = getString(R.string.delete_profile_dialog_message, profileName)

        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_delete, deleteConfirmationCallback)
            .setNegativeButton(R.string.dialog_button_cancel, deleteConfirmationCallback)
            .show()
    }

    private fun showDeletionErrorDialog() {
        val message = requireContext().getString(R.string.last_location_profile_dialog_message)

        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_ok) { dialog, _ ->
                dialog?.cancel()
            }
            .show()
    }

    private fun sendDidAddLocationToFavorites() {
        AnalyticsHelper.instance.didAddLocationToFavorites(requireContext())
    }

    /**
     * Defaults to 10 when no profile is loaded.
     */
    fun getProfileRadius() = profile?.radius ?: 10

    fun getTempProfile() : Profile? {
        return viewModel.tempProfile
    }

    /**
     * Only ever called with false in this class.
     */
    private fun sendDidOpenLocation(isCurrentLocation: Boolean) {
        val profileName = if (isCurrentLocation) {
            "CurrentLocation"
        } else {
            "Location"
        }
        AnalyticsHelper.instance.didOpenLocation(requireContext(), profileName)
    }

    /**
     * Called from the pager observer, from setGasStations and from the ad-state collector, all
     * with the latest fields.
     */
    internal fun updateController() {
        locationGasStationsController.setData(
            filteredGasStations,
            profile?.sortBy,
            latestLowestHighestFuelPrices,
            AdModel.AdSettings(adsEnabled = viewModel.areAdsEnabled.value, isScreenVisible = isScreenVisible)
        )
    }

    private fun observeAdStateChange() {
        // Cancels the previous collector so only one stays active.
        adStateJob?.cancel()
        // Launched in the fragment's lifecycleScope, so it outlives the view until it is cancelled
        // or the fragment is destroyed.
        adStateJob = lifecycleScope.launch {
            viewModel.areAdsEnabled.collectLatest {
                updateController()
            }
        }
    }

    companion object {
        const val TAG = "LocationFragment"

        private const val KEY_PROFILE_ID = "profile_id"
        private const val NUMBER_OF_PROFILES = "number_of_profiles"
        private const val PROFILE_POSITION = "profile_position"

        private const val KEY_LOCATION_LOCALITY = "location_locality"
        private const val KEY_LOCATION_ADDRESS = "location_address"
        private const val KEY_LOCATION_LATITUDE = "location_latitude"
        private const val KEY_LOCATION_LONGITUDE = "location_longitude"
        private const val KEY_LOCATION_RADIUS = "location_radius"
        private const val KEY_LOCATION_TEMP_PROFILE = "location_temp_profile"

        /**
         * Writes no profile id, so the view model is created with 0.
         */
        fun forLocation(locality: String?, address: String?, latitude: Double, longitude: Double, radius: Int, profile: Profile?): LocationFragment {
            val fragment = LocationFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_LOCATION_LOCALITY, locality)
                putString(KEY_LOCATION_ADDRESS, address)
                putDouble(KEY_LOCATION_LATITUDE, latitude)
                putDouble(KEY_LOCATION_LONGITUDE, longitude)
                putInt(KEY_LOCATION_RADIUS, radius)
                putParcelable(KEY_LOCATION_TEMP_PROFILE, profile)
            }
            return fragment
        }

        /**
         * Writes no location keys, so the view model gets null strings, 0.0 coordinates, radius 0
         * and no temporary profile.
         */
        fun forProfile(profileId: Long, totalProfiles: Int, position: Int): LocationFragment {
            val fragment = LocationFragment()
            fragment.arguments = Bundle().apply {
                putLong(KEY_PROFILE_ID, profileId)
                putInt(NUMBER_OF_PROFILES, totalProfiles)
                // Drives pager visibility matching and the page indicator.
                putInt(PROFILE_POSITION, position)
            }
            return fragment
        }
    }
}
