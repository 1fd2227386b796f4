/*
 * Shows the bottom-sheet page that turns the device's current location into a profile's address,
 * with a sort selector, a page indicator and an affiliate ad. onViewCreated binds the views, ties
 * spacer visibility to the shared bottom-sheet state, wires the button, and then subscribes to the
 * view model. A button tap asks for location permission, makes sure location is switched on,
 * starts location updates and hands the first result to the view model. Ad visibility follows the
 * showAffiliateAd flow. The map hooks from the base class only zoom out and clear markers.
 */
package de.meldalio.tanken.view.ui

import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.observeOnce
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.view.callback.SortChangedCallback
import de.meldalio.tanken.view.ui.view.AffiliateAdView
import de.meldalio.tanken.view.ui.view.SortSelectionView
import de.meldalio.tanken.viewmodel.AddCurrentLocationViewModel
import de.meldalio.tanken.viewmodel.BottomSheetViewPagerViewModel

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class AddCurrentLocationFragment : BaseProfileFragment() {

    /**
     * Lazy so that requireActivity and requireArguments run only once the fragment is attached.
     * The profile id comes from the arguments that forProfile sets, and a missing key yields 0L.
     */
    private val viewModel: AddCurrentLocationViewModel by lazy {
        val factory = AddCurrentLocationViewModel.Factory(requireActivity().application, requireArguments().getLong(KEY_PROFILE_ID))
        ViewModelProvider(this, factory)[AddCurrentLocationViewModel::class.java]
    }

    /**
     * Flags HomeActivity's isSortChanged, stores the new sort in the view model, and echoes it
     * back to sortView so the selector and the stored value agree.
     */
    private val sortChangedCallback by lazy {
        object : SortChangedCallback {
            override fun sortChanged(newSortBy: ProfileSort) {
                (activity as? HomeActivity)?.run {
                    isSortChanged = true
                }
                viewModel.setSortBy(newSortBy)
                sortView?.setInitialSort(newSortBy)
            }
        }
    }

    /**
     * Assigned in onViewCreated from the activity's ViewModelProvider, so all pages under the same
     * activity share it.
     */
    private lateinit var sharedViewModel: BottomSheetViewPagerViewModel
    private var sortView: SortSelectionView? = null
    private var affiliateAdView: AffiliateAdView? = null
    private var addCurrentLocationButton: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_current_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity rather than this fragment, so bottom-sheet state set elsewhere
        // reaches this page.
        sharedViewModel = ViewModelProvider(requireActivity())[BottomSheetViewPagerViewModel::class.java]

        pageIndicatorView = view.findViewById(R.id.add_current_location_page_indicator)
        addCurrentLocationButton = view.findViewById(R.id.add_current_location_button)
        sortView = view.findViewById(R.id.add_current_location_sort)
        affiliateAdView = view.findViewById(R.id.add_current_location_affiliate_ad)

        initSpacerViewAndTopBar(view, R.id.add_current_location_spacer, R.id.add_current_location_layout)

        // Null states are skipped, so the spacer keeps its last visibility.
        sharedViewModel.bottomSheetState.observe(viewLifecycleOwner) { state ->
            state?.let { adjustSpacerVisibility(it) }
        }

        addCurrentLocationButton?.setOnClickListener {
            addCurrentLocation()
        }

        viewModel.getNumberOfProfiles()?.observe(viewLifecycleOwner) {
            // The position falls back to -1 when the argument is absent, and to null when there
            // are no arguments.
            setupPageIndicator(it, arguments?.getInt(PROFILE_POSITION, -1))
        }

        showMenuButton()
        subscribeToViewModel()
    }

    /**
     * This page belongs to no gas station, so it offers no station id for ads.
     */
    override fun getAdGasStationId(): String? {
        return null
    }

    override fun updateMap(shouldZoomMap: Boolean) {
        // shouldZoomMap is ignored: the page has no stations, so the block always zooms to world
        // view and removes markers.
        viewModel.observeConsentFinishedOrCpActive {
            zoomToWorld()
            clearMapMarkers()
        }
    }

    /**
     * Empty because there is no location on the map to recenter to.
     */
    override fun recenterMap() { }

    /**
     * Hides the price button, and updatePrices correspondingly does nothing.
     */
    override fun shouldShowPriceButton(): Boolean = false
    override fun updatePrices() {
    }

    private fun subscribeToViewModel() {
        // Uses only the first profile value, so later profile updates don't reset the selector.
        // The callback is attached only after the initial sort is applied.
        viewModel.profile?.observeOnce(viewLifecycleOwner) { profile ->
            profile?.let {
                sortView?.setInitialSort(it.sortBy)
                sortView?.setSortChangedCallback(sortChangedCallback)
            }
        }

        // Runs in the view's lifecycle scope, so collection stops when the view is destroyed.
        // collectLatest cancels an unfinished block when a newer value arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.showAffiliateAd.collectLatest { show ->
                if (show) {
                    when {
                        viewModel.shouldShowAtuAffiliateAd() -> {
                            // The observer added on an earlier true is removed first. Only a
                            // non-null address updates the ad.
                            viewModel.getCurrentLocation()?.removeObservers(viewLifecycleOwner)
                            viewModel.getCurrentLocation()?.observe(viewLifecycleOwner) { address: Address? ->
                                address?.let {
                                    // Converts the address coordinates into a Location because
                                    // getAtuText takes a Location.
                                    val location = Location("")
                                    location.longitude = it.longitude
                                    location.latitude = it.latitude
                                    val atu = viewModel.getAtuText(location)

                                    // The ad appears only when text is returned, and a null link
                                    // falls back to the fixed default URL.
                                    atu?.first?.let { atuText ->
                                        affiliateAdView?.run {
                                            init(viewModel.getAtuViewType())
                                            setAtuContent(atuText)
                                            setLink(atu.second
                                                ?: "https://www.atu.de/terminvereinbarung?cod=DISSTR01034DE")
                                            visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // When getAffiliateLink returns null, nothing changes and the ad keeps
                            // its earlier visibility.
                            viewModel.getAffiliateLink()?.let {
                                affiliateAdView?.run {
                                    init(AffiliateAdView.ViewType.DEFAULT)
                                    visibility = View.VISIBLE
                                    setContent(it.text)
                                    setLink(it.url)
                                    setBackground(it.background)
                                }
                            }
                        }
                    }
                } else {
                    // A false value hides the ad without freeing any space it used.
                    affiliateAdView?.visibility = View.GONE
                }
            }
        }
    }

    private fun addCurrentLocation() {
        // A null permission result does nothing. The observer is tied to the fragment itself, not
        // to its view lifecycle.
        requestLocationPermissions()?.observeOnce(this) { hasPermission ->
            if (hasPermission) {
                // With location switched off, only the settings dialog is shown and no updates
                // start on this tap.
                if (!viewModel.isLocationSettingEnabled(requireContext())) {
                    viewModel.showLocationSettingsDialog(requireActivity(), BaseActivity.REQUEST_CODE_LOCATION_SETTINGS_FROM_ADD_CURRENT_LOCATION)
                    return@observeOnce
                }
                // Only the first location emitted is applied to the profile address.
                viewModel.startLocationUpdatesIfNeeded(requireContext())?.observeOnce(viewLifecycleOwner) {
                    viewModel.setCurrentLocationProfileAddress(it)
                }
            }
        }
    }

    companion object {

        private const val KEY_PROFILE_ID = "profile_id"
        private const val NUMBER_OF_PROFILES = "number_of_profiles"
        private const val PROFILE_POSITION = "profile_position"

        /**
         * The values go into the fragment's arguments, which the profile id lookup and the page
         * indicator read back later.
         */
        fun forProfile(profileId: Long, totalProfiles: Int, position: Int): AddCurrentLocationFragment {
            val fragment = AddCurrentLocationFragment()
            val args = Bundle().also {
                it.putLong(KEY_PROFILE_ID, profileId)
                it.putInt(NUMBER_OF_PROFILES, totalProfiles)
                it.putInt(PROFILE_POSITION, position)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
