/*
 * Shows one saved route profile as a pager page. It observes the profile from RouteViewModel,
 * loads the gas stations along the route, and fills both the station list and the shared map. Data
 * flows from the profile LiveData in subscribeToViewModel into fetchGasStations, which stores
 * filteredGasStations and the lowest/highest price pair; updateController and updateMap both read
 * these. The map is drawn only once a profile is held and gasStationsFetched is true; an earlier
 * updateMap call only sets updateWhenReady, so the fetch callback redraws later. Page visibility
 * comes from the activity-wide BottomSheetViewPagerViewModel, which compares its pager position
 * with this page's PROFILE_POSITION argument.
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
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.epoxy.EpoxyRecyclerView

import de.meldalio.tanken.R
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
import de.meldalio.tanken.viewmodel.RouteViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RouteFragment : BaseProfileFragment() {

    /**
     * Lazy, so the activity and arguments are first touched on use, after attachment; the profile
     * id comes from the bundle built by forProfile, and reading it before attachment throws from
     * requireActivity/requireArguments.
     */
    internal val viewModel : RouteViewModel by lazy {
        val factory = RouteViewModel.Factory(requireActivity().application, requireArguments().getLong(KEY_PROFILE_ID))
        ViewModelProvider(this, factory).get(RouteViewModel::class.java)
    }

    /**
     * Scoped to the activity so every pager page sees the same bottom sheet state and position; it
     * is assigned in onViewCreated, so its observers exist only from then on.
     */
    private lateinit var sharedViewModel : BottomSheetViewPagerViewModel

    private var profile : Profile? = null
    /**
     * Result of the last fetch after DataHelper filtering; its first entry is highlighted on the
     * map and also supplies getAdGasStationId.
     */
    private var filteredGasStations : List<GasStation>? = null
    /**
     * True only while the pager position equals this page's position; it feeds AdModel.AdSettings
     * in updateController.
     */
    private var isScreenVisible: Boolean = false

    private var routeProfileName : TextView? = null
    private var routeProfileAddress : TextView? = null
    private var routeProfileForecastView : PriceForecastView? = null
    private var routeProfileButtonFilter : ImageView? = null
    private var routeFavoriteButton: ImageView? = null
    private var routeProfileRecyclerView : EpoxyRecyclerView? = null

    /**
     * Stays false until getGasStations delivers a result, including a null one, and is reset by
     * updatePrices; together with profile it gates drawing in updateMap.
     */
    private var gasStationsFetched : Boolean = false

    /**
     * Runs the delayed page-shown analytics on the main thread; onPause drops anything still
     * pending.
     */
    internal val handler = Handler(Looper.getMainLooper())
    internal var affiliateAdView : AffiliateAdView? = null

    // pair of lowest & highest fuel price
    internal var latestLowestHighestFuelPrices: Pair<Float?, Float?>? = null

    /**
     * The list check followed by the add means the "Route" interaction event is sent once; later
     * gestures find it already recorded and do nothing.
     */
    private val mapGestureCallback: MapGestureCallback by lazy {
        object: MapGestureCallback {
            override fun onGesture() {
                if (viewModel.isMapInteractionEventSent("Route") == false) {
                    viewModel.addMapInteractionEventToList("Route")
                    sendDidInteractWithMap("Route")
                }
            }
        }
    }

    /**
     * A click is ignored unless the station has an id, a profile is loaded and its fuel is not
     * blank; the highest price is passed as -1f while no price pair exists, and data2 is forwarded
     * unchanged.
     */
    private val gasStationClickedCallback : List2ItemClickCallback<GasStation, Boolean> by lazy {
        object : List2ItemClickCallback<GasStation, Boolean> {
            override fun onClick(data1: GasStation, data2: Boolean) {
                data1.id?.let { gasStationId ->
                    viewModel.profile?.value?.let { profile ->
                        if (!profile.fuel.isBlank()) {
                            val activity = activity as? HomeActivity
                            activity?.let {
                                it.displayGasStation(gasStationId,
                                                     profile.fuel,
                                                     profile.priceAge,
                                                     data1.distanceAsFloat(),
                                                     latestLowestHighestFuelPrices?.second?:-1f,
                                                     profile.tankVolume,
                                                     data2)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * isSortChange is set before setSortBy so that the profile emission it causes reaches
     * fetchGasStations with updateMap=false, which re-sorts the stations and then redraws the map.
     */
    private val sortChangedCallback : SortChangedCallback by lazy {
        object : SortChangedCallback {
            override fun sortChanged(newSortBy: ProfileSort) {
                val hostActivity = activity as? HomeActivity
                hostActivity?.isSortChanged = true

                // Read before setSortBy runs, so both analytics events, including the one posted
                // 1000 ms later, carry the sort that was active when the user tapped.
                val sortBy = viewModel.profile?.value?.sortBy
                sendDidSortSuccessfully(sortBy)
                handler.postDelayed({
                    sendDidShowPage(sortBy)
                }, 1000)

                isSortChange = true
                viewModel.setSortBy(newSortBy)
            }
        }
    }

    /**
     * Consumed and reset to false by the next profile emission in subscribeToViewModel.
     */
    internal var isSortChange = false
    /**
     * The positive button deletes whatever profile is held when it is tapped, and nothing happens
     * if none is held; the negative button only dismisses.
     */
    private var deleteConfirmationCallback = DialogInterface.OnClickListener { dialogInterface, i ->
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> profile?.let {
                viewModel.deleteProfile(it.id)
            }
            DialogInterface.BUTTON_NEGATIVE -> dialogInterface.dismiss()
        }
    }

    /**
     * Built during field initialisation, which forces both lazy callbacks to be created here.
     */
    private val routeGasStationsController = DetailsGasStationsController(gasStationClickedCallback, sortChangedCallback)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_route, container, false)
    }

    /**
     * Subscribing here relies on viewLifecycleOwner, which exists once onCreateView has returned a
     * view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        subscribeToViewModel()
    }

    override fun onPause() {
        super.onPause()
        // Clears the delayed page-shown post so it cannot fire while the page is paused.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Ads refresh only when the cache is older than 15000 ms: a timestamp 20 s old gives 20000
        // > 15000 and refreshes, while one 10 s old is kept.
        if (!hidden && System.currentTimeMillis() - routeGasStationsController.getAdCacheTimestamp() > 15000L) {
            routeGasStationsController.triggerAdRefresh(viewModel.areAdsEnabled.value)
        }
    }

    override fun updateMap(shouldZoomMap : Boolean) {
        // Until both the profile and a fetch result exist, the request is only remembered;
        // fetchGasStations replays it.
        if(profile == null || !gasStationsFetched) {
            updateWhenReady = true
        } else {
            viewModel.observeConsentFinishedOrCpActive {
                // Old markers are cleared first so that markers from a previous fetch or profile
                // do not stay next to the new ones.
                clearMapMarkers()
                setMapGestureCallback(mapGestureCallback)
                setMapRoute(profile?.route)
                // The first filtered station is the highlighted one, and the lowest price is
                // passed along with the list.
                val mostSpecialStation = filteredGasStations?.firstOrNull()
                setMapGasStations(filteredGasStations, mostSpecialStation, latestLowestHighestFuelPrices?.first,gasStationClickedCallback)
                zoomToMarkerBounds()
            }
        }
    }

    override fun updatePrices() {
        // The ad cache and gasStationsFetched are reset before refetching, so updateMap calls
        // during the refresh are deferred until the new data arrives.
        routeGasStationsController.clearAdCache()
        viewModel.profile?.let { liveData ->
            liveData.value?.let {
                gasStationsFetched = false
                fetchGasStations(it, true, true)
            }
        }
    }

    override fun getAdGasStationId(): String? = filteredGasStations?.firstOrNull()?.id

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedViewModel = ViewModelProvider(requireActivity()).get(BottomSheetViewPagerViewModel::class.java)

        // Passes this layout's ids for the shared top bar, page indicator, refresh button and
        // spacer to the base class.
        initCommonViews(view, R.id.route_top_bar, R.id.route_profile_page_indicator, R.id.route_profile_refresh_button, R.id.route_spacer)

        sharedViewModel.bottomSheetState.observe(viewLifecycleOwner, Observer {
            it?.let {
                adjustSpacerVisibility(it)
            }
        })

        routeProfileName = view.findViewById(R.id.route_profile_name)
        routeProfileAddress = view.findViewById(R.id.route_profile_address)

        routeProfileForecastView = view.findViewById(R.id.route_profile_forecast_view)

        routeProfileButtonFilter = view.findViewById(R.id.route_button_filter)
        // Opens the route settings only once a profile with an id is loaded.
        routeProfileButtonFilter?.setOnClickListener {
            viewModel.profile?.value?.id?.let { profileId ->
                (activity as? HomeActivity)?.displayProfileSettings(profileId, ProfileType.ROUTE)
            }
        }

        routeFavoriteButton = view.findViewById(R.id.route_button_favorite)
        // The button is always shown selected; a click opens the delete dialog instead of toggling
        // a state.
        routeFavoriteButton?.setSelected(true)
        routeFavoriteButton?.setOnClickListener { favoriteButtonClicked() }

        routeProfileRecyclerView = view.findViewById(R.id.route_recycler_view)
        routeProfileRecyclerView?.setLayoutManager(LinearLayoutManager(context))
        routeProfileRecyclerView?.setController(routeGasStationsController)
        routeProfileRecyclerView.setWindowInsetBottomPadding()

        affiliateAdView = view.findViewById(R.id.route_affiliate_ad)

        // Example: this page was created with position 2 and the pager reports 2 while a profile
        // is held, so the events are sent and the list is rebuilt as visible; a report of 1 marks
        // the page hidden, and a missing argument gives -1, which never matches.
        sharedViewModel.currentViewPagerPosition.observe(viewLifecycleOwner, Observer {
            val position = arguments?.getInt(PROFILE_POSITION, -1)
            val profile = profile

            if (it == position && profile != null) {
                sendDidSortSuccessfully(profile.sortBy)
                sendDidShowPage(this.profile?.sortBy)
                isScreenVisible = true

                updateController()
            } else {
                isScreenVisible = false
            }
        })

        // A menu button is shown only when this page is the sole fragment.
        if (isOnlyFragment()) {
            showMenuButton()
        }
    }

    override fun onDestroyView() {
        // Removes the profile observers before the view goes away; the other observers are bound
        // to viewLifecycleOwner and end with it.
        unsubscribeFromViewModel()
        super.onDestroyView()
    }

    private fun subscribeToViewModel() {
        viewModel.profile?.observe(viewLifecycleOwner, Observer {
            // Example: on the first emission no profile is held, so routeChanged is false; if a
            // later emission keeps fromAddress but changes toAddress, it is true and forces a map
            // redraw after the fetch.
            it?.let { newProfile ->
                // The route changed if a previous profile exists and its start or destination differs
                val routeChanged : Boolean = profile?.let { existingProfile ->
                    if(existingProfile.toAddress == newProfile.toAddress
                        && existingProfile.fromAddress == newProfile.fromAddress) {
                        false
                    } else {
                        true
                    }
                }?: false

                profile = newProfile
                routeProfileName?.setText(UiHelper.formatProfileName(routeProfileName?.getContext(), newProfile))
                routeProfileAddress?.setText(UiHelper.formatRouteAddress(newProfile.fromAddress, newProfile.toAddress))
                // A sort change skips updateMap here, which makes fetchGasStations sort as well as
                // filter and still redraw the map.
                fetchGasStations(newProfile = newProfile, showDataLoading = false, updateMap = !isSortChange, isRouteChanged = routeChanged)
                isSortChange = false

                // Stores the id in the base class field.
                profileId = newProfile.id
            }
        })

        viewModel.getNumberOfProfiles()?.observe(viewLifecycleOwner, Observer {
            setupPageIndicator(it, arguments?.getInt(PROFILE_POSITION))
        })

        // collectLatest drops the handling of an older value when a new one arrives, and the
        // coroutine ends with the view lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.showAffiliateAd.collectLatest {
                if(it) {
                    if(viewModel.shouldShowAtuAffiliateAd()) {
                        // Old observers are removed first so that repeated true emissions do not
                        // stack several location observers.
                        viewModel.getCurrentLocation()?.removeObservers(viewLifecycleOwner)
                        viewModel.getCurrentLocation()?.observe(viewLifecycleOwner, Observer {
                            if (it == null) return@Observer

                            // Copies only the coordinates into a Location for getAtuText.
                            val location = Location("")
                            location.longitude = it.longitude
                            location.latitude = it.latitude

                            val atuText = viewModel.getAtuText(location)
                            // The ad is shown only when getAtuText returns a text; a missing link
                            // falls back to the fixed default.
                            if(atuText?.first!= null) {
                                affiliateAdView?.init(viewModel.getAtuViewType())
                                affiliateAdView?.setAtuContent(atuText.first!!)
                                affiliateAdView?.setLink(atuText.second ?: "https://workshop.example/terminvereinbarung?cod=AFFILIATE_CODE")
                                affiliateAdView?.visibility = View.VISIBLE
                            }
                        })
                    } else {
                        // The default ad is shown only when the view model supplies a link.
                        viewModel.getAffiliateLink()?.let {
                            affiliateAdView?.init(AffiliateAdView.ViewType.DEFAULT)
                            affiliateAdView?.visibility = View.VISIBLE
                            affiliateAdView?.setContent(it.text)
                            affiliateAdView?.setLink(it.url)
                            affiliateAdView?.setBackground(it.background)
                        }
                    }
                } else {
                    // A false emission hides the ad, whichever variant was shown before.
                    affiliateAdView?.visibility = View.GONE
                }
            }
        }
    }

    private fun unsubscribeFromViewModel() {
        viewModel.profile?.removeObservers(viewLifecycleOwner)
    }

    private fun fetchGasStations(newProfile : Profile, showDataLoading : Boolean, updateMap : Boolean, isRouteChanged : Boolean = false) {
        // The loading UI appears only for user-triggered refreshes, such as updatePrices.
        if(showDataLoading) {
            super.showDataLoading()
        }

        viewModel.getGasStations(newProfile, updateMap)
            ?.observeOnce(viewLifecycleOwner, Observer {
                // Set even for a null result, so later updateMap calls stop deferring.
                gasStationsFetched = true

                it?.let {
                    routeProfileForecastView?.setForecast(it.forecast)
                    latestLowestHighestFuelPrices = getLowestHighestFuelPrices(it.gasStations)
                    // A normal load filters only; after a sort change (updateMap false), the
                    // stations are also re-sorted.
                    filteredGasStations = if(updateMap) {
                        DataHelper.filterGasStations(it.gasStations, latestLowestHighestFuelPrices?.first, newProfile)
                    } else {
                        DataHelper.sortAndFilterGasStations(it.gasStations, latestLowestHighestFuelPrices?.first, newProfile)
                    }

                    routeGasStationsController.tankVolume = newProfile.tankVolume
                    // Restarts the ads collector, which rebuilds the list with the new data.
                    observeAdStateChange()
                } ?: let {
                    // A refresh failure and an initial load failure are reported as separate
                    // events.
                    if(showDataLoading) {
                        sendDidFailRefreshingData()
                    } else {
                        sendDidFailLoadingData()
                    }
                }

                // The map is redrawn for a deferred request, a manual refresh, a sort change or a
                // changed route; a plain reload of an unchanged route leaves the map as it is.
                if(updateWhenReady || showDataLoading || !updateMap || isRouteChanged) {
                    updateMap()
                    updateWhenReady = false
                }

                // The refreshed message follows the same condition as the loading UI.
                if(showDataLoading) {
                    super.showDataRefreshedMessage()
                }
            })
    }

    private fun favoriteButtonClicked() {
        showRouteDeleteDialog()
    }

    private fun showRouteDeleteDialog() {
        // The title and message use the profile name, falling back to the formatted address when
        // the name is null or empty.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.delete_profile_dialog_title, profile?.name.takeUnless { it.isNullOrEmpty() } ?: UiHelper.formatAddressPrimary(profile?.address)))
            .setMessage(getString(R.string.delete_profile_dialog_message, profile?.name.takeUnless { it.isNullOrEmpty() } ?: UiHelper.formatAddressPrimary(profile?.address)))
            .setPositiveButton(R.string.dialog_button_delete, deleteConfirmationCallback)
            .setNegativeButton(R.string.dialog_button_cancel, deleteConfirmationCallback)
            .show()
    }

    override fun shouldShowPriceButton(): Boolean = true

    override fun recenterMap() {
       zoomToMarkerBounds()
    }

    companion object {
        private const val KEY_PROFILE_ID = "profile_id"
        private const val NUMBER_OF_PROFILES = "number_of_profiles"
        private const val PROFILE_POSITION = "profile_position"

        const val TAG = "RouteFragment"

        /**
         * Builds a page whose arguments carry the profile id read by viewModel and the position
         * compared against the pager.
         */
        fun forProfile(profileId: Long, totalProfiles: Int, position: Int) = RouteFragment().apply {
            arguments = Bundle().apply {
                putLong(KEY_PROFILE_ID, profileId)
                putInt(NUMBER_OF_PROFILES, totalProfiles)
                putInt(PROFILE_POSITION, position)
            }
        }
    }

    internal fun updateController() {
        // Renders the list from the latest stations, sort, price pair and ad settings; it runs
        // from the pager observer and from every ad-state emission.
        routeGasStationsController.setData(filteredGasStations, profile?.sortBy, latestLowestHighestFuelPrices, AdModel.AdSettings(viewModel.areAdsEnabled.value, isScreenVisible))
    }

    /**
     * Holds the single ad-state collector that observeAdStateChange replaces on each fetch.
     */
    private var adStateJob: Job? = null

    private fun observeAdStateChange() {
        // Cancelling first keeps only one collector running; otherwise every fetch would add
        // another one that calls updateController.
        adStateJob?.cancel()
        adStateJob = lifecycleScope.launch {
            viewModel.areAdsEnabled.collectLatest {
                updateController()
            }
        }
    }
}
