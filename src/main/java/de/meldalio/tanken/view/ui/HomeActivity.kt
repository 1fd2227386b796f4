/*
 * Hosts the home screen: a map, a navigation drawer listing the saved profiles, the top-bar
 * buttons, and one fragment container on which screens are stacked. onCreate wires the views and
 * drawer callbacks, starts watching consent and subscription state, and installs PagerHomeFragment
 * on a fresh start; the map view is only created later, through initTankenMapView, once the
 * consent outcome is known. Screens are pushed with displaySecondaryFragment or
 * displayDuplicateFragment, which add to the back stack and hide the previous top fragment.
 * onBackPressed pops them and then restores the menu, search and price buttons, the status bar and
 * the map state from the fragment that becomes visible. The view model owns profiles, the selected
 * profile and settings, while profiles_2 is a mutable copy that feeds the drawer's Epoxy
 * controller.
 */
package de.meldalio.tanken.view.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyTouchHelper
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.RoundedRectangle
import com.vungle.ads.VunglePrivacySettings
import de.meldalio.tanken.R
import de.meldalio.tanken.TankenApplication
import de.meldalio.tanken.helpers.AdHelper
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.ConsentAndCPHelper
import de.meldalio.tanken.helpers.DataHelper
import de.meldalio.tanken.helpers.LocationHelper
import de.meldalio.tanken.helpers.TimeHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.UserReviewHelper
import de.meldalio.tanken.helpers.isContextActive
import de.meldalio.tanken.helpers.isOnlyFragment
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.getDarkModeSettingFromValue
import de.meldalio.tanken.view.callback.List2ItemClickCallback
import de.meldalio.tanken.view.callback.ListDragCallback
import de.meldalio.tanken.view.callback.MapClickCallback
import de.meldalio.tanken.view.callback.MapGestureCallback
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController
import de.meldalio.tanken.view.epoxy.controller.datamodels.HomeProfilesFlags
import de.meldalio.tanken.view.epoxy.model.HomeDrawerItemModel
import de.meldalio.tanken.view.ui.view.TankenMapView
import de.meldalio.tanken.viewmodel.HomeViewModel
import de.meldalio.tanken.viewmodel.MonthlyLogSharedViewModel
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : BaseActivity() {
    var isSortChanged: Boolean = false
    /**
     * Guard for the drawer reorder gesture: onDrag starts a drag only while this is false and sets
     * it, and onRelease clears it, so one gesture never starts two drags.
     */
    internal var isDraggingProfile: Boolean = false
    /**
     * Built in onCreate from the drawer's Epoxy controller and recycler; reorderListener.onDrag
     * uses it to start a drag on the view holder of the pressed profile.
     */
    private var reorderHelper: ItemTouchHelper? = null
    private var drawerLayout: DrawerLayout? = null
    private var homeProfilesRecycler: EpoxyRecyclerView? = null
    /**
     * Assigned in initController, which onCreate calls before the recycler, the drawer listener or
     * any observer touch it; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var homeProfilesController: HomeProfilesController
    private var statusBarFiller: View? = null
    private var menuButton: ImageView? = null
    private var backButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var premiumButton: ImageView? = null
    private var alertButton: ImageView? = null
    private var searchButton: ImageView? = null
    /**
     * Hidden by hideSearchThisAreaButton, by every screen push, and after an area search that
     * found stations.
     */
    internal var searchAreaButton: Button? = null
    private var snackBar: Snackbar? = null
    private var progressBar: ProgressBar? = null
    private var searchMapTooltip: RelativeLayout? = null
    private var searchModeTooltip: RelativeLayout? = null

    /**
     * Mirrors the last value passed to setNavigationDrawerEnabled.
     */
    private var isDrawerEnabled = true
    /**
     * Snapshot of isDrawerEnabled taken when the no-internet overlay appears, so hiding the
     * overlay unlocks the drawer only if it was unlocked before; a drawer locked by a secondary
     * screen stays locked after reconnecting.
     */
    private var wasDrawerEnabled = true
    var priceButton: ImageView? = null
        private set
    private var recenterButton: ImageView? = null
    private var mapClickOverlay: View? = null
    private var mapClickCallback: MapClickCallback? = null
    /**
     * Set after a current location is found from the drawer flow; the next back press at the base
     * level reopens the drawer once and clears it.
     */
    internal var returnToNavDrawer = false
    var addedNewProfile = false
    internal var tankenMapView: TankenMapView? = null
    private var noInternetOverlay: FrameLayout? = null
    /**
     * Set to true by onBackPressed before it pops anything; this class never reads it.
     */
    var returningFromFragment: Boolean = false
    private var onStopCalled = false
    /**
     * Receives the menu button's on-screen x and y from getLocationOnScreen in menuButtonPreDraw;
     * the monthly-log tooltip reads index 1, the y position.
     */
    private val menuButtonCoordinates = IntArray(2)

    /**
     * Activity-scoped view model, created on first access; initController is the first reader and
     * runs after super.onCreate.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this)[HomeViewModel::class.java]
    }

    /**
     * The drawer callbacks receive the activity so they can call its internal members; they are
     * lazy and are first created when initController hands them to the controller.
     */
    private val drawerItemClickCallback by lazy {
        DrawerItemClickCallback(this)
    }

    private val drawerEditFinishedCallback by lazy {
        DrawerEditFinishedCallback(this)
    }

    private val reorderCallback by lazy {
        ReorderDragCallback(this)
    }

    private val drawerNewItemClickCallback by lazy {
        DrawerNewItemClickCallback(this)
    }

    private val drawerDeleteItemsClickCallback by lazy {
        DrawerDeleteItemsClickCallback(this)
    }

    private val drawerDarkModeSettingCallback by lazy {
        DrawerDarkModeSettingCallback(this)
    }

    private val drawerSettingsCallback by lazy {
        DrawerSettingsCallback(this)
    }

    private val locationsDistanceCallback by lazy {
        LocationsDistanceCallback(this)
    }

    private val drawerAddCurrentLocationClick by lazy {
        View.OnClickListener {
            addCurrentLocationOnClick()
        }
    }

    /**
     * A single observer instance, so each onResume re-observes with the same object, and LiveData
     * ignores a repeated observe of one observer with the same owner on the same LiveData.
     */
    private val locationUpdateObserver: Observer<Address?> by lazy {
        Observer { address ->
            viewModel.setCurrentLocationProfileAddress(address)
        }
    }

    /**
     * The controller's initial dark-mode state comes from the stored setting value and the stored
     * expand flag; the profile list is supplied later through setData.
     */
    private fun initController() {
        homeProfilesController =
            HomeProfilesController(
                drawerItemClickCallback,
                drawerNewItemClickCallback,
                drawerDeleteItemsClickCallback,
                drawerSettingsCallback,
                drawerAddCurrentLocationClick,
                drawerEditFinishedCallback,
                drawerDarkModeSettingCallback,
                viewModel.darkModeSettingValue.getDarkModeSettingFromValue(),
                viewModel.getDarkModeExpandValue(),
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        enableEdgeToEdge()

        // telvaDor is nullable, so nothing is registered when it is null.
        ConsentAndCPHelper.telvaDor?.registerActivityResultLauncher(this)

        initController()
        // The saved state is passed along so the map view, created once consent resolves, can
        // restore its own state.
        observeShouldShowConsent(savedInstanceState)
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(
                drawerView: View,
                slideOffset: Float,
            ) {
            }

            override fun onDrawerOpened(drawerView: View) {
                AnalyticsHelper.instance.didOpenMenu(this@HomeActivity)
            }

            // When the drawer closes in edit mode, the list is rebuilt from the view model's
            // current profiles and edit mode is switched off. The first flag is true when no
            // profile in the fresh list has currentLocation set.
            override fun onDrawerClosed(drawerView: View) {
                if (homeProfilesController.editModeEnabled) {
                    val newFeatureLabelEnabled = viewModel.isNewFeatureLabelEnabled()
                    // profiles_2 is replaced by a new copy of the LiveData value, so changes made
                    // to the old copy during edit mode do not reach the controller.
                    viewModel.profiles_2 = viewModel.getProfiles()?.value?.toMutableList()
                    homeProfilesController.setData(
                        viewModel.profiles_2,
                        viewModel.getSelectedProfile()?.value?.id,
                        HomeProfilesFlags(
                            viewModel.profiles_2?.firstOrNull { it.currentLocation } == null,
                            newFeatureLabelEnabled,
                            viewModel.isSubscriptionActive(),
                            ConsentAndCPHelper.telvadorLoginState.value,
                        ),
                        viewModel.getAppSettings(),
                    )
                    homeProfilesController.editModeEnabled = false
                }
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
        homeProfilesRecycler = findViewById(R.id.profiles_recycler_view)
        homeProfilesRecycler?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        homeProfilesRecycler?.setController(homeProfilesController)
        // Dragging is limited to HomeDrawerItemModel rows in a vertical list; reorderCallback
        // receives the drag events.
        reorderHelper =
            EpoxyTouchHelper
                .initDragging(homeProfilesController)
                .withRecyclerView(homeProfilesRecycler)
                .forVerticalList()
                .withTarget(HomeDrawerItemModel::class.java)
                .andCallbacks(reorderCallback)
        homeProfilesController.reorderListener = object : ListDragCallback<Profile> {
            override fun onDrag(data: Profile) {
                // Turns the profile into an adapter position. When the view model reports no
                // current-location profile, the adapter position is one more than the list index,
                // e.g. index 2 becomes position 3. If the row is not laid out,
                // findViewHolderForAdapterPosition returns null and no drag starts.
                viewModel.profiles_2?.let { profiles ->
                    var index = profiles.indexOf(data)
                    if (!viewModel.hasCurrentLocationProfile()) {
                        index++
                    }
                    val viewHolder = homeProfilesRecycler?.findViewHolderForAdapterPosition(index)
                    if (viewHolder != null && !isDraggingProfile) {
                        reorderHelper?.startDrag(viewHolder)
                        isDraggingProfile = true
                    }
                }
            }

            override fun onRelease() {
                isDraggingProfile = false
            }
        }
        statusBarFiller = findViewById(R.id.status_bar_filler)
        menuButton = findViewById(R.id.home_button_menu)
        // Waits for a layout pass in which the menu button is visible, so getLocationOnScreen
        // yields real coordinates. The listener then removes itself, so the tooltip,
        // pending-purchase and review chain runs once per onCreate.
        menuButton?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (menuButton?.isVisible == true) {
                    menuButtonPreDraw()
                    menuButton?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })
        menuButton?.setOnClickListener {
            openNavigationDrawer()
        }
        backButton = findViewById(R.id.home_button_back)
        backButton?.setOnClickListener {
            onBackPressed()
        }
        closeButton = findViewById(R.id.home_button_close)
        closeButton?.setOnClickListener {
            onBackPressed()
        }
        alertButton = findViewById(R.id.home_button_alert)
        alertButton?.setOnClickListener {
            openAlert()
        }
        premiumButton = findViewById(R.id.home_button_premium)
        premiumButton?.setOnClickListener {
            displayPremiumFragment("Button")
        }
        searchButton = findViewById(R.id.home_button_search)
        searchButton?.setOnClickListener {
            sendDidSearchFromMap()
            onSearchButtonClick()
        }
        searchAreaButton = findViewById(R.id.search_area_button)
        searchAreaButton?.setOnClickListener {
            sendDidSearchThisArea()
            onSearchThisAreaButtonClicked()
        }
        // Prepares the Maps API before the map view is created in initTankenMapView.
        MapsInitializer.initialize(this)
        priceButton = findViewById(R.id.map_button_price)
        priceButton?.setOnClickListener {
            displayPriceFilter()
        }
        recenterButton = findViewById(R.id.map_button_recenter)
        recenterButton?.setOnClickListener {
            recenterMap()
        }
        mapClickOverlay = findViewById(R.id.map_click_overlay)
        mapClickOverlay?.setOnClickListener {
            mapClickCallback?.onMapClick()
        }
        noInternetOverlay = findViewById(R.id.no_internet_overlay)
        progressBar = findViewById(R.id.home_progress_bar)
        searchMapTooltip = findViewById(R.id.search_map_tooltip)
        searchModeTooltip = findViewById(R.id.search_mode_tooltip)
        // Insets listeners are installed after every view above has been looked up, because they
        // read the recycler's padding and the status bar filler.
        adjustViewsForSystemInsets()
        subscribeToViewModel()
        // The billing helper follows this activity's lifecycle events from here on.
        lifecycle.addObserver(((application as TankenApplication).billingClientHelper))
        AdHelper.onCreate(this)
        // On recreation the FragmentManager restores the previous fragments itself, so the base
        // fragment is installed only when there is no saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container_main,
                PagerHomeFragment(),
                "PagerHomeFragment",
            ).commit()
        }
    }

    /**
     * Skipped on the first run; otherwise AdHelper receives the last interstitial time, and its
     * callback stores the current time as the new one.
     */
    private fun triggerAdHelperOnResume() {
        if (!viewModel.isFirstRun()) {
            AdHelper.onResume(this, viewModel.getLastInterstitialTimestamp()) {
                viewModel.setLastInterstitialTimestamp(System.currentTimeMillis())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        tankenMapView?.onResume()
        viewModel.startLocationUpdatesIfNeeded(this)?.observe(this, locationUpdateObserver)

        // A null subscription state means the check has not finished yet, and ads are then not
        // triggered from onResume.
        if (ConsentAndCPHelper.isTelvadorSubActive.value != null) triggerAdHelperOnResume()
    }

    override fun onPause() {
        super.onPause()
        tankenMapView?.onPause()
        viewModel.stopLocationUpdates()
    }

    override fun onStart() {
        super.onStart()
        tankenMapView?.onStart()
        // onStopCalled is set in onStop and only cleared here; no other branch depends on it.
        if (onStopCalled) {
            onStopCalled = false
        }
    }

    override fun onStop() {
        super.onStop()
        tankenMapView?.onStop()
        onStopCalled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        ConsentAndCPHelper.unregisterObserver()
        tankenMapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        tankenMapView?.onLowMemory()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        hideSnackbar()
        hideLoading()
        hideSearchMapTooltip()
        hideSearchModeTooltip()

        // Captured before any pop, so it is the screen being left; after popping,
        // resetSharedUIComponentsAfterBackPress compares it with the new one.
        val previousFragment = getActiveProfileFragment()

        // More than one back-stack entry means a secondary screen is on top of another secondary
        // screen.
        if (supportFragmentManager.backStackEntryCount > 1) {
            if (previousFragment is LocationFragment && getActiveHomeFragment() is ProfileHomeFragment) {
                returningFromFragment = true
                // Leaving a LocationFragment inside a ProfileHomeFragment unwinds the stack. The
                // range is fixed at the starting count, while the condition rereads the shrinking
                // count. Starting with 3 entries, all three iterations pop immediately. Starting
                // with 2, the first pops and the second sees count 1 equal to i and hands over to
                // super.onBackPressed.
                for (i in 0 until supportFragmentManager.backStackEntryCount) {
                    if (i == supportFragmentManager.backStackEntryCount) {
                        super.onBackPressed()
                    } else {
                        supportFragmentManager.popBackStackImmediate()
                    }
                }
            } else {
                super.onBackPressed()
            }
        } else {
            // At the base level an offline overlay ends the activity, an open drawer is closed,
            // and otherwise the default back handling runs, after reopening the drawer if the
            // drawer flow asked for it.
            val noInternetOverlayNotNullAndVisible: Boolean = noInternetOverlay != null && noInternetOverlay?.visibility == View.VISIBLE

            if (noInternetOverlayNotNullAndVisible) {
                this.finish()
            } else if (drawerLayout !== null && drawerLayout?.isDrawerOpen(Gravity.START) == true) {
                closeNavigationDrawer()
            } else {
                returningFromFragment = true
                if (returnToNavDrawer) {
                    openNavigationDrawer()
                    returnToNavDrawer = false
                }
                super.onBackPressed()
            }
        }
        // Only tells the reset whether the screen just left was a BaseProfileFragment.
        val currentFragment = previousFragment as? BaseProfileFragment
        resetSharedUIComponentsAfterBackPress(isPreviousFragmentBaseProfileFragment = currentFragment != null)
    }

    /**
     * Runs after the pop, so both lookups see the newly visible screens. The map is refreshed only
     * when a home fragment exists and both the old and new profile screens are
     * BaseProfileFragment. The price button is shown, never hidden, here.
     */
    private fun resetSharedUIComponentsAfterBackPress(isPreviousFragmentBaseProfileFragment: Boolean) {
        val currentFragment = getActiveProfileFragment() as? BaseProfileFragment
        val prevBaseHomeFragment = getActiveHomeFragment() as? BaseHomeFragment
        if (prevBaseHomeFragment != null && isPreviousFragmentBaseProfileFragment && currentFragment != null) {
            currentFragment.updateMap()
        }
        if (prevBaseHomeFragment.isOnlyFragment()) {
            showMenuButton()
        }
        if (currentFragment !is GasStationFragment) {
            showSearchButton()
        }
        if (currentFragment is BaseProfileFragment) {
            if (currentFragment.shouldShowPriceButton()) {
                priceButton?.setVisibility(View.VISIBLE)
            }
        }
        // resetVMBottomSheetStateAndMapClickCallback returns the sheet state, or null, which skips
        // this block. The status bar filler changes only when that home fragment is the last one
        // in the fragments list. A collapsed sheet unblocks the map and shrinks the content; any
        // other state blocks map touches and expands it.
        prevBaseHomeFragment?.resetVMBottomSheetStateAndMapClickCallback()
            ?.let { bottomSheetState ->
                if (supportFragmentManager.fragments.indexOf(prevBaseHomeFragment) == supportFragmentManager.fragments.size - 1) {
                    if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                        setStatusBarTransparent(false)
                    } else {
                        setStatusBarTransparent(true)
                    }
                }
                if (bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                    setMapTouchEnabled(true)
                    setContentExpanded(false, shouldAdjustMap = true)
                } else {
                    setMapTouchEnabled(false)
                    setContentExpanded(true, shouldAdjustMap = true)
                }
                currentFragment?.adjustSpacerVisibility(bottomSheetState)
            }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // AdHelper is told first, then a monthly log on top gets the raw result, and then this
        // activity handles its own request codes.
        AdHelper.onActivityResult()

        forwardToMonthlyLogFragment(requestCode, resultCode, data)

        when (requestCode) {
            // The code addCurrentLocationOnClick passes to the location settings dialog. On
            // the base screen the drawer flow is retried; otherwise a search fragment in the
            // container reuses the location.
            REQUEST_CODE_LOCATION_SETTINGS ->
                if (resultCode == Activity.RESULT_OK) {
                    // A result with nothing on the back stack came from the drawer flow, so
                    // addCurrentLocationOnClick runs again, now with the setting on. With a stack,
                    // only a search fragment on top reacts.
                    if (supportFragmentManager.backStackEntryCount == 0) {
                        addCurrentLocationOnClick()
                    } else if (supportFragmentManager.backStackEntryCount > 0) {
                        val homeFragment = supportFragmentManager.findFragmentById(R.id.fragment_container_main)
                        if (homeFragment is BaseSearchFragment) {
                            homeFragment.useCurrentLocationOnClick()
                        }
                    }
                }
            REQUEST_CODE_LOCATION_SETTINGS_FROM_ADD_CURRENT_LOCATION ->
                if (resultCode == Activity.RESULT_OK) {
                    // Observes one location update and stores it as the current-location profile's
                    // address. If no LiveData is returned, the elvis branch hides the spinner at
                    // once, so it is never left showing.
                    showLoading()
                    viewModel.startLocationUpdatesIfNeeded(this)?.observeOnce(this) { address ->
                        viewModel.setCurrentLocationProfileAddress(address)
                        hideLoading()
                    } ?: hideLoading()
                }
        }
    }

    private fun forwardToMonthlyLogFragment(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Only the fragment currently at the top of the container receives the result.
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container_main)
        if (fragment is MonthlyLogFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Three observers live as long as the activity: the profile list, the selected profile and
     * network availability.
     */
    private fun subscribeToViewModel() {
        viewModel.getProfiles()?.observe(this) {
            if (it != null) {
                // positions are assigned by default order when no profile has one yet
                if (it.firstOrNull { profile -> profile.position != null } == null) {
                    // Example: three profiles with no positions are sorted by DataHelper's default
                    // order, numbered 0, 1 and 2, and written back. Once any profile has a
                    // position, this step is skipped.
                    val list =
                        DataHelper.sortProfilesByDefault(it)
                            .mapIndexed { index, profile -> profile.apply { position = index } }
                    viewModel.updateProfiles(list)
                }

                // Defaults the selection to the first profile only when nothing is selected and
                // the list is non-empty.
                if (viewModel.getSelectedProfile()?.value == null && it.isNotEmpty()) {
                    viewModel.setSelectedProfile(it.first().toSelectedProfile())
                }
                viewModel.profiles_2 = it.toMutableList()

                // Called on every non-null list emission; it cancels and restarts the login-state
                // collector each time.
                observeTelvadorLoginState()
            }
        }
        viewModel.getSelectedProfile()?.observe(this) {
            // Updates the controller only when it already holds a selected id that differs from
            // the new one; while the controller's id is null, nothing is pushed.
            homeProfilesController.getSelectedProfile()?.let { id ->
                if (id != it?.id) {
                    homeProfilesController.setSelectedProfile(it?.id)
                }
            }
        }

        viewModel.getNetworkConnectionAvailable(this).observe(this) {
            // The overlay shows whenever the network is reported unavailable.
            setNoInternetOverlayVisible(!it)
        }
    }

    /**
     * The running login-state collector, kept so observeTelvadorLoginState can cancel it before
     * starting another.
     */
    private var telvaDorLoginJob: Job? = null

    @Suppress("kotlin:S1481")
    internal fun initTankenMapView(savedInstanceState: Bundle?) {
        // The null check makes repeated calls from the consent paths create the map only once.
        // Creation is posted to the UI thread, and runOnUiThread runs immediately when already on
        // it; the map's loading holder is hidden afterwards.
        if (tankenMapView == null) {
            runOnUiThread {
                tankenMapView = findViewById(R.id.tanken_map_view)
                tankenMapView?.locationsDistanceCallback = locationsDistanceCallback
                tankenMapView?.onCreate(savedInstanceState)
                findViewById<LinearLayout>(R.id.map_progress_bar_holder).visibility = View.GONE
            }
        }
    }

    /**
     * Without consent, analytics tracking is turned off, but the map is still created.
     */
    internal fun doAfterConsentFailure(savedInstanceState: Bundle?) {
        AnalyticsHelper.instance.disableAnalyticsTracking()
        initTankenMapView(savedInstanceState)
    }

    /**
     * With consent, analytics is enabled, the two ad SDKs get their consent flags, the map is
     * created, and a pending premium cancellation is checked.
     */
    internal fun doAfterConsentAccepted(savedInstanceState: Bundle?) {
        AnalyticsHelper.instance.enableAnalyticsTracking()
        VunglePrivacySettings.setGDPRStatus(true, "1.0.0")
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(this, 1)
        initTankenMapView(savedInstanceState)
        checkForPremiumAndStartCancellation()
    }

    internal fun checkForPremiumAndStartCancellation() {
        // The first callback receives the expiry time string and shows the success dialog; the
        // second only records that the subscription was already cancelled.
        viewModel.startPremiumCancellationIfNecessary(
            {
                AnalyticsHelper.instance.isSubCancelledSuccess()
                displayCancellationSuccessDialog(it)
            },
            { AnalyticsHelper.instance.isSubAlreadyCancelled() },
        )
    }

    private fun observeShouldShowConsent(savedInstanceState: Bundle?) {
        lifecycleScope.launch {
            // collectLatest cancels the handling of an older value when a new subscription state
            // arrives, so only the newest state drives the consent flow.
            ConsentAndCPHelper.isTelvadorSubActive.collectLatest {
                ShouldShowConsentObserver(this@HomeActivity, savedInstanceState).onShouldShowConsent(it)
            }
        }

        lifecycleScope.launch {
            // The check starts with retry counter 0, and only if no state is known when this
            // coroutine runs.
            if (ConsentAndCPHelper.isTelvadorSubActive.value == null) {
                telvaDorSubCheck(0)
            }
        }
    }

    internal suspend fun telvaDorSubCheck(retryCounter: Int) {
        // The check runs on the Default dispatcher, and the caller suspends until it finishes.
        withContext(Dispatchers.Default) {
            TelvaDorSubCheck(retryCounter, this@HomeActivity).run()
        }
    }

    private fun observeTelvadorLoginState() {
        telvaDorLoginJob?.cancel()
        telvaDorLoginJob = null
        telvaDorLoginJob =
            lifecycleScope.launch {
                ConsentAndCPHelper.telvadorLoginState.collectLatest {
                    TelvadorLoginStateObserver(this@HomeActivity).onLoginStateChanged(it)
                }
            }
    }

    /**
     * Only LOCATION and ROUTE map to a screen; for any other type, fragment and tag are null and
     * nothing is shown. For LOCATION, a temporary profile takes precedence over profileId.
     */
    fun displayProfileSettings(
        profileId: Long,
        profileType: ProfileType,
        isCurrentLocation: Boolean = false,
        tempProfile: Profile? = null,
    ) {
        val fragment =
            when (profileType) {
                ProfileType.LOCATION -> {
                    if (tempProfile != null) {
                        SettingsLocationFragment.forTempProfile(tempProfile)
                    } else {
                        SettingsLocationFragment.forProfile(profileId, isCurrentLocation)
                    }
                }
                ProfileType.ROUTE ->
                    SettingsRouteFragment.forProfile(profileId)
                else -> null
            }
        val tag =
            when (profileType) {
                ProfileType.LOCATION -> "SettingsLocationFragment"
                ProfileType.ROUTE -> "SettingsRouteFragment"
                else -> null
            }

        if (fragment != null && tag != null) {
            displaySecondaryFragment(fragment, tag)
            setStatusBarColor(ContextCompat.getColor(this, R.color.background))
        }
    }

    fun displayProfilePriceFilter(profileId: Long) {
        val dialog = PriceFilterDialogFragment.forProfile(profileId)
        // Both price-filter entry points share this dialog tag.
        dialog.show(supportFragmentManager, "PriceDialogFragment")
    }

    fun displayProfilePriceFilterForTempProfile(profile: Profile) {
        val dialog = PriceFilterDialogFragment.forTempProfile(profile)
        dialog.show(supportFragmentManager, "PriceDialogFragment")
    }

    fun displayGasStation(
        id: String,
        profileFuel: String,
        profilePriceAge: Int,
        distance: Float,
        highestFuelPrice: Float,
        tankVolume: Int,
        isMap: Boolean,
        tempProfile: Boolean = false,
    ) {
        // Markers are cleared and the search and price buttons hidden before the gas-station
        // screen is pushed.
        clearMapMarkers()
        hideSearchButton()
        priceButton?.setVisibility(View.GONE)
        displaySecondaryFragment(
            ProfileHomeFragment.forGasStation(
                id,
                profileFuel,
                profilePriceAge,
                distance,
                highestFuelPrice,
                tankVolume,
                isMap,
                tempProfile,
            ),
            "GasStationFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    private fun displayLocation(profile: Profile) {
        clearMapMarkers()
        // Uses displayDuplicateFragment, so a LocationFragment can be pushed directly over another
        // with the same tag, without animation.
        displayDuplicateFragment(
            ProfileHomeFragment.forLocation(profile),
            "LocationFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    private fun displayLocation(
        locality: String?,
        address: String?,
        latitude: Double,
        longitude: Double,
        tempProfile: Profile? = null,
    ) {
        clearMapMarkers()
        displayDuplicateFragment(
            ProfileHomeFragment.forLocation(
                locality,
                address,
                latitude,
                longitude,
                tempProfile?.radius ?: 10,
                tempProfile,
            ),
            "LocationFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    fun displayAddressSearchFragment(
        sourceFragment: Fragment,
        requestCode: Int,
        profileType: ProfileType,
        bundle: Bundle?,
    ) {
        val fragment =
            when (profileType) {
                ProfileType.LOCATION -> AddressSearchFragment.forEdit()
                ProfileType.ROUTE -> RouteSearchFragment.forEdit()
                else -> null
            }
        val tag =
            when (profileType) {
                ProfileType.LOCATION -> "AddressSearchFragment"
                ProfileType.ROUTE -> "RouteSearchFragment"
                else -> null
            }
        // Assigning arguments replaces the whole bundle the factory created, not just some keys.
        bundle?.let { fragment?.arguments = it }

        if (fragment != null && tag != null) {
            @Suppress("DEPRECATION")
            fragment.setTargetFragment(sourceFragment, requestCode)
            displaySecondaryFragment(fragment, tag)
            setStatusBarColor(ContextCompat.getColor(this, R.color.background))
        }
    }

    /**
     * Builds an unnamed profile for map searches. Its filter settings come from the temporary
     * profile of a LocationFragment on top of the back stack, or else from the selected saved
     * profile. Example: with an empty stack and no profiles, it gets fuel "Super", tank 40, price
     * age 48, all flags true and type UNKNOWN. The radius is always 20, whatever the base profile
     * has.
     */
    private fun getTempProfileOrCurrentProfileAsTemporary(address: Address?): Profile {
        var baseProfile: Profile? = null

        if (supportFragmentManager.backStackEntryCount != 0) {
            // Back-stack entry names equal the fragment tags here, because both push helpers use
            // the same tag for addToBackStack and add, so the lookup finds the top screen.
            val tag = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            baseProfile = (fragment as? ProfileHomeFragment)?.getActiveChildFragment()?.let { it as? LocationFragment }?.getTempProfile()
        }

        val selectedProfile = viewModel.getSelectedProfile()?.value?.id
        if (baseProfile == null) {
            baseProfile = viewModel.getProfiles()?.value?.find { selectedProfile?.equals(it.id) ?: false }
        }

        return Profile(
            name = "",
            fuel = baseProfile?.fuel ?: "Super",
            type = baseProfile?.type ?: ProfileType.UNKNOWN,
            tankVolume = baseProfile?.tankVolume ?: 40,
            priceAge = baseProfile?.priceAge ?: 48,
            showOnlyOpen = baseProfile?.showOnlyOpen ?: true,
            showPriceCategoryLow = baseProfile?.showPriceCategoryLow ?: true,
            showPriceCategoryMedium = baseProfile?.showPriceCategoryMedium ?: true,
            showPriceCategoryHigh = baseProfile?.showPriceCategoryHigh ?: true,
            radius = 20,
            address = address,
        )
    }

    internal fun startNewProfileCreation(
        profileType: ProfileType?,
        isSearchMode: Boolean = false,
        temporaryProfile: Profile? = null,
    ) {
        val fragment =
            when (profileType) {
                ProfileType.LOCATION -> {
                    // Search mode affects only LOCATION; a null type or any other type shows
                    // nothing.
                    if (isSearchMode) {
                        AddressSearchFragment.forSearchMode(temporaryProfile)
                    } else {
                        AddressSearchFragment.forNewProfile()
                    }
                }
                ProfileType.ROUTE -> RouteSearchFragment.forNewProfile()
                ProfileType.GAS_STATION -> SettingsGasStationFragment.forNewProfile()
                else -> null
            }
        val tag =
            when (profileType) {
                ProfileType.LOCATION -> "AddressSearchFragment"
                ProfileType.ROUTE -> "RouteSearchFragment"
                ProfileType.GAS_STATION -> "SettingsGasStationFragment"
                else -> null
            }
        if (fragment != null && tag != null) {
            displaySecondaryFragment(fragment, tag)
            setStatusBarColor(ContextCompat.getColor(this, R.color.background))
        }
    }

    fun continueCurrentLocationProfileCreation(quick: Boolean) {
        // This pop is only queued, unlike the immediate pops in the sibling methods, so
        // displaySecondaryFragment's same-tag check still sees the screen being removed. The
        // queued pop and the new add then run in that order.
        supportFragmentManager.popBackStack()
        displaySecondaryFragment(
            SettingsLocationFragment.forNewCurrentProfile(quick),
            "SettingsLocationFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    fun continueLocationProfileCreation(
        locality: String?,
        address: String?,
        latitude: Double,
        longitude: Double,
    ) {
        // Removes the search screen synchronously, so the settings screen takes its place rather
        // than stacking above it.
        supportFragmentManager.popBackStackImmediate()
        displaySecondaryFragment(
            SettingsLocationFragment.forNewProfile(locality, address, latitude, longitude),
            "SettingsLocationFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    @Suppress("LongParameterList")
    fun continueRouteProfileCreation(
        fromLocality: String,
        fromAddress: String,
        fromLatitude: Double,
        fromLongitude: Double,
        toLocality: String,
        toAddress: String,
        toLatitude: Double,
        toLongitude: Double,
        route: String,
    ) {
        supportFragmentManager.popBackStackImmediate()
        displaySecondaryFragment(
            SettingsRouteFragment.forNewProfile(
                fromLocality,
                fromAddress,
                fromLatitude,
                fromLongitude,
                toLocality,
                toAddress,
                toLatitude,
                toLongitude,
                route,
            ),
            "SettingsRouteFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    /**
     * Adds rather than replaces and hides the previous top fragment, so that screen keeps its
     * state and reappears on back with the pop animations.
     */
    private fun displaySecondaryFragment(
        fragment: Fragment,
        tag: String,
    ) {
        hideSnackbar()
        hideLoading()
        hideSearchThisAreaButton()
        val bottomFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container_main)
        // Ignores a push whose tag matches the current top fragment, such as a double tap. The
        // snackbar, spinner and area button have already been hidden by then.
        if (bottomFragment != null && tag == bottomFragment.tag) return
        // Every secondary screen locks the drawer closed; the drawer is unlocked again only when
        // openNavigationDrawer is called or the no-internet overlay is removed.
        setNavigationDrawerEnabled(false)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(tag)
        // Enter and exit animations for the push, then popEnter and popExit for the reverse on
        // back.
        fragmentTransaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right,
        )
        fragmentTransaction.add(
            R.id.fragment_container_main,
            fragment,
            tag,
        )
        fragmentTransaction.show(fragment)
        if (bottomFragment != null) {
            fragmentTransaction.hide(bottomFragment)
        }
        fragmentTransaction.commit()
    }

    /**
     * Displays the fragment without any animation and without letting it scroll over the previous one
     */
    private fun displayDuplicateFragment(
        fragment: Fragment,
        tag: String,
    ) {
        hideSnackbar()
        hideLoading()
        hideSearchThisAreaButton()
        val bottomFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container_main)
        // Unlike displaySecondaryFragment, there is no same-tag check and no animation.
        setNavigationDrawerEnabled(false)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.add(
            R.id.fragment_container_main,
            fragment,
            tag,
        )
        fragmentTransaction.show(fragment)
        if (bottomFragment != null) {
            fragmentTransaction.hide(bottomFragment)
        }
        fragmentTransaction.commit()
    }

    private fun openNavigationDrawer() {
        // Unlocks and records the drawer as enabled before opening it, so it can be swiped again
        // afterwards.
        setNavigationDrawerEnabled(true)
        drawerLayout?.openDrawer(Gravity.START)
    }

    fun closeNavigationDrawer() {
        drawerLayout?.closeDrawer(Gravity.START)
    }

    fun setMapLocation(
        latitude: Double?,
        longitude: Double?,
        markerView: View?,
    ) {
        // Nothing happens unless both coordinates are present.
        if (latitude != null && longitude != null) {
            tankenMapView?.setLocationMarker(latitude, longitude, markerView)
        }
    }

    fun setMapRoute(route: List<LatLng>?) {
        // All three marker kinds are cleared first, so a null route leaves the map empty.
        clearMapMarkers()
        if (route != null) {
            tankenMapView?.setRouteMarkers(route)
        }
    }

    fun setMapGasStations(
        gasStations: List<GasStation>?,
        highlightedGasStation: GasStation?,
        lowestFuelPrice: Float?,
        gasStationClickCallback: List2ItemClickCallback<GasStation, Boolean>,
    ) {
        tankenMapView?.setGasStationMarkers(
            gasStations,
            highlightedGasStation,
            lowestFuelPrice,
            gasStationClickCallback,
        )
    }

    fun clearMapMarkers() {
        tankenMapView?.removeLocationMarker()
        tankenMapView?.removeRouteMarkers()
        tankenMapView?.removeGasStationMarkers()
    }

    fun zoomToWorld() {
        tankenMapView?.zoomToWorld()
    }

    fun setMapTouchEnabled(enabled: Boolean) {
        // Inverted: enabling touch hides the overlay, while a visible overlay swallows map touches
        // and forwards taps to mapClickCallback.
        mapClickOverlay?.setVisibility(if (enabled) View.GONE else View.VISIBLE)
    }

    fun setMapGestureCallback(callback: MapGestureCallback) {
        tankenMapView?.mapGestureCallback = callback
    }

    fun setMapClickedCallback(callback: MapClickCallback) {
        mapClickCallback = callback
    }

    fun zoomToArea(
        lat: Double,
        lng: Double,
        radius: Int,
        shouldAnimate: Boolean,
    ) {
        tankenMapView?.zoomToArea(lat, lng, radius, shouldAnimate)
    }

    fun zoomToMarkerBounds() {
        tankenMapView?.zoomToMarkerBounds()
    }

    fun zoomToLocation(
        lat: Double,
        lng: Double,
    ) {
        tankenMapView?.zoomToLocation(lat, lng)
    }

    fun setStatusBarTransparent(transparent: Boolean) {
        // Hides or shows the filler view whose height is set to the top system-bar inset, letting
        // the map show behind the status bar.
        statusBarFiller?.setVisibility(if (transparent) View.GONE else View.VISIBLE)
    }

    fun setStatusBarColor(color: Int) {
        statusBarFiller?.setBackgroundColor(color)
    }

    fun setContentExpanded(
        expanded: Boolean,
        shouldAdjustMap: Boolean,
    ) {
        tankenMapView?.adjustMapCollapsed(expanded, shouldAdjustMap)
    }

    /**
     * Disabling closes an open drawer before locking it closed; enabling unlocks only when the
     * drawer is not already unlocked.
     */
    internal fun setNavigationDrawerEnabled(enable: Boolean) {
        if (enable) {
            if (drawerLayout?.getDrawerLockMode(
                    Gravity.START,
                ) != DrawerLayout.LOCK_MODE_UNLOCKED
            ) {
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START)
            }
        } else {
            if (drawerLayout?.isDrawerOpen(Gravity.START) == true) {
                closeNavigationDrawer()
            }
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
        }
        isDrawerEnabled = enable
    }

    private fun recenterMap() {
        val homeFragment = getActiveHomeFragment()
        val profileFragment = getActiveProfileFragment()
        // Recentering needs both an active home fragment and an active profile screen; the
        // analytics event is sent either way.
        if (homeFragment is BaseHomeFragment && profileFragment is BaseProfileFragment) {
            profileFragment.recenterMap()
        }

        sendDidClickLocateMe()
    }

    fun reportProblem() {
        viewModel.reportProblem(this)
    }

    fun reportProblemForGasStation(
        gasStation: GasStation,
        selectedFuelKind: String?,
    ) {
        viewModel.reportProblemForGasStation(gasStation, selectedFuelKind, this)
    }

    fun showCloseButton() {
        // Each top-bar method sets all five buttons, so exactly one of back, menu or close is
        // visible afterwards; the search button is left as it was.
        backButton?.setVisibility(View.GONE)
        menuButton?.setVisibility(View.GONE)
        closeButton?.setVisibility(View.VISIBLE)
        alertButton?.setVisibility(View.GONE)
        premiumButton?.setVisibility(View.GONE)
    }

    fun showBackButton() {
        backButton?.setVisibility(View.VISIBLE)
        menuButton?.setVisibility(View.GONE)
        closeButton?.setVisibility(View.GONE)
        alertButton?.setVisibility(View.GONE)
        premiumButton?.setVisibility(View.GONE)
    }

    fun showMenuButton() {
        menuButton?.setVisibility(View.VISIBLE)
        backButton?.setVisibility(View.GONE)
        closeButton?.setVisibility(View.GONE)
        // Among the top-bar states, only the menu state can show the alert button, and then only
        // when the view model has alerts enabled.
        alertButton?.setVisibility(if (!shouldShowAlertButton()) View.GONE else View.VISIBLE)
        premiumButton?.setVisibility(View.GONE)
    }

    fun showSearchButton() {
        searchButton?.setVisibility(View.VISIBLE)
    }

    fun hideSearchButton() {
        searchButton?.setVisibility(View.GONE)
    }

    fun closeProfileCreation() {
        onBackPressed()
    }

    fun closeProfileEditing() {
        onBackPressed()
    }

    @Suppress("kotlin:S6531")
    private fun adjustViewsForSystemInsets() {
        // The recycler's bottom padding is read once, before any inset is applied, so each
        // dispatch adds the inset to the original value. Example: 16 px plus a 48 px bar gives 64
        // px every time, rather than growing on repeated dispatches.
        val recyclerPadding = homeProfilesRecycler?.paddingBottom ?: 0
        // Content Holder
        findViewById<ConstraintLayout>(R.id.content_holder_layout)?.let { layout ->
            ViewCompat.setOnApplyWindowInsetsListener(layout) { view, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Only the top inset is applied here; the map holder gets its bottom inset from
                // setWindowInsetBottomPadding.
                view.updatePadding(top = insets.top)
                // Insets are returned unconsumed, so they keep being dispatched to the other
                // listeners.
                windowInsets
            }
        }

        // Map Holder
        findViewById<View>(R.id.map_interaction_holder_layout).setWindowInsetBottomPadding()

        // App Content
        findViewById<View>(android.R.id.content)?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                // The filler's height tracks the status bar inset, which setStatusBarTransparent
                // depends on.
                statusBarFiller?.layoutParams?.height = insets.top
                homeProfilesRecycler?.updatePadding(top = insets.top, bottom = recyclerPadding + insets.bottom)
                windowInsets
            }
        }
    }

    private fun setNoInternetOverlayVisible(visible: Boolean) {
        // Going offline records the drawer state and locks it. Coming back online restores it only
        // if the overlay is actually visible, so repeated online emissions do nothing.
        if (visible) {
            noInternetOverlay?.visibility = View.VISIBLE
            wasDrawerEnabled = isDrawerEnabled
            setNavigationDrawerEnabled(false)
        } else if (noInternetOverlay != null &&
            noInternetOverlay?.visibility == View.VISIBLE
        ) {
            noInternetOverlay?.visibility = View.GONE
            if (wasDrawerEnabled) {
                setNavigationDrawerEnabled(true)
            }
        }
    }

    fun showLoading() {
        progressBar?.setVisibility(View.VISIBLE)
    }

    fun hideLoading() {
        // Only touches the bar when it is visible.
        if (progressBar != null && progressBar?.visibility == View.VISIBLE) {
            progressBar?.setVisibility(View.GONE)
        }
    }

    @Suppress("kotlin:S1144")
    private fun hideSnackbar() {
        snackBar?.dismiss()
    }

    @Suppress("kotlin:S3776", "kotlin:S1871")
    internal fun showWhatsNew() {
        // Returns early once the activity is no longer active, to avoid showing a dialog on it.
        if (!isContextActive()) return
        val dialog: AlertDialog =
            AlertDialog.Builder(this)
                .setTitle(R.string.whats_new_title)
                .setMessage(R.string.whats_new_message)
                .setNegativeButton(
                    getString(R.string.subscription_cancellation_dialog_telvador_info),
                    telvaDorFaqClickListener,
                )
                .setPositiveButton(
                    HtmlCompat.fromHtml(
                        getString(R.string.subscription_cancellation_dialog_close),
                        HtmlCompat.FROM_HTML_MODE_COMPACT,
                    ),
                    null,
                ).show()
        // The buttons are switched off all caps after show, because getButton returns a button
        // only once the dialog has been shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
    }

    private fun checkAndShowPendingPurchase() {
        // Either path leads to startReviewChecks, after the dialog is dismissed or immediately.
        if (viewModel.shouldShowPendingPurchases()) {
            showPendingPurchases { startReviewChecks() }
        } else {
            startReviewChecks()
        }
    }

    private fun startReviewChecks() {
        @Suppress("MagicNumber")
        lifecycleScope.launch {
            // first suspends until a consent value of null or true arrives; false values are
            // skipped. The review is requested only for true.
            val result = ConsentAndCPHelper.observeConsentGiven().first { it == null || it == true }
            if (result == true) {
                // show the request review dialog on main thread
                runOnUiThread {
                    requestReview {
                    }
                }
            }
        }
    }

    private fun showPendingPurchases(callbackOnDismissed: (() -> Unit)? = null) {
        // When the activity is inactive it returns without calling the callback, so the review
        // checks do not start.
        if (!isContextActive()) return
        @Suppress("CheckResult")
        AlertDialog.Builder(this)
            .setTitle(R.string.premium_purchase_pending_dialog_title)
            .setMessage(R.string.premium_purchase_pending_message)
            .setPositiveButton(R.string.dialog_button_ok, null)
            .show()
            .setOnDismissListener {
                callbackOnDismissed?.invoke()
            }
        // The dialog is marked as shown right after it is displayed, not on dismissal.
        viewModel.setPendingPurchasesShown()
    }

    internal fun openImpressum() {
        viewModel.openImpressum(this)
    }

    @Suppress("kotlin:S3776")
    internal fun displayPrivacy() {
        displaySecondaryFragment(
            PrivacyFragment(),
            "PrivacyFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    fun displayMonthlyLogFragment() {
        // The selected year lives in the activity-scoped MonthlyLogSharedViewModel, which is the
        // instance fragments get when they request it with this activity, and it is reset before
        // each visit.
        ViewModelProvider(this).get(MonthlyLogSharedViewModel::class.java).resetSelectedYear()
        displaySecondaryFragment(
            MonthlyLogFragment(),
            "MonthlyLogFragment",
        )
    }

    fun displayFuelLogFragment(fragment: FuelLogFragment) {
        displaySecondaryFragment(
            fragment,
            "FuelLogFragment",
        )
    }

    @Suppress("kotlin:S3776")
    internal fun displayPremiumFragment(origin: String) {
        displaySecondaryFragment(
            PremiumFragment.fromOrigin(origin),
            "PremiumFragment",
        )
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
    }

    @Suppress("kotlin:S3776")
    internal fun openAlert() {
        viewModel.openAlert(this)
    }

    private fun sendDidClickLocateMe() {
        // Finds the selected profile in the list; without one, nothing is sent.
        viewModel.getProfiles()?.value?.find {
            it.id == viewModel.getSelectedProfile()?.value?.id
        }?.let {
            val type =
                when {
                    // currentLocation is tested first, so a LOCATION profile with that flag
                    // reports "CurrentLocation"; types outside the four cases send nothing.
                    it.currentLocation -> "CurrentLocation"
                    it.type == ProfileType.LOCATION -> "Location"
                    it.type == ProfileType.ROUTE -> "Route"
                    it.type == ProfileType.GAS_STATION -> "GasStation"
                    else -> null
                }
            type?.let {
                AnalyticsHelper.instance.didClickLocateMe(this, it)
            }
        }
    }

    internal fun sendDidOpenMonthlyLog() {
        AnalyticsHelper.instance.didOpenMonthlyLog(this)
    }

    private fun requestReview(callbackOnFinished: () -> Unit) {
        // The callback always runs, either immediately or through ReviewRequestListener once the
        // helper's flow ends.
        if (viewModel.shouldRequestReview()) {
            val userReviewHelper = UserReviewHelper()
            userReviewHelper.setListener(ReviewRequestListener(userReviewHelper, this, callbackOnFinished))
            userReviewHelper.init(this)
        } else {
            callbackOnFinished()
        }
    }

    private fun shouldShowAlertButton(): Boolean = viewModel.isAlertEnabled()

    internal fun requestConsent(
        callbackOnFinished: () -> Unit,
        callbackOnFailure: () -> Unit,
    ) {
        viewModel.requestConsent(this, callbackOnFinished, callbackOnFailure)
    }

    internal fun openPrivacyManager() {
        viewModel.openPrivacyManager(this)
    }

    private fun menuButtonPreDraw() {
        // Coordinates are stored before the tooltip is built, because its placement reads them.
        // The chain is tooltip, then pending-purchase dialog, then review request.
        menuButton?.getLocationOnScreen(menuButtonCoordinates)
        if (viewModel.shouldShowMonthlyLogTooltip()) {
            createAndShowMonthlyLogTooltip {
                checkAndShowPendingPurchase()
            }
        } else {
            checkAndShowPendingPurchase()
        }
    }

    private fun addCurrentLocationOnClick() {
        // With the location setting off, a settings dialog opens with
        // REQUEST_CODE_LOCATION_SETTINGS, and an OK result re-enters this method through
        // onActivityResult.
        if (viewModel.isLocationSettingEnabled(this)) {
            // Denied permissions end the flow silently. After a grant, one location update decides
            // between current-location profile creation and the failure snackbar, whose action
            // retries.
            requestLocationPermissions()?.observeOnce(this) { allPermissionsGranted ->
                if (allPermissionsGranted) {
                    closeNavigationDrawer()
                    showLoading()
                    viewModel.startLocationUpdatesIfNeeded(this)?.observeOnce(this@HomeActivity) { address ->
                        hideLoading()
                        returnToNavDrawer = true
                        if (address != null) {
                            continueCurrentLocationProfileCreation(true)
                        } else {
                            showLocationFailedSnackBar()
                        }
                    }
                }
            }
        } else {
            viewModel.showLocationSettingsDialog(this, REQUEST_CODE_LOCATION_SETTINGS)
        }
    }

    private fun createAndShowMonthlyLogTooltip(callbackOnDismissed: (() -> Unit)? = null) {
        // Positions come from the stored screen y and dimension resources. Example: y 100, height
        // 48 and a tooltip margin of 8 give a top margin of 156 px.
        val menuButtonY: Int = menuButtonCoordinates[1]
        val menuButtonHeight = resources.getDimension(R.dimen.bar_button_height)
        val menuButtonWidth = resources.getDimension(R.dimen.bar_button_width)
        val menuButtonCornerRadius =
            resources.getDimension(
                R.dimen.button_map_corner_radius,
            )
        val menuButtonStartMargin = resources.getDimension(R.dimen.bar_menu_button_margin_start)
        val tooltipHeight = resources.getDimension(R.dimen.tooltip_height)
        val tooltipTopMargin = resources.getDimension(R.dimen.tooltip_margin_top)

        @Suppress("SpellCheckingInspection")
        val monthlyLogTooltipText = resources.getString(R.string.monthly_log_tooltip_text)
        val monthlyLogTooltipTextBold =
            resources.getString(R.string.monthly_log_tooltip_text_bold)

        val layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                tooltipHeight.toInt(),
            )

        layoutParams.topMargin = (menuButtonY + menuButtonHeight + tooltipTopMargin).toInt()
        layoutParams.marginStart = menuButtonStartMargin.toInt()

        val linearLayout = RelativeLayout(this)
        val spotlightLayoutCooMenuButton =
            layoutInflater.inflate(
                R.layout.layout_spotlight_monthly_log,
                linearLayout,
            )
        val spotlightLayout =
            linearLayout.findViewById<RelativeLayout>(
                R.id.spotlight_monthly_log_relative_layout,
            )

        val tooltip =
            linearLayout.findViewById<TextView>(
                R.id.spotlight_monthly_log_tooltip,
            )
        tooltip.layoutParams = layoutParams
        tooltip.append(monthlyLogTooltipText)
        tooltip.append(" ")
        tooltip.append(UiHelper.styleToBold(monthlyLogTooltipTextBold))

        // Tapping the tooltip also clicks the overlay layout, which ends the spotlight and runs
        // the callback, and then opens the drawer.
        tooltip.setOnClickListener {
            spotlightLayout.callOnClick()
            openNavigationDrawer()
        }
        val monthlyLogOverlay: View =
            spotlightLayoutCooMenuButton

        // The spotlight centre is the start margin plus half the button width, and y plus half the
        // height; the shape is a rounded rectangle of the button's size.
        val firstTarget =
            Target.Builder()
                .setAnchor(
                    menuButtonStartMargin + menuButtonWidth / 2,
                    menuButtonY + menuButtonHeight / 2,
                )
                .setShape(RoundedRectangle(menuButtonHeight, menuButtonWidth, menuButtonCornerRadius))
                .setOverlay(monthlyLogOverlay)
                .build()

        val spotlight =
            Spotlight.Builder(this)
                .setTargets(firstTarget)
                .setBackgroundColorRes(R.color.spotlight_background)
                .build()

        spotlight.start()

        // Tapping the overlay ends the spotlight and continues the chain with the dismissal
        // callback.
        spotlightLayout.setOnClickListener {
            spotlightLayout.isClickable = false
            spotlight.finish()
            callbackOnDismissed?.invoke()
        }
    }

    fun showLocationFailedSnackBar() {
        // Shown on the drawer layout, and not at all when it is missing; it is stored in snackBar
        // so hideSnackbar can dismiss it on navigation.
        drawerLayout?.let {
            snackBar = Snackbar.make(it, R.string.location_failed_message, Snackbar.LENGTH_LONG)
            snackBar?.view?.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.fuel_log_snackbar_background,
                ),
            )
            snackBar?.setActionTextColor(ContextCompat.getColor(this, R.color.on_surface_white))
            snackBar?.setGestureInsetBottomIgnored(true)
            @Suppress("CheckResult")
            snackBar?.setAction(R.string.location_failed_action) {
                val homeFragment =
                    supportFragmentManager.findFragmentById(R.id.fragment_container_main)
                // The retry goes to a search fragment on top when there is one, and otherwise to
                // the drawer flow.
                if (homeFragment is BaseSearchFragment) {
                    homeFragment.useCurrentLocationOnClick()
                } else {
                    addCurrentLocationOnClick()
                }
            }
            snackBar?.show()
        }
    }

    fun showNoGasStationsSnackBar() {
        drawerLayout?.let {
            // Stored in snackBar like the location snackbar, so the next navigation dismisses it.
            snackBar =
                Snackbar.make(it, R.string.search_this_area_no_results, Snackbar.LENGTH_SHORT)
            snackBar?.view?.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.fuel_log_snackbar_background,
                ),
            )
            snackBar?.setGestureInsetBottomIgnored(true)
            snackBar?.show()
        }
    }

    private fun onSearchButtonClick() {
        // The profile carries no address; the address search fills one in.
        val profile = getTempProfileOrCurrentProfileAsTemporary(null)
        startNewProfileCreation(ProfileType.LOCATION, true, profile)
    }

    fun showLocation(profile: Profile) {
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
        displayLocation(profile)
    }

    fun showLocation(
        locality: String?,
        address: String?,
        latitude: Double,
        longitude: Double,
        profile: Profile? = null,
    ) {
        // Removes the search screen synchronously before the location screen is pushed.
        supportFragmentManager.popBackStackImmediate()
        setStatusBarColor(ContextCompat.getColor(this, R.color.background))
        displayLocation(locality, address, latitude, longitude, profile)

        if (viewModel.shouldShowMapSearchTooltip()) {
            showSearchMapTooltip()
        }
    }

    private fun showSearchMapTooltip() {
        searchMapTooltip?.visibility = View.VISIBLE
        // The tooltip hides itself after 8 seconds unless a back press hid it sooner; the delayed
        // hide only acts if it is still visible.
        Handler(Looper.getMainLooper()).postDelayed({
            hideSearchMapTooltip()
        }, 8000L)
    }

    private fun hideSearchMapTooltip() {
        if (searchMapTooltip?.visibility == View.VISIBLE) {
            searchMapTooltip?.visibility = View.GONE
        }
    }

    private fun showSearchModeTooltip() {
        searchModeTooltip?.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            hideSearchModeTooltip()
        }, 8000L)
    }

    private fun hideSearchModeTooltip() {
        if (searchModeTooltip?.visibility == View.VISIBLE) {
            searchModeTooltip?.visibility = View.GONE
        }
    }

    private fun onSearchThisAreaButtonClicked() {
        // Does nothing until the map has a current location.
        val location = tankenMapView?.currentMapLocation ?: return
        val address = LocationHelper.getAddressForLocation(location, this)
        // The temporary profile sets the search radius, always 20, and the fuel type; the geocoded
        // address may be null, and then the screen gets null locality and address.
        val profile = getTempProfileOrCurrentProfileAsTemporary(address)
        viewModel.getGasStations(location.latitude, location.longitude, profile.radius, profile.fuel)?.let {
            it.observeOnce(this) { search ->
                if (search?.gasStations?.isNotEmpty() == true) {
                    searchAreaButton?.visibility = View.GONE
                    displayLocation(
                        address?.locality,
                        address?.getAddressLine(0),
                        location.latitude,
                        location.longitude,
                        profile,
                    )
                    if (viewModel.shouldShowSearchModeTooltip()) {
                        showSearchModeTooltip()
                    }
                } else {
                    showNoGasStationsSnackBar()
                }
            }
        }
    }

    /**
     * The last BaseHomeFragment in the FragmentManager's list, whether visible or hidden.
     */
    private fun getActiveHomeFragment(): Fragment? = supportFragmentManager.fragments.lastOrNull { it is BaseHomeFragment }

    private fun getActiveProfileFragment(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.fragment_container_main) as? BaseHomeFragment)?.getActiveChildFragment()

    internal fun sendDidToggleDarkMode() {
        AnalyticsHelper.instance.didToggleDarkMode(this)
    }

    private fun sendDidSearchThisArea() {
        AnalyticsHelper.instance.didSearchThisArea(this)
    }

    private fun sendDidSearchFromMap() {
        AnalyticsHelper.instance.didSearchOnMap(this)
    }

    fun hideSearchThisAreaButton() {
        searchAreaButton?.visibility = View.GONE
    }

    private fun displayPriceFilter() {
        val profileFragment = getActiveProfileFragment() as? BaseProfileFragment
        val tempProfile = getActiveProfileFragment() as? BaseProfileFragment
        // A temporary profile takes precedence over the saved profile id; with neither, no dialog
        // opens.
        tempProfile?.temporaryProfile?.let {
            displayProfilePriceFilterForTempProfile(it)
        } ?: profileFragment?.profileId?.let {
            displayProfilePriceFilter(it)
        }
    }

    private fun displayCancellationSuccessDialog(expiryTime: String) {
        // expiryTime must be an ISO zoned date-time string, which ZonedDateTime.parse throws on
        // otherwise; it is shown in the Europe/Berlin zone.
        val date =
            TimeHelper.formatDateWithTimeForRenewal(
                ZonedDateTime
                    .parse(expiryTime)
                    .withZoneSameInstant(ZoneId.of("Europe/Berlin")),
            )
        val message =
            getString(R.string.subscription_cancellation_dialog_message, date)
        @Suppress("CheckResult")
        val dialog: AlertDialog =
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.subscription_cancellation_dialog_title))
                .setMessage(message)
                .setNegativeButton(
                    getString(
                        R.string.subscription_cancellation_dialog_telvador_info,
                    ),
                    telvaDorFaqClickListener,
                )
                .setPositiveButton(
                    HtmlCompat.fromHtml(
                        getString(R.string.subscription_cancellation_dialog_close),
                        HtmlCompat.FROM_HTML_MODE_COMPACT,
                    ),
                    null,
                )
                .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false)
    }

    /**
     * Shared by both dialogs: it opens the FAQ and then dismisses the dialog that was tapped.
     */
    val telvaDorFaqClickListener =
        DialogInterface.OnClickListener { di, _ ->
            viewModel.openTelvaDorFAQInBrowser(this)
            di.dismiss()
        }

    companion object {
        private const val TAG = "HomeActivity"

        private const val DIALOG_DELAY_IN_MILLIS = 500L
    }
}
