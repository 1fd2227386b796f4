/*
 * Base for the fragments shown in a bottom sheet over the map in HomeActivity. While attached it
 * keeps a reference to the host activity and forwards map, navigation-button and snackbar requests
 * to it, doing nothing when no HomeActivity is attached. Subclasses call initCommonViews or
 * initSpacerViewAndTopBar once their view exists. This wires the refresh button and hooks the
 * spacer to system-bar insets. Bottom-sheet state changes arrive through adjustSpacerVisibility
 * and adjustTopViewsForBottomSheetState. Analytics helpers report only while a context is
 * available.
 */
package de.meldalio.tanken.view.ui

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.callback.MapGestureCallback
import de.meldalio.tanken.view.ui.view.PageIndicatorView
import de.meldalio.tanken.view.ui.view.RefreshButtonView

abstract class BaseProfileFragment : Fragment() {

    /**
     * Set only when the attached context is a HomeActivity and cleared in onDetach, so every
     * forwarding call below is a no-op outside that window.
     */
    private var homeActivity: HomeActivity? = null

    /**
     * Writable from outside only through setTempProfile.
     */
    var temporaryProfile: Profile? = null
        private set

    private var adLoaded = false
    var updateWhenReady = false

    var profileId: Long? = 0

    var topBar: View? = null

    var pagerSpacerView: View? = null
    var pageIndicatorView: PageIndicatorView? = null

    private var refreshButton: RefreshButtonView? = null

    abstract fun getAdGasStationId(): String?
    abstract fun shouldShowPriceButton(): Boolean
    abstract fun updateMap(shouldZoomMap: Boolean = true)
    abstract fun updatePrices()
    abstract fun recenterMap()

