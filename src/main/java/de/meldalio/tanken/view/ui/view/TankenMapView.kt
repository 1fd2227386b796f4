/*
 * Wraps a Google Maps MapView that shows one location marker or a start/end route with its
 * polyline, plus clustered gas station markers and one highlighted station drawn outside the
 * clustering. Work that needs the GoogleMap goes through getMap, which queues callbacks until the
 * async map arrives and then runs them in order. Markers carry a numeric title that
 * getGasStationFromMarker turns back into a station, which drives the info window and the click
 * callback. Camera helpers zoom to points, areas or all markers. When the map is collapsed,
 * adjustMapScroll shifts the camera vertically, using collapsedHeightDif from the first layout and
 * lastMapScrollTarget to chain interrupted animations.
 */
package de.meldalio.tanken.view.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.location.Location
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.clustering.ClusterManager
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.LocationHelper
import de.meldalio.tanken.helpers.MapHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.callback.MapGestureCallback
import de.meldalio.tanken.view.ui.tool.DouglasPeuckerReducer
import de.meldalio.tanken.view.ui.tool.GasStationClusterItem
import de.meldalio.tanken.view.ui.tool.GasStationClusterRenderer
import kotlin.math.roundToInt

/**
 * Map view showing the user location, route and gas station markers
 */
class TankenMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : MapView(context, attrs, defStyleAttr) {
    /**
     * Null until the async map callback fires; code that needs it should go through getMap rather
     * than read this directly.
     */
    private var map: GoogleMap? = null
    /**
     * Half of 80% of the view height minus the bottom padding, set once on first layout; while
     * null, adjustMapScroll does nothing.
     */
    private var collapsedHeightDif: Float? = null
    /**
     * Camera target of a scroll animation that has not finished yet; cleared on finish or by an
     * instant move, kept on cancel.
     */
    internal var lastMapScrollTarget: LatLng? = null
    /**
     * Callbacks queued by getMap before the map exists; drained once by onMapReadyCallback.
     */
    private val oneTimeListeners = ArrayList<OnMapReadyCallback>()
    private val onMapReadyCallback by lazy {
        // The order matters: the map is configured and the cluster manager created before the
        // queued callbacks run, so queued padding, markers and clustering override the defaults
        // and find a ClusterManager.
        OnMapReadyCallback { googleMap ->
            configureMap(googleMap)
            configureClustering(googleMap)

            // Some listeners are being added before map is ready, must do not miss them
            map = googleMap
            // Because map is already assigned here, any getMap call made inside these callbacks
            // runs immediately instead of being queued again.
            for (oneTimeListener in oneTimeListeners) {
                oneTimeListener.onMapReady(googleMap)
            }
            oneTimeListeners.clear()
        }
    }
    private val mapPaddingTop = resources.getDimensionPixelSize(R.dimen.map_padding_top)
    private val mapPaddingHorizontal = resources.getDimensionPixelSize(R.dimen.map_padding_horizontal)
    private val mapPaddingBottom = resources.getDimensionPixelSize(R.dimen.map_padding_bottom)
    private val mapPaddingBottomWithAd = resources.getDimensionPixelSize(R.dimen.map_padding_bottom_with_ad)
    private var mapAdHidden = true
    var currentMapLocation: Location? = null
    var locationsDistanceCallback: LocationDistanceCallback? = null
    var mapGestureCallback: MapGestureCallback? = null
    var mapCollapsed = true
    private var locationMarker: Marker? = null
    private var toMarker: Marker? = null
    private var fromMarker: Marker? = null
    private var routePolyline: Polyline? = null
    private var gasStationClusterManager: ClusterManager<GasStationClusterItem>? = null
    private var highlightedGasStation: GasStation? = null
    private val gasStations: MutableList<GasStation> = ArrayList()
    private var gasStationClickCallback: List2ItemClickCallback<GasStation, Boolean>? = null
    private var highlightedGasStationMarker: Marker? = null
    /**
     * Builds the whole info window only for markers that map to a station; returning null for
     * other markers leaves the map's default window.
     */
    private val infoWindowAdapter by lazy {
        object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                val gasStation = getGasStationFromMarker(marker)
                return if (gasStation != null) {
                    val mapDetailView = MapDetailView(context)
                    mapDetailView.setGasStation(gasStation)
                    mapDetailView.layoutParams = LinearLayout.LayoutParams(UiHelper.dpToPx(context, 240), LinearLayout.LayoutParams.WRAP_CONTENT)
                    mapDetailView
                } else {
                    null
                }
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }
        }
    }
    private val onInfoWindowClickListener by lazy {
        GoogleMap.OnInfoWindowClickListener { marker ->
            if (marker.isInfoWindowShown) {
                val gasStation = getGasStationFromMarker(marker)
                gasStation?.let { gasStationClickCallback?.onClick(it, true) }
                marker.hideInfoWindow()
            }
        }
    }
    private val onMarkerClickListener by lazy {
        // Moves the camera so the marker lands at a set screen point, and returns true to consume
        // the click so the map's default centering does not run. Returns false only when no
        // projection is available.
        GoogleMap.OnMarkerClickListener { marker ->
            val screenPoint = map?.projection?.toScreenLocation(marker.position)
            if (screenPoint != null) {
                val gasStation = getGasStationFromMarker(marker)
                var x = screenPoint.x.toFloat()
                var y = screenPoint.y.toFloat()
                val vertical = 2
                val horizontal = 6
                // Scrolling by the marker's offset from the view center puts the marker at the
                // horizontal center.
                x -= width.toFloat() / vertical
                if (gasStation != null) {
                    // Station markers land 5/6 of the way down the area above the details peek:
                    // with height 1200 and peek 200, the target y is 1000 × 5 / 6 ≈ 833. Other
                    // markers are centered vertically.
                    y -= ((height - resources.getDimensionPixelSize(R.dimen.details_peek_height)) * 5).toFloat() / horizontal
                } else {
                    y -= height.toFloat() / vertical
                }
                map?.stopAnimation()
                map?.animateCamera(CameraUpdateFactory.scrollBy(x, y))
                if (gasStation != null) {
                    marker.showInfoWindow()
                    sendDidClickOnPin()
                }
                true
            } else {
                false
            }
        }
    }

    private val onCameraMoveStartedListener by lazy {
        // Only user gestures are reported; camera moves made in code (animateCamera, moveCamera)
        // do not trigger mapGestureCallback.
        GoogleMap.OnCameraMoveStartedListener { reason -> if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            mapGestureCallback?.onGesture()
            }
        }
    }

    private val mapScrollCancelableCallback by lazy {
        object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                lastMapScrollTarget = null
            }

            /**
             * Keeping the target lets the next adjustMapScroll start from where the interrupted
             * scroll was heading, not from the camera's position partway through.
             */
            override fun onCancel() {
                // lastMapScrollTarget is intentionally kept here
            }
        }
    }

    private val onCameraIdleListener by lazy {
        GoogleMap.OnCameraIdleListener {
            // Lets the cluster manager recluster for the new zoom before the distance is measured.
            gasStationClusterManager?.onCameraIdle()
            // Updates currentMapLocation and reports the distance between the camera target and
            // the location marker; with no location marker neither happens.
            getMap { googleMap ->
                locationMarker?.let { marker ->
                    val currentLocation = Location("")
                    currentLocation.latitude = googleMap.cameraPosition.target.latitude
                    currentLocation.longitude = googleMap.cameraPosition.target.longitude
                    currentMapLocation = currentLocation

                    val markerLocation = Location("")
                    markerLocation.latitude = marker.position.latitude
                    markerLocation.longitude = marker.position.longitude
                    val distance = LocationHelper.calculateDistance(currentLocation, markerLocation)

                    locationsDistanceCallback?.movedFromCenter(distance)
                }
            }
        }
    }

    init {
        getMapAsync(onMapReadyCallback)

        // If the view already has a valid size, compute the value now; otherwise wait for the
        // first layout, then unregister so it is computed only once.
        if (isLaidOut && !isLayoutRequested) {
            // if MapView is already laid out properly, use it right away
            collapsedHeightDif = ((height * MAP_HEIGHT_SCREEN_FACTOR) - mapPaddingBottom) / 2
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    collapsedHeightDif = ((height * MAP_HEIGHT_SCREEN_FACTOR) - mapPaddingBottom) / 2
                }
            })
        }
    }

    private fun configureMap(map: GoogleMap) {
        // Default padding; adjustMapForStaticAd may replace the bottom value later, including
        // through a queued callback that runs after this.
        map.setPadding(mapPaddingHorizontal, mapPaddingTop, mapPaddingHorizontal, mapPaddingBottom)
        map.isIndoorEnabled = false
        map.isBuildingsEnabled = false
        map.isTrafficEnabled = false
        map.setMaxZoomPreference(DEFAULT_MAX_MAP_ZOOM)
        map.uiSettings?.apply {
            isCompassEnabled = false
            isIndoorLevelPickerEnabled = false
            isMapToolbarEnabled = false
            isMyLocationButtonEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isZoomControlsEnabled = false
        }
        map.setOnInfoWindowClickListener(onInfoWindowClickListener)
        map.setOnMarkerClickListener(onMarkerClickListener)
        map.setInfoWindowAdapter(infoWindowAdapter)
        map.setOnCameraMoveStartedListener(onCameraMoveStartedListener)
        map.setOnCameraIdleListener(onCameraIdleListener)
        // A missing style resource is logged and the map keeps its default style; other exceptions
        // from loading the style are not caught here.
        try {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_json))
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Error occurred when parsing Google Map style JSON (" + e.message + ")")
        }
    }

    private fun configureClustering(map: GoogleMap) {
        // Created once per map; the renderer's minimum cluster size comes from MIN_CLUSTER_SIZE.
        gasStationClusterManager = ClusterManager(context, map)
        gasStationClusterManager?.let {
            val renderer = GasStationClusterRenderer(context, map, it)
            renderer.setMinClusterSize(MIN_CLUSTER_SIZE)
            it.setRenderer(renderer)
        }
    }

    fun setLocationMarker(latitude: Double, longitude: Double, markerView: View?) {
        // Location and route markers exclude each other, so both are cleared before the new marker
        // is added.
        removeLocationMarker()
        removeRouteMarkers()
        getMap { googleMap ->
            locationMarker?.remove()
            locationMarker = googleMap.addMarker(MapHelper.createBottomMarker(latitude,
                    longitude,
                    markerView ?: MapMarkerSimpleView(context).apply { setImageResource(R.drawable.ic_map_location) }))
        }
    }

    fun removeLocationMarker() {
        locationMarker?.remove()
        locationMarker = null
    }

    /**
     * route must not be empty, since first() and last() throw on an empty list. A one-point route
     * places both markers on the same spot.
     */
    fun setRouteMarkers(route: List<LatLng>) {
        removeLocationMarker()
        removeRouteMarkers()
        getMap { googleMap ->
            removeRouteMarkers()
            val from = route.first()
            val to = route.last()
            fromMarker = googleMap.addMarker(MapHelper.createCenterMarker(from.latitude,
                    from.longitude,
                    MapMarkerSimpleView(context).apply { setImageResource(R.drawable.ic_map_route_from) }))
            toMarker = googleMap.addMarker(MapHelper.createCenterMarker(to.latitude,
                    to.longitude,
                    MapMarkerSimpleView(context).apply { setImageResource(R.drawable.ic_map_route_to) }))
            routePolyline = googleMap.addPolyline(PolylineOptions()
                    .color(ContextCompat.getColor(context, R.color.primary_500))
                    .width(resources.getDimension(R.dimen.map_route_width))
                    .addAll(prepareRouteForDisplay(route)))
        }
    }

    fun removeRouteMarkers() {
        fromMarker?.remove()
        fromMarker = null
        toMarker?.remove()
        toMarker = null
        routePolyline?.remove()
        routePolyline = null
    }

    /**
     * The station list is rebuilt right away, but the markers are only added once the map is
     * ready. The highlighted station, matched by a non-null id, is left out of the clustered list
     * and drawn as its own marker.
     */
    fun setGasStationMarkers(newGasStations: List<GasStation>?, highlightedGasStation: GasStation?, lowestFuelPrice: Float?,
                             gasStationClickCallback: List2ItemClickCallback<GasStation, Boolean>) {
        removeGasStationMarkers()
        this.gasStationClickCallback = gasStationClickCallback
        this.highlightedGasStation = highlightedGasStation
        if (newGasStations != null) {
            for (gasStation in newGasStations) {
                if (highlightedGasStation != null && highlightedGasStation.id != null && highlightedGasStation.id == gasStation.id) {
                    // skip highlighted gas station as it's handled outside of the clustering logic
                    continue
                }
                gasStations.add(gasStation)
            }
        }

        getMap { googleMap ->
            highlightedGasStationMarker?.remove()
            highlightedGasStationMarker = null
            gasStationClusterManager?.clearItems()
            highlightedGasStation?.let {
                val mapMarkerView = MapMarkerView(context)
                mapMarkerView.setGasStation(it)
                mapMarkerView.setIsHighlighted(true)
                val markerOptions = MapHelper.createBottomMarker(it.lat, it.lng, mapMarkerView)
                // Title "-1" equals HIGHLIGHTED_GAS_STATION_INDEX, so getGasStationFromMarker
                // resolves this marker to highlightedGasStation; the maximum zIndex draws it above
                // all other markers.
                markerOptions.title("-1")
                markerOptions.zIndex(Float.MAX_VALUE)
                highlightedGasStationMarker = googleMap.addMarker(markerOptions)
            }

            val clusterItems = ArrayList<GasStationClusterItem>()
            for ((index, gasStation) in gasStations.withIndex()) {
                val priceCategory = gasStation.getPriceCategory(lowestFuelPrice)
                // index is the station's position in gasStations, the same position
                // getGasStationFromMarker reads from a numeric marker title.
                clusterItems.add(GasStationClusterItem(gasStation, priceCategory, index))
            }
            gasStationClusterManager?.apply {
                addItems(clusterItems)
                cluster()
            }
        }
    }

    /**
     * Clears the data and markers at once without waiting for the map; a cluster manager that does
     * not exist yet is skipped.
     */
    fun removeGasStationMarkers() {
        gasStations.clear()
        highlightedGasStationMarker?.remove()
        highlightedGasStationMarker = null
        highlightedGasStation = null
        gasStationClusterManager?.clearItems()
    }

    fun adjustMapForStaticAd(hideAd: Boolean) {
        // Stored before the map is ready so a queued call applies the latest value when it runs.
        mapAdHidden = hideAd
        getMap {
            val bottom = if (mapAdHidden) mapPaddingBottom else mapPaddingBottomWithAd
            it.setPadding(mapPaddingHorizontal, mapPaddingTop, mapPaddingHorizontal, bottom)
        }
    }

    /**
     * Runs the listener now if the map exists; otherwise queues it to run once onMapReadyCallback
     * fires, in the order it was added.
     */
    private fun getMap(listener: OnMapReadyCallback) {
        val localMap = map
        if (localMap == null) {
            oneTimeListeners.add(listener)
        }
        localMap?.let { listener.onMapReady(it) }
    }

    private fun sendDidClickOnPin() {
        context?.let { AnalyticsHelper.instance.didClickOnPin(it) }
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls with the same value start no
     * extra scroll.
     */
    fun adjustMapCollapsed(collapsed: Boolean, adjustMap: Boolean) {
        if (mapCollapsed != collapsed) {
            mapCollapsed = collapsed
            if (adjustMap) {
                adjustMapScroll(true)
            }
        }
    }

    // Offsets map center such that a location is collapsed vertically between top border and map details peek
    private fun adjustMapScroll(animate: Boolean) {
        // Example with height 1000, bottom padding 100, top padding 50: adjustment = (800 − 100) /
        // 2 = 350. When collapsing from the center, crtHeight = 500 + 350 − 50 = 800, so offset =
        // +300. When expanding, crtOffset = 500 − 300 = 200, so offset = −300, which undoes the
        // shift.
        collapsedHeightDif?.let { adjustment ->
            getMap { googleMap ->
                // reuse the target of a still running scroll animation
                var currentPosition = googleMap.cameraPosition.target
                lastMapScrollTarget?.let { currentPosition = it }
                val currentPositionY = height.toFloat() / 2
                // With no pending target the point is taken to sit at the view center; otherwise
                // its current screen y is used, so a new scroll builds on the one that was cut
                // off.
                val currentPositionYOld = if (lastMapScrollTarget == null) {
                    currentPositionY
                } else {
                    googleMap.projection.toScreenLocation(currentPosition).y.toFloat()
                }
                lastMapScrollTarget = currentPosition
                var crtOffset = currentPositionYOld
                if (!mapCollapsed) {
                    crtOffset -= 0f + adjustment - mapPaddingTop
                }
                val crtHeight = if (mapCollapsed) {
                    0f + crtOffset + adjustment - mapPaddingTop
                } else {
                    crtOffset
                }
                val offset = crtHeight - currentPositionY
                val cameraUpdate = CameraUpdateFactory.scrollBy(0f, offset)
                // Stopping a running animation calls its onCancel, which keeps
                // lastMapScrollTarget; an instant move clears it because no animation is left to
                // finish.
                googleMap.stopAnimation()
                if (animate) {
                    googleMap.animateCamera(cameraUpdate, MAP_SCROLL_DURATION_MILLIS, mapScrollCancelableCallback)
                } else {
                    googleMap.moveCamera(cameraUpdate)
                    lastMapScrollTarget = null
                }
            }
        }
    }

    fun recenter() {
        getMap { googleMap -> zoomToMarkerBounds() }
    }

    fun zoomToWorld() {
        getMap { googleMap -> googleMap.moveCamera(CameraUpdateFactory.zoomTo(WORLD_ZOOM)) }
    }

    fun zoomToLocation(lat: Double, lng: Double) {
        getMap { googleMap -> moveCameraToLocation(googleMap, lat, lng) }
    }

    /**
     * Works only once the map exists: map is read directly here, not through getMap, so an earlier
     * call does nothing. An animated zoom is not followed by the collapsed-map offset.
     */
    fun zoomToArea(lat: Double, lng: Double, radiusInKm: Int, shouldAnimate: Boolean) {
        lastMapScrollTarget = null
        val circleOptions = CircleOptions()
                .center(LatLng(lat, lng))
                .radius(radiusInKm * 1000.0)
                .strokeColor(Color.RED)
        // A hidden circle of the requested radius is added just to hand its radius to getZoomLevel
        // and is then removed.
        val circle = map?.addCircle(circleOptions)
        circle?.isVisible = false
        circle?.let {
            val center = LatLng(lat, lng)
            val zoom = getZoomLevel(it)
            it.remove()
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, zoom)
            if (shouldAnimate) {
                map?.animateCamera(cameraUpdate)
            } else {
                map?.moveCamera(cameraUpdate)
                if (mapCollapsed) {
                    adjustMapScroll(false)
                }
            }
        }
    }

    /**
     * Zoom 16 fits a 230 m radius and each doubling of the radius lowers the zoom by one: with
     * 5000 m, scale ≈ 21.74, log2 ≈ 4.44, so the zoom is ≈ 11.56.
     */
    private fun getZoomLevel(circle: Circle): Float {
        val radius = circle.radius
        val scale = radius / 230
        return (16 - Math.log(scale) / Math.log(2.0)).toFloat()
    }

    /**
     * Two or more points are fitted into bounds, one point gets DEFAULT_MAP_ZOOM, and no points
     * leave the camera unchanged.
     */
    fun zoomToMarkerBounds() {
        getMap { googleMap ->
            val markerPositions = ArrayList<LatLng>()
            locationMarker?.let { markerPositions.add(it.position) }
            fromMarker?.let { markerPositions.add(it.position) }
            toMarker?.let { markerPositions.add(it.position) }
            for (gasStation in gasStations) {
                markerPositions.add(LatLng(gasStation.lat, gasStation.lng))
            }
            if (markerPositions.size > 1) {
                val boundsBuilder = LatLngBounds.builder()
                for (markerPosition in markerPositions) {
                    boundsBuilder.include(markerPosition)
                }
                googleMap.stopAnimation()
                googleMap.moveCamera(getCameraUpdateForBounds(boundsBuilder.build()))
                // When a location marker exists, the fitted zoom is kept but the camera is
                // recentered on that marker.
                locationMarker?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLng(it.position)) }

                if (mapCollapsed) {
                    adjustMapScroll(false)
                }
            } else {
                markerPositions.firstOrNull()?.let { moveCameraToLocation(googleMap, it.latitude, it.longitude) }
            }
        }
    }

    /**
     * The instant move is followed by the collapsed offset, so in the collapsed state the location
     * ends up above the details peek rather than at the center.
     */
    private fun moveCameraToLocation(googleMap: GoogleMap, lat: Double, lng: Double) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), DEFAULT_MAP_ZOOM))
        if (mapCollapsed) {
            adjustMapScroll(false)
        }
    }

    /**
     * Uses the display size, not the view size. Padding is 10% of the display width, for example
     * 108 px on a 1080 px wide display.
     */
    private fun getCameraUpdateForBounds(latLngBounds: LatLngBounds): CameraUpdate {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val padding = (width * 0.1).roundToInt() // offset from edges of the map 10% of screen
        return CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding)
    }

    /**
     * Routes with fewer than MAX_POLY_LINE_POINTS points are drawn unchanged; if the reducer
     * returns null, the full route is used.
     */
    private fun prepareRouteForDisplay(route: List<LatLng>): List<LatLng> {
        var displayRoute = route
        // simplify long routes before drawing them as a polyline
        if (route.size >= MAX_POLY_LINE_POINTS) {
            val simplifiedRoute = DouglasPeuckerReducer.reduceWithTolerance(displayRoute, 100.0)
            if (simplifiedRoute != null) {
                displayRoute = simplifiedRoute
            }
        }
        return displayRoute
    }

    /**
     * Returns null for a missing or non-numeric title or an index past the end of gasStations.
     * Title -1 returns the highlighted station, which may itself be null.
     */
    internal fun getGasStationFromMarker(marker: Marker?): GasStation? {
        val markerId = marker?.title
        if (markerId == null) {
            return null
        } else {
            try {
                val gastStationIndex = markerId.toInt()
                if (gastStationIndex == HIGHLIGHTED_GAS_STATION_INDEX) {
                    return highlightedGasStation
                }
                if (gastStationIndex < gasStations.size) {
                    return gasStations[gastStationIndex]
                }
            } catch (ignored: NumberFormatException) {
            }
        }
        return null
    }

    /**
     * Receives the value from LocationHelper.calculateDistance after each camera idle while a
     * location marker exists.
     */
    interface LocationDistanceCallback {
        fun movedFromCenter(distanceInMeters: Float)
    }

    companion object {
        private const val TAG = "TankenMapView"

        private const val DEFAULT_MAX_MAP_ZOOM = 18f
        private const val DEFAULT_MAP_ZOOM = 14f

        private const val MIN_CLUSTER_SIZE = 1

        private const val WORLD_ZOOM = 1f

        private const val MAP_SCROLL_DURATION_MILLIS = 500
        private const val MAX_POLY_LINE_POINTS = 2000

        private const val MAP_HEIGHT_SCREEN_FACTOR = 0.8f

        /**
         * Must match the "-1" title given to the highlighted marker in setGasStationMarkers.
         */
        private const val HIGHLIGHTED_GAS_STATION_INDEX = -1
    }
}
