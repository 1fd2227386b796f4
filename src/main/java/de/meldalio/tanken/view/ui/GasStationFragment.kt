/*
 * Shows one gas station's details either as a page in the bottom-sheet profile pager or as a
 * standalone detail screen, built from station arguments or from a saved profile id. The bundle
 * written by the two factory methods feeds the GasStationViewModel factory. onViewCreated finds
 * the views first, and the later onActivityCreated then calls subscribeToViewModel, which observes
 * favorite state, profile count and the affiliate ad flow before loading the station once. The
 * loaded station is copied into gasStation, which the map update, the Epoxy info controller, and
 * the report-problem and fuel-log actions all read. updateController pushes data to the info list
 * whenever ad enablement changes or this page becomes the visible pager page, and a Spotlight
 * tooltip over the new fuel log button may be shown after the list is built or on a pager position
 * change.
 */
package de.meldalio.tanken.view.ui

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.airbnb.epoxy.DiffResult
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.OnModelBuildFinishedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.RoundedRectangle
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.Constants
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.isOnlyFragment
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.callback.MapGestureCallback
import de.meldalio.tanken.view.epoxy.controller.GasStationInfoController
import de.meldalio.tanken.view.epoxy.model.AdModel
import de.meldalio.tanken.view.ui.tool.GasStationLayoutManager
import de.meldalio.tanken.view.ui.view.AffiliateAdView
import de.meldalio.tanken.view.ui.view.MapMarkerView
import de.meldalio.tanken.viewmodel.BottomSheetViewPagerViewModel
import de.meldalio.tanken.viewmodel.GasStationViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GasStationFragment : BaseProfileFragment(), OnModelBuildFinishedListener {

    companion object {

        const val TAG = "GasStationFragment"

        /**
         * Builds the station-mode fragment; isMap only picks the analytics origin label, and no
         * profile id or position is stored, so the viewModel factory later reads the Bundle
         * defaults for those keys (0 for the id, -1 for the position).
         */
        fun forGasStation(id: String, fuel: String, priceAge: Int, distance: Float, highestFuelPrice: Float, tankVolume: Int, isMap: Boolean, forTempProfile: Boolean): GasStationFragment {
            return GasStationFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_GAS_STATION_ID, id)
                    putString(KEY_GAS_STATION_FUEL, fuel)
                    putInt(KEY_GAS_STATION_PRICE_AGE, priceAge)
                    putFloat(KEY_GAS_STATION_DISTANCE, distance)
                    putFloat(KEY_GAS_STATION_HIGHEST_FUEL_PRICE, highestFuelPrice)
                    putInt(KEY_GAS_STATION_TANK_VOLUME, tankVolume)
                    putString(KEY_ANALYTICS_ORIGIN, if (isMap) "Pin" else "List")
                    putBoolean(KEY_GAS_STATION_TEMP_PROFILE, forTempProfile)
                }
            }
        }

        /**
         * Builds the profile-mode fragment; the station keys stay absent, so the viewModel factory
         * receives null for the strings and 0 for the numeric station values, while
         * PROFILE_POSITION lets the pager observer tell whether this page is on screen.
         */
        fun forProfile(id: Long, totalProfiles: Int, position: Int): GasStationFragment {
            return GasStationFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_PROFILE_ID, id)
                    putInt(NUMBER_OF_PROFILES, totalProfiles)
                    putInt(PROFILE_POSITION, position)
                }
            }
        }

        /**
         * Bundle keys shared by the factories, the viewModel factory and the fuel log arguments;
         * KEY_ANALYTICS_ORIGIN is reused when building the FuelLogFragment bundle.
         */
        private const val KEY_ANALYTICS_ORIGIN = "analytics_origin"
        private const val KEY_GAS_STATION_ID = "gas_station_id"
        private const val KEY_GAS_STATION_FUEL = "gas_station_fuel"
        private const val KEY_GAS_STATION_PRICE_AGE = "gas_station_price_age"
        private const val KEY_GAS_STATION_DISTANCE = "gas_station_distance"
        private const val KEY_GAS_STATION_HIGHEST_FUEL_PRICE = "gas_station_highest_fuel_price"
        private const val KEY_GAS_STATION_TANK_VOLUME = "gas_station_tank_volume"
        private const val KEY_GAS_STATION_TEMP_PROFILE = "gas_station_for_temp_profile"
        private const val KEY_PROFILE_ID = "profile_id"
        private const val NUMBER_OF_PROFILES = "number_of_profiles"
        private const val PROFILE_POSITION = "profile_position"
    }

    /**
     * Assigned at the start of onViewCreated; the pager observer and the spacer observer are
     * registered after that, so they can read it safely.
     */
    private lateinit var sharedViewModel: BottomSheetViewPagerViewModel
    private var gasStationName: TextView? = null
    private var gasStationOpenStatus: TextView? = null
    private var gasStationAddress: TextView? = null
    private var gasStationButtonNavigate: TextView? = null
    private var gasStationButtonFavorite: ImageView? = null
    private var gasStationInfoRecycler: EpoxyRecyclerView? = null
    private var gasStationLayoutManager: GasStationLayoutManager? = null
    /**
     * Copy of the last loaded station; null until the first getGasStation emission, and while it
     * is null updateMap defers and updateController and report-problem do nothing.
     */
    private var gasStation: GasStation? = null
    private var affiliateAdView: AffiliateAdView? = null
    private var warningContent: ConstraintLayout? = null
    private var warningText: TextView? = null
    private var spotlight: Spotlight? = null
    /**
     * True while this page is the pager page on screen, and set true at once in standalone mode;
     * updateController passes it into AdModel.AdSettings.
     */
    private var isScreenVisible = false
    /**
     * Holds the single areAdsEnabled collector so each station load replaces the previous
     * collector instead of stacking another one.
     */
    private var adStateJob: Job? = null

    /**
     * Lazy so it is first built after attach, when requireActivity and arguments are available;
     * accessing it before attach would throw from requireActivity.
     */
    internal val viewModel: GasStationViewModel by lazy {
        val application = requireActivity().application
        val factory = GasStationViewModel.Factory(
            application, 
            arguments?.getString(KEY_GAS_STATION_ID, null), 
            arguments?.getString(KEY_GAS_STATION_FUEL, null), 
            arguments?.getInt(KEY_GAS_STATION_PRICE_AGE),
            arguments?.getFloat(KEY_GAS_STATION_DISTANCE),
            arguments?.getFloat(KEY_GAS_STATION_HIGHEST_FUEL_PRICE),
            arguments?.getInt(KEY_GAS_STATION_TANK_VOLUME),
            arguments?.getLong(KEY_PROFILE_ID),
            arguments?.getInt(PROFILE_POSITION, -1)
        )
        ViewModelProvider(this, factory).get(GasStationViewModel::class.java)
    }

    /**
     * Sends the map interaction analytics only once per view model, because the "GasStation" entry
     * is recorded in the view model before the event is sent.
     */
    private val mapGestureCallback: MapGestureCallback by lazy {
        object : MapGestureCallback {
            override fun onGesture() {
                if (!viewModel.isMapInteractionEventSent("GasStation")) {
                    viewModel.addMapInteractionEventToList("GasStation")
                    sendDidInteractWithMap("GasStation")
                }
            }
        }
    }

    /**
     * Locks list scrolling while it decides on the tooltip, then either shows the tooltip or
     * unlocks scrolling right away; scrolling also comes back in onModelBuildFinished in the
     * standalone path.
     */
    private val currentViewPagerPositionObserver: Observer<Int> by lazy {
        Observer<Int> { currentViewPagerPosition ->
            viewModel.updateCurrentViewPagerPosition(currentViewPagerPosition)
            gasStationLayoutManager?.apply { setScrollable(false) }
            if (viewModel.shouldShowFuelLogTooltip(sharedViewModel.bottomSheetState.value)) {
                createAndShowFuelLogTooltip()
                sharedViewModel.currentViewPagerPosition.removeObservers(this@GasStationFragment)
            } else {
                gasStationLayoutManager?.apply { setScrollable(true) }
            }
            // For example, pager position 2 on a page with PROFILE_POSITION 2 marks the page
            // visible and pushes data; a station-mode fragment reads -1 here, so a pager position
            // such as 0 never matches it.
            arguments?.getInt(PROFILE_POSITION, -1).also { profilePosition ->
                if (currentViewPagerPosition == profilePosition) {
                    isScreenVisible = true
                    updateController()
                } else {
                    isScreenVisible = false
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gas_station, container, false)
    }

    /**
     * Runs after onViewCreated, so subscribeToViewModel can bind to viewLifecycleOwner and use the
     * views found there; in station mode profileId becomes 0 because the key is absent.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        profileId = arguments?.getLong(KEY_PROFILE_ID)
        subscribeToViewModel()
    }

    /**
     * Ends any running spotlight overlay so it does not stay on screen while the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        spotlight?.finish()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refresh the ad when the cached one is older than 15 seconds
        if (!hidden && System.currentTimeMillis() - gasStationsInfoController.getAdCacheTimestamp() > 1000L * 15) {
            // With a cache stamped 20 000 ms ago the difference exceeds 15 000 and the refresh
            // runs with the current ad setting; at 10 000 ms nothing happens, and hiding the
            // fragment never triggers it.
            gasStationsInfoController.triggerAdRefresh(viewModel.areAdsEnabled.value)
        }
    }

    /**
     * Before the station has loaded, only the updateWhenReady flag is set, and fetchGasStationData
     * calls updateMap again once data arrives; afterwards the map gets a single non-highlighted
     * marker for this station and zooms to it inside the consent callback.
     */
    override fun updateMap(shouldZoomMap: Boolean) {
        if (gasStation != null) {
            // Removes earlier markers first so that only this station's marker remains on the map.
            clearMapMarkers()
            viewModel.observeConsentFinishedOrCpActive {
                setMapGestureCallback(mapGestureCallback)
                setMapLocation(gasStation?.lat, gasStation?.lng, context?.let {
                    MapMarkerView(it).apply {
                        gasStation?.let { station -> 
                            setGasStation(station, viewModel.selectedFuel)
                            setIsHighlighted(false)
                        }
                    }
                })
                zoomToLocation(gasStation?.lat, gasStation?.lng)
            }
        } else {
            updateWhenReady = true
        }
    }

    /**
     * Reloads with isUpdate true, so the loading state is shown and the refreshed message follows
     * the new data.
     */
    override fun updatePrices() {
        fetchGasStationData(true)
    }

    /**
     * Falls back to the argument id while the station has not loaded yet.
     */
    override fun getAdGasStationId() = gasStation?.id ?: viewModel.gasStationId

    /**
     * Removes the favorite observer before the view goes away; the other LiveData observers are
     * bound to viewLifecycleOwner and end with it.
     */
    override fun onDestroyView() {
        unsubscribeFromViewModel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedViewModel = ViewModelProvider(requireActivity()).get(BottomSheetViewPagerViewModel::class.java)
        initCommonViews(
            view,
            R.id.gas_station_top_bar,
            R.id.gas_station_page_indicator,
            R.id.gas_station_button_refresh,
            R.id.gas_station_spacer
        )
        // Null bottom-sheet states are skipped; any non-null state adjusts the spacer.
        sharedViewModel.bottomSheetState.observe(viewLifecycleOwner) { state ->
            if (state != null) adjustSpacerVisibility(state)
        }
        gasStationName = view.findViewById(R.id.gas_station_name)
        gasStationOpenStatus = view.findViewById(R.id.gas_station_open_status)
        gasStationAddress = view.findViewById(R.id.gas_station_address)
        gasStationButtonNavigate = view.findViewById(R.id.gas_station_button_navigate)
        gasStationButtonNavigate?.setOnClickListener {
            viewModel.startNavigation(requireContext())
            sendDidClickNavigate()
        }
        gasStationButtonFavorite = view.findViewById(R.id.gas_station_button_favorite)
        // The selected state mirrors the favorite LiveData observed in subscribeToViewModel, so a
        // tap toggles; removing a favorite also resets addedNewProfile on HomeActivity, and only
        // adding sends analytics.
        gasStationButtonFavorite?.setOnClickListener {
            if (it.isSelected) {
                viewModel.removeFromFavorites()
                (activity as? HomeActivity)?.addedNewProfile = false
            } else {
                viewModel.addToFavorites()
                sendDidAddGasStationToFavorites()
            }
        }
        affiliateAdView = view.findViewById(R.id.gas_station_affiliate_ad)
        warningContent = view.findViewById(R.id.gas_station_warning_content)
        warningText = view.findViewById(R.id.gas_station_warning_text)
        gasStationInfoRecycler = view.findViewById(R.id.gas_station_info_recycler)
        // Creates the layout manager, attaches it to the recycler and starts the list at the top.
        gasStationLayoutManager = GasStationLayoutManager(requireContext()).apply {
            gasStationInfoRecycler?.layoutManager = this
        }
        gasStationLayoutManager?.scrollToPositionWithOffset(0, 0)
        gasStationInfoRecycler?.setController(gasStationsInfoController)
        gasStationInfoRecycler.setWindowInsetBottomPadding()
        // In the pager branch, visibility and the tooltip wait for pager position events;
        // otherwise the page counts as visible at once, and scrolling stays locked until
        // onModelBuildFinished shows the tooltip over the built list.
        if (isOnlyFragment()) {
            showMenuButton()
            sharedViewModel.currentViewPagerPosition.observe(viewLifecycleOwner, currentViewPagerPositionObserver)
        } else {
            showBackButton()
            isScreenVisible = true
            gasStationLayoutManager?.setScrollable(false)
            if (viewModel.shouldShowFuelLogTooltip(6)) {
                gasStationsInfoController.addModelBuildListener(this)
            } else {
                gasStationLayoutManager?.setScrollable(true)
            }
        }
        // Only forGasStation stores an origin, so profile pages send no enter-detail event.
        arguments?.getString(KEY_ANALYTICS_ORIGIN)?.let { 
            sendDidEnterDetail(it)
        }
    }

    /**
     * This screen never shows the price button.
     */
    override fun shouldShowPriceButton(): Boolean {
        return false
    }

    private fun subscribeToViewModel() {
        viewModel.getFavorite().observe(viewLifecycleOwner) { favorite ->
            gasStationButtonFavorite?.isSelected = favorite
        }
        // Returns null in some cases, and then no page indicator is set up.
        viewModel.getNumberOfProfiles()?.observe(viewLifecycleOwner) { numberOfProfiles ->
            setupPageIndicator(numberOfProfiles, arguments?.getInt(PROFILE_POSITION, -1))
        }
        // Runs in the view lifecycle scope; collectLatest drops the handling of an older value
        // when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.showAffiliateAd.collectLatest { show ->
                if (show) {
                    if (viewModel.shouldShowAtuAffiliateAd()) {
                        // Observers are removed before observing again, so repeated true emissions
                        // do not stack location observers.
                        viewModel.getCurrentLocation()?.apply { removeObservers(viewLifecycleOwner) }?.observe(viewLifecycleOwner) { location ->
                            location?.let {
                                // Builds a Location from the emitted coordinates; a null location
                                // shows no ad.
                                Location("").apply { longitude = it.longitude; latitude = it.latitude }
                            }?.also { deviceLocation ->
                                viewModel.getAtuText(deviceLocation)?.apply {
                                    // The ad appears only when the first value of the returned
                                    // pair is non-null; a null second value falls back to a fixed
                                    // link.
                                    first?.also { atuContent ->
                                        affiliateAdView?.init(viewModel.getAtuViewType())
                                        affiliateAdView?.setAtuContent(atuContent)
                                        affiliateAdView?.setLink(second ?: "https://www.atu.de/terminvereinbarung?cod=DISSTR01034DE")
                                        affiliateAdView?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    } else {
                        // The default affiliate ad is shown only when getAffiliateLink returns a
                        // value; otherwise the view keeps its previous state.
                        viewModel.getAffiliateLink()?.apply {
                            affiliateAdView?.init(AffiliateAdView.ViewType.DEFAULT)
                            affiliateAdView?.visibility = View.VISIBLE
                            affiliateAdView?.setContent(text)
                            affiliateAdView?.setLink(url)
                            affiliateAdView?.setBackground(background)
                        }
                    }
                } else {
                    affiliateAdView?.visibility = View.GONE
                }
            }
        }
        // The first load runs without the loading indicator or the refreshed message.
        fetchGasStationData(false)
    }

    private fun unsubscribeFromViewModel() {
        viewModel.getFavorite().removeObservers(viewLifecycleOwner)
    }

    /**
     * Clears the list first; observeOnce handles just one emission per call, and a null station
     * leaves the list cleared.
     */
    private fun fetchGasStationData(isUpdate: Boolean) {
        gasStationsInfoController.clearData()
        if (isUpdate) {
            showDataLoading()
        }
        viewModel.getGasStation()?.observeOnce(viewLifecycleOwner) { gasStation ->
            gasStation?.let { gasStationData ->
                this@GasStationFragment.gasStation = gasStationData.copy()
                // Only stations whose id is in the constant set get the warning, and tapping it
                // opens the station website through the view model.
                if (Constants.STATIONS_WITH_WARNING_FOR_PRIVATE_PROPERTY.contains(gasStationData.id)) {
                    warningText?.text = resources.getString(R.string.warning_station_on_private_property)
                    warningContent?.apply {
                        visibility = View.VISIBLE
                        setOnClickListener { viewModel.openHoyerStationWebsite(requireContext()) }
                    }
                }
                // Completes a map update that updateMap deferred while no station was loaded.
                if (updateWhenReady) {
                    updateMap()
                    updateWhenReady = false
                }
                gasStationName?.text = gasStationData.name
                gasStationAddress?.text = UiHelper.formatAddress(gasStationData.street, gasStationData.city)
                gasStationOpenStatus?.text = UiHelper.getOpenStatusLabel(context, gasStationData)
                UiHelper.getOpenStatusTextColor(context, gasStationData)?.apply {
                    gasStationOpenStatus?.setTextColor(this)
                }
                UiHelper.getOpenStatusBackground(context, gasStationData)?.apply {
                    gasStationOpenStatus?.setBackgroundResource(this)
                }
                // Tank volume is set before observeAdStateChange because its collector calls
                // updateController, which builds the models with this value.
                gasStationsInfoController.tankVolume = viewModel.getTankVolume()
                observeAdStateChange()
                if (isUpdate) {
                    showDataRefreshedMessage()
                }
            }
        }
    }

    /**
     * Like the analytics helpers below it, this one skips silently when the fragment has no
     * context.
     */
    private fun sendDidAddGasStationToFavorites() {
        context?.let { AnalyticsHelper.instance.didAddGasStationToFavorites(it, "Detail") }
    }

    private fun sendDidEnterDetail(origin: String) {
        context?.let { AnalyticsHelper.instance.didEnterDetail(it, origin) }
    }

    private fun sendDidClickNavigate() {
        context?.let { AnalyticsHelper.instance.didClickNavigate(it) }
    }

    private fun sendDidClickWorkingHours() {
        context?.let { AnalyticsHelper.instance.didClickWorkingHours(it) }
    }

    /**
     * Here a business-hours tap only sends analytics; the controller receives it as a constructor
     * argument.
     */
    private val toggleBusinessHoursClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            sendDidClickWorkingHours()
        }
    }

    private val reportProblemClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            // Reports a problem only for a loaded station and only when the host is HomeActivity.
            gasStation?.let { (activity as? HomeActivity)?.reportProblemForGasStation(it, viewModel.selectedFuel) }
        }
    }

    private val newFuelLogClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            newFuelLogButtonClick()
        }
    }

    /**
     * requireActivity throws if the fragment is detached; a null station passes null for the name
     * and the fuels array in the FuelLogFragment bundle.
     */
    private fun newFuelLogButtonClick() {
        (requireActivity() as? HomeActivity)?.let { activity ->
            val fuelLogFragment = FuelLogFragment()
            Bundle().apply {
                putString(KEY_ANALYTICS_ORIGIN, "GasStation")
                putString("gasStation", gasStation?.name)
                putString("gasStationSelectedFuel", viewModel.selectedFuel)
                putParcelableArray("gasStationFuels", gasStation?.fuels?.toTypedArray())
            }.also { fuelLogFragment.arguments = it }
            activity.displayFuelLogFragment(fuelLogFragment)
        }
    }

    /**
     * All sizes are in pixels from getDimension, and the y values are offset by the recycler's top
     * on screen, so the overlay lines up with the new fuel log button inside the list.
     */
    private fun createAndShowFuelLogTooltip() {
        // calculate y with the recycler's on-screen position
        val recyclerLocation = IntArray(2)
        gasStationInfoRecycler?.getLocationOnScreen(recyclerLocation)
        val recyclerY = recyclerLocation[1]  // to calculate fuel log y button position
        val deviceWidth = resources.displayMetrics.widthPixels
        val buttonHeight = resources.getDimension(R.dimen.gas_station_new_fuel_log_button_height)
        val buttonWidth = resources.getDimension(R.dimen.gas_station_new_fuel_log_button_width)
        val buttonRadius = resources.getDimension(R.dimen.gas_station_new_fuel_log_button_radius)
        val buttonEndMargin = resources.getDimension(R.dimen.gas_station_new_fuel_log_button_margin_end)
        val buttonTopMargin = resources.getDimension(R.dimen.gas_station_new_fuel_log_button_margin_top)
        val tooltipHeight = resources.getDimension(R.dimen.tooltip_height)
        val tooltipTopMargin = resources.getDimension(R.dimen.tooltip_margin_top)
        val tooltipEndMargin = resources.getDimension(R.dimen.fuel_log_tooltip_margin_end)
        val tooltipText = resources.getString(R.string.fuel_log_tooltip_text)

        // tooltip parameters 
        val tooltipParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, tooltipHeight.toInt()).apply {
            // set the tooltip's rule and margin
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // For example, recyclerY 300, button top margin 16, height 40 and tooltip margin 8
            // place the tooltip's top at 364, just under the button.
            val buttonTopYPosition = recyclerY + buttonTopMargin + buttonHeight + tooltipTopMargin
            topMargin = buttonTopYPosition.toInt()
            marginEnd = tooltipEndMargin.toInt()
        }
        
        // With the same numbers the button bottom is 356 and its center 336; the anchor x is the
        // button center from the right edge, e.g. 1080 − 16 − 120/2 = 1004.
        val buttonBottomYPosition = recyclerY + buttonTopMargin + buttonHeight
        val spotlightCenterYPosition = buttonBottomYPosition - buttonHeight / 2
        val tooltipLayout = RelativeLayout(requireContext())
        // Inflating with a root attaches the layout and returns that root, so tooltipView is
        // tooltipLayout itself, and it becomes the spotlight overlay.
        val tooltipView: View = layoutInflater.inflate(R.layout.layout_spotlight_monthly_log, tooltipLayout)
        val spotlightRelativeLayout = tooltipLayout.findViewById<RelativeLayout>(R.id.spotlight_monthly_log_relative_layout)
        val tooltipTextView = tooltipLayout.findViewById<TextView>(R.id.spotlight_monthly_log_tooltip)
        // Clicks on the tooltip text are forwarded to the cover layout, whose click listener ends
        // the spotlight.
        tooltipTextView.apply { layoutParams = tooltipParams }.also {
            // add tooltip text
            it.append(tooltipText)
            // enable OnClickListener for tooltip text
            it.setOnClickListener { spotlightRelativeLayout.callOnClick() }
        }

        // set spotlight element coordinates
        val target = Target.Builder()
            .setAnchor(
                deviceWidth - buttonEndMargin - buttonWidth / 2, spotlightCenterYPosition)
            .setShape(RoundedRectangle(buttonHeight, buttonWidth, buttonRadius))
            .setOverlay(tooltipView)
        // create and start spotlight
        spotlight = Spotlight.Builder(requireActivity())
            .setTargets(target.build())
            .setDuration(0L) // start showing immediately
            .setBackgroundColorRes(R.color.spotlight_background)
            .build()
            .also { spotlight ->
                spotlight.start()
            }
        // enable spotlight finish on cover view click
        spotlightRelativeLayout.setOnClickListener { view ->
            view.isClickable = false
            // Making the view non-clickable first stops later taps from calling finish again.
            spotlight?.finish()
        }
    }

    /**
     * Registered only in the standalone branch when the tooltip is due; it removes itself so later
     * rebuilds do not show the tooltip again.
     */
    override fun onModelBuildFinished(result: DiffResult) {
        createAndShowFuelLogTooltip()
        gasStationLayoutManager?.apply { setScrollable(true) }
        gasStationsInfoController.removeModelBuildListener(this)
    }

    /**
     * Recentering zooms to the bounds of the markers on the map.
     */
    override fun recenterMap() {
        zoomToMarkerBounds()
    }

    /**
     * Must stay declared below the three lazy listeners, because property initializers run in
     * declaration order and their delegates have to exist before this line reads them.
     */
    private val gasStationsInfoController = GasStationInfoController(toggleBusinessHoursClickListener, reportProblemClickListener, newFuelLogClickListener)

    /**
     * Does nothing until a station has loaded; ad settings combine the current ad flag with
     * whether this page is on screen.
     */
    internal fun updateController() {
        gasStation?.let { station ->
            gasStationsInfoController.setData(
                station,
                viewModel.selectedFuel,
                viewModel.getHighestFuelPrice(station.fuels),
                AdModel.AdSettings(viewModel.areAdsEnabled.value, isScreenVisible)
            )
        }
    }

    /**
     * Cancels the previous collector first so that each station load leaves a single collector
     * calling updateController for every ad-state value.
     */
    private fun observeAdStateChange() {
        adStateJob?.cancel()
        adStateJob = lifecycleScope.launch {
            viewModel.areAdsEnabled.collectLatest {
                updateController()
            }
        }
    }
}