    /**
     * Built on first access and reused each time initCommonViews wires a button. A click logs the
     * analytics event before the subclass refresh runs.
     */
    private val refreshClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            sendDidClickRefreshButton()
            updatePrices()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeActivity = context as? HomeActivity
    }

    override fun onDetach() {
        super.onDetach()
        homeActivity = null
    }

    fun setTempProfile(profile: Profile) {
        this.temporaryProfile = profile
    }

    override fun onResume() {
        super.onResume()

        (activity as? HomeActivity)?.let {
            // Redraws the map once, with default zoom, after HomeActivity flags a return from
            // another fragment. The flag is cleared so later resumes do not redraw again.
            if (it.returningFromFragment) {
                updateMap()
                it.returningFromFragment = false
            }
        }
    }

    /**
     * When spacerViewId is null, pagerSpacerView keeps any earlier value. The spacer starts hidden
     * and becomes visible only when the sheet collapses.
     */
    protected fun initCommonViews(view: View, topBarId: Int, pageIndicatorId: Int, refreshButtonId: Int, spacerViewId: Int? = null) {
        topBar = view.findViewById(topBarId)
        pageIndicatorView = view.findViewById(pageIndicatorId)
        refreshButton = view.findViewById(refreshButtonId)
        spacerViewId?.let {
            pagerSpacerView = view.findViewById(it)
        }

        refreshButton?.setOnClickListener(refreshClickListener)
        pagerSpacerView?.visibility = View.GONE
        adjustSpacerViewHeight()
    }

    /**
     * Variant for layouts without a refresh button or page indicator; those fields are left
     * untouched.
     */
    protected fun initSpacerViewAndTopBar(view: View, spacerView: Int, topBarId: Int) {
        pagerSpacerView = view.findViewById(spacerView)
        topBar = view.findViewById(topBarId)
        pagerSpacerView?.visibility = View.GONE
        adjustSpacerViewHeight()
    }

    /**
     * Each time insets are dispatched, the spacer height becomes the bottom system-bar inset. For
     * example, a 48 px navigation bar gives a 48 px spacer. The insets are returned unconsumed, so
     * other listeners still receive them.
     */
    fun adjustSpacerViewHeight() {
        pagerSpacerView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { v, insets ->
                v.layoutParams.height = WindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                insets
            }
        }
    }

    protected fun setMapLocation(latitude: Double?, longitude: Double?, markerView: View? = null) {
        homeActivity?.setMapLocation(latitude, longitude, markerView)
    }

    protected fun setMapRoute(route: List<LatLng>?) {
        homeActivity?.setMapRoute(route)
    }

    protected fun clearMapMarkers() {
        homeActivity?.clearMapMarkers()
    }

    protected fun zoomToWorld() {
        homeActivity?.zoomToWorld()
    }

    protected fun setMapGestureCallback(callback: MapGestureCallback) {
        homeActivity?.setMapGestureCallback(callback)
    }

    protected fun setMapGasStations(gasStations: List<GasStation>?,
                                    highlightedGasStation: GasStation?,
                                    lowestFuelPrice: Float?,
                                    gasStationClickCallback: List2ItemClickCallback<GasStation, Boolean>) {
        homeActivity?.setMapGasStations(gasStations, highlightedGasStation, lowestFuelPrice, gasStationClickCallback)
    }

    protected fun requestLocationPermissions(): LiveData<Boolean>? =
        homeActivity?.requestLocationPermissions()

    /**
     * Forwards only when all three values are present; any null skips the zoom without error.
     */
    protected fun zoomToArea(lat: Double?, lng: Double?, radius: Int?, shouldAnimate: Boolean) {
        if (lat != null && lng != null && radius != null) {
            homeActivity?.zoomToArea(lat, lng, radius, shouldAnimate)
        }
    }

    protected fun zoomToMarkerBounds() {
        homeActivity?.zoomToMarkerBounds()
    }


    /**
     * Same rule as zoomToArea: both coordinates are needed.
     */
    protected fun zoomToLocation(lat: Double?, lng: Double?) {
        if (lat != null && lng != null) {
            homeActivity?.zoomToLocation(lat, lng)
        }
    }

    protected fun showDataLoading() {
        refreshButton?.showRefreshing()
    }

    protected fun showDataRefreshedMessage() {
        refreshButton?.showRefreshed()
    }

    fun adjustSpacerVisibility(bottomPagerState: Int) {
        setEdgeToEdgeBottomSheetSpacing(bottomPagerState)
    }

    /**
     * Dragging, half-expanded and expanded hide the spacer and give the top bar elevation 1.
     * Collapsed shows the spacer and flattens the bar. Any other state, such as settling or
     * hidden, leaves both as they were.
     */
    private fun setEdgeToEdgeBottomSheetSpacing(bottomSheetState: Int) {
        when (bottomSheetState) {
            BottomSheetBehavior.STATE_DRAGGING,
            BottomSheetBehavior.STATE_HALF_EXPANDED,
            BottomSheetBehavior.STATE_EXPANDED -> {
                pagerSpacerView?.visibility = View.GONE
                topBar?.elevation = 1.0f
            }

            BottomSheetBehavior.STATE_COLLAPSED -> {
                topBar?.elevation = 0f
                pagerSpacerView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null state or missing context leaves the background unchanged. Only the fully expanded
     * state gets the simple top shape; every other state gets the rounded one.
     */
    internal fun adjustTopViewsForBottomSheetState(newState: Int?) {
        newState?.let {
            context?.let { ctx ->
                if (it == BottomSheetBehavior.STATE_EXPANDED) {
                    topBar?.background = ContextCompat.getDrawable(ctx, R.drawable.shape_background_details_top_simple)
                } else {
                    topBar?.background = ContextCompat.getDrawable(ctx, R.drawable.shape_background_details_top_rounded)
                }
            }
        }
    }

    protected fun showCloseButton() {
        (activity as? HomeActivity)?.showCloseButton()
    }

    protected fun showBackButton() {
        (activity as? HomeActivity)?.showBackButton()
    }

    protected fun showMenuButton() {
        (activity as? HomeActivity)?.showMenuButton()
    }

    fun setupPageIndicator(numberOfPages: Int?, selectedPage: Int?) {
        // Skips the update only for RecyclerView.NO_POSITION (-1). A null page is still passed to
        // the indicator.
        if (selectedPage == null || selectedPage != RecyclerView.NO_POSITION) {
            pageIndicatorView?.setupView(numberOfPages, selectedPage)
        }
    }

    protected fun showNoGasStationsSnackBar() {
        homeActivity?.showNoGasStationsSnackBar()
    }

    // --- Analytics Events ---
    private fun sendDidClickRefreshButton() {
        context?.let {
            AnalyticsHelper.instance.didClickRefreshButton(it)
        }
    }

    protected fun sendDidSortSuccessfully(sortBy: ProfileSort?) {
        context?.let {
            // Shadows the parameter with its analytics label. Null and any sort other than
            // distance or price are reported as "BestDeal".
            val sortBy = when (sortBy) {
                ProfileSort.DISTANCE -> "Distance"
                ProfileSort.PRICE -> "Price"
                else -> "BestDeal"
            }
            AnalyticsHelper.instance.didSortSuccessfully(it, sortBy)
        }
    }

    protected fun sendDidShowPage(sortBy: ProfileSort?) {
        context?.let {
            AnalyticsHelper.instance.didShowPage(it, sortBy)
        }
    }

    protected fun sendDidInteractWithMap(origin: String) {
        context?.let {
            AnalyticsHelper.instance.didInteractWithMap(it, origin)
        }    }

    /**
     * Makes two passes with reduceOrNull, and ties keep the earlier station. For example, prices
     * 1.79, 1.65 and 1.89 give (1.65, 1.89). A null or empty list gives (null, null).
     */
    protected fun getLowestHighestFuelPrices(gasStations: List<GasStation>?): Pair<Float?, Float?> {
        val lowestFuelPriceGasStation = gasStations?.reduceOrNull { lowestGasStation, gasStation ->
            if (lowestGasStation.getPrimaryFuelPrice() > gasStation.getPrimaryFuelPrice()) gasStation else lowestGasStation
        }
        val lowestFuelPrice = lowestFuelPriceGasStation?.getPrimaryFuelPrice()

        val highestFuelPriceGasStation = gasStations?.reduceOrNull { lowestGasStation, gasStation ->
            if (lowestGasStation.getPrimaryFuelPrice() < gasStation.getPrimaryFuelPrice()) gasStation else lowestGasStation
        }
        val highestFuelPrice = highestFuelPriceGasStation?.getPrimaryFuelPrice()

        return Pair(lowestFuelPrice, highestFuelPrice)
    }

    protected fun sendDidFailLoadingData() {
        context?.let { AnalyticsHelper.instance.didFailLoadingData(it) }
    }

    protected fun sendDidFailRefreshingData() {
        context?.let { AnalyticsHelper.instance.didFailRefreshingData(it) }
    }
}
