/*
 * Runs a settings screen where the user picks a saved location profile, a fuel type and a brand,
 * then stars gas stations near that location as favorites. Views and three Epoxy controllers are
 * set up in onViewCreated, after which the view model feeds profiles, fuels and station searches
 * through LiveData tied to the view lifecycle. Choosing a location sets the inherited profile,
 * resets the brand to all brands and starts a search, and each search result refreshes both the
 * brand list and the station list. Both dropdowns change the visibility of the fuel row and the
 * station list, so they are opened and closed only through the two toggle methods. A running count
 * of stars added and removed here decides, on back press, whether HomeActivity is told a new
 * profile exists.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.EpoxyRecyclerView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding
import de.meldalio.tanken.service.model.BrandFilter
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.AddGasStationBrandController
import de.meldalio.tanken.view.epoxy.controller.AddGasStationItemController
import de.meldalio.tanken.view.epoxy.controller.AddGasStationLocationController
import de.meldalio.tanken.viewmodel.SettingsGasStationViewModel

class SettingsGasStationFragment : BaseSettingsFragment() {

    private var locationsListWrapper: CardView? = null
    private var locationsListRecycler: EpoxyRecyclerView? = null
    private var brandsListWrapper: CardView? = null
    private var brandsListRecycler: EpoxyRecyclerView? = null
    private var fuelTypeRecycler: EpoxyRecyclerView? = null
    private var gasStationsRecycler: EpoxyRecyclerView? = null
    private var locationDropdownArrow: ImageView? = null
    private var brandDropdownArrow: ImageView? = null
    private var locationChooserWrapper: LinearLayout? = null
    private var brandChooserWrapper: LinearLayout? = null
    private var selectedLocation: TextView? = null
    private var selectedBrand: TextView? = null

    /**
     * These flags mirror whether each dropdown is open and are flipped only by the toggle methods,
     * so changing the wrapper visibility anywhere else would leave them out of step.
     */
    private var locationListVisible: Boolean = false
    private var brandsListVisible: Boolean = false

    var locationsController: AddGasStationLocationController? = null
    private var brandsController: AddGasStationBrandController? = null
    var gasStationsController: AddGasStationItemController? = null

    /**
     * Keeps one BrandFilter per brand name across searches, so each new list holds the same
     * instances as before, including the one still held in brand.
     */
    private var brandCache: MutableMap<String, BrandFilter> = mutableMapOf()

    internal var profiles: List<Profile>? = null
    internal var gasStations: List<GasStation>? = null
    internal var brand: BrandFilter = BrandFilter.ALL_BRANDS

    /**
     * Net count of this visit: plus one per star added and minus one per star removed, so adding
     * and then removing the same station leaves 0.
     */
    private var numberOfSavedGasStations = 0

    /**
     * Lazy because requireActivity only works once the fragment is attached; the first use is in
     * subscribeToViewModel.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this, SettingsGasStationViewModel.Factory(requireActivity().application)
        ).get(SettingsGasStationViewModel::class.java)
    }

    /**
     * A location tap applies the profile and then closes the dropdown it came from.
     */
    private val selectLocationItemCallback by lazy {
        object : ListItemClickCallback<Profile> {
            override fun onClick(data: Profile?) {
                selectProfile(data)
                toggleLocationList()
            }
        }
    }

    private val selectBrandItemCallback by lazy {
        object : ListItemClickCallback<BrandFilter> {
            override fun onClick(data: BrandFilter?) {
                selectBrand(data)
                toggleBrandsList()
            }
        }
    }

    /**
     * Flips the tapped station's star, treating a null isFavorite as not yet a favorite.
     */
    private val gasStationFavoriteCallback by lazy {
        object : ListItemClickCallback<GasStation> {
            override fun onClick(data: GasStation?) {
                data?.let {
                    when (data.isFavorite == true) {
                        true -> {
                            deleteProfile(data)
                            numberOfSavedGasStations -= 1
                        }
                        false -> {
                            // Home turns to the new page when the list grows, while this screen is open.
                            (activity as? HomeActivity)?.addedNewProfile = true
                            saveProfile(data)
                            sendDidAddGasStationToFavorites()
                            numberOfSavedGasStations += 1
                        }
                    }
                }
                // Re-feeds the same list so the changed isFavorite flag is redrawn; this also runs
                // when data is null.
                gasStationsController?.setData(gasStations, brand)
            }
        }
    }

    /**
     * After a fuel tap, the location list is redrawn with the current profile marked and the
     * station search is started again for that profile.
     */
    private val fuelTypeCallback by lazy {
        object : ListItemClickCallback<String> {
            override fun onClick(data: String?) {
                locationsController?.setData(profiles?.filter { it.type == ProfileType.LOCATION },
                    profile?.id)
                subscribeForGasStations()
            }
        }
    }

    /**
     * Subscribing here runs after onViewCreated, so viewLifecycleOwner exists and the controllers
     * that receive the data are already built.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        subscribeToViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_add_gas_station, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initStatusBar()

        locationChooserWrapper = view.findViewById(R.id.location_chooser_wrapper)
        locationChooserWrapper?.setOnClickListener { toggleLocationList() }
        selectedLocation = view.findViewById(R.id.selected_location)
        locationDropdownArrow = view.findViewById(R.id.location_dropdown_arrow)
        locationsListWrapper = view.findViewById(R.id.locations_list_wrapper)
        locationsListRecycler = view.findViewById(R.id.locations_list_recycler)

        brandChooserWrapper = view.findViewById(R.id.brand_chooser_wrapper)
        brandChooserWrapper?.setOnClickListener { toggleBrandsList() }
        selectedBrand = view.findViewById(R.id.selected_brand)
        brandDropdownArrow = view.findViewById(R.id.brand_dropdown_arrow)
        brandsListWrapper = view.findViewById(R.id.brands_list_wrapper)
        brandsListRecycler = view.findViewById(R.id.brands_list_recycler)
        fuelTypeRecycler = view.findViewById(R.id.settings_gas_station_fuel_type_recycler)
        gasStationsRecycler = view.findViewById(R.id.gas_stations_recycler)

        initBackButton(view, R.id.settings_add_gas_station_close_button)
        initLocationsRecycler()
        initBrandsRecycler()
        initGasStationsRecycler()
        initFuelRecycler(
            view,
            R.id.settings_gas_station_fuel_type_recycler,
            R.drawable.selector_add_gas_station_background_fuel_type
        )
        // Set after initFuelRecycler so that fuel taps reach fuelTypeCallback.
        extendedFuelItemClickCallback = fuelTypeCallback
    }

    /**
     * Overrides the flag set when a star is added: add one station and remove it again, the count
     * is 0 and addedNewProfile ends false.
     */
    override fun onBackPressed() {
        if (activity is HomeActivity) {
            (activity as HomeActivity).addedNewProfile = numberOfSavedGasStations > 0
        }
    }

    private fun subscribeToViewModel() {
        // profiles is set only by this observer, so a non-null value means an earlier observer has
        // already delivered them and they are not fetched again.
        if (profiles == null) {
            viewModel.getProfiles()?.observe(viewLifecycleOwner, Observer { profiles ->
                this@SettingsGasStationFragment.profiles = profiles
                setLocationChooser(profiles!!.filter { it.type == ProfileType.LOCATION })
            })
        }
        // Fuels are loaded on every call, even when the profiles are already held.
        setFuelRecyclerData(viewModel.getFuels())
    }

    private fun setLocationChooser(data: List<Profile>?) {
        locationsController?.setData(data, profile?.id)
    }

    private fun initLocationsRecycler() {
        locationsListRecycler?.layoutManager = LinearLayoutManager(activity)
        val controller = AddGasStationLocationController(selectLocationItemCallback)
        locationsListRecycler?.setController(controller)
        locationsController = controller
    }

    private fun initBrandsRecycler() {
        brandsListRecycler?.layoutManager = LinearLayoutManager(activity)
        val controller = AddGasStationBrandController(selectBrandItemCallback)
        brandsListRecycler?.setController(controller)
        brandsController = controller
    }

    private fun initGasStationsRecycler() {
        gasStationsRecycler.setWindowInsetBottomPadding()
        gasStationsRecycler?.layoutManager = LinearLayoutManager(activity)
        val controller = AddGasStationItemController(gasStationFavoriteCallback)
        gasStationsRecycler?.setController(controller)
        gasStationsController = controller
    }

    /**
     * Shows the profile name, or the address locality when the name is empty, and switches the
     * label to the dark text color. The brand is reset because brands come from the new search. A
     * null profile is stored but leaves the screen unchanged.
     */
    internal fun selectProfile(data: Profile?) {
        profile = data
        profile?.let {
            selectedLocation?.text =
                if (it.name.isNotEmpty()) it.name else it.address?.locality?.toString().orEmpty()
            context?.let { context ->
                selectedLocation?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.on_surface_black
                    )
                )
            }
            selectFuel(it.fuel)
            selectBrand(BrandFilter.ALL_BRANDS)
            subscribeForGasStations()
        }
    }

    /**
     * A null choice filters by all brands but leaves the label untouched; the string resource is
     * preferred over the plain name.
     */
    internal fun selectBrand(data: BrandFilter?) {
        brand = data ?: BrandFilter.ALL_BRANDS
        when {
            data?.nameRes != null -> data.nameRes?.let { selectedBrand?.setText(it) }
            data?.name != null -> selectedBrand?.text = data.name
        }

        gasStationsController?.setBrandFilter(brand)
        // The filter change alters the list content, so the list jumps back to its first item.
        gasStationsRecycler?.scrollToTop()
    }

    /**
     * Does nothing until a profile is chosen. A null search becomes an empty list, and isFavorite
     * is looked up only where it is still null, so stars set locally on the same objects are kept.
     */
    internal fun subscribeForGasStations() {
        profile?.let {
            viewModel.getGasStations(it)?.observe(viewLifecycleOwner, Observer { search ->
                gasStations = search?.gasStations ?: emptyList()
                gasStations?.forEach { gasStation ->
                    if (gasStation.isFavorite == null) {
                        gasStation.isFavorite = viewModel.isGasStationFavorite(gasStation.id)
                    }
                }
                // The current brand is passed along so it stays marked in the rebuilt brand list.
                brandsController?.setData(generateBrandFilters(gasStations), brand)
                gasStationsController?.setData(gasStations, brand)
            })
        }
    }

    /**
     * Stores the station together with the current profile's fuel, price age, radius and tank
     * volume, which are all null when no profile is set. The local flag is set at once so the star
     * shows without waiting for a new search.
     */
    internal fun saveProfile(data: GasStation?) {
        val fuel = profile?.fuel
        val priceAge = profile?.priceAge
        val radius = profile?.radius
        val tankVolume = profile?.tankVolume
        viewModel.addToFavorites(data, fuel, priceAge, radius, tankVolume)
        data?.isFavorite = true
    }

    internal fun deleteProfile(data: GasStation?) {
        viewModel.removeFromFavorites(data)
        data?.isFavorite = false
    }

    /**
     * The "List" argument tags where the favorite was added.
     */
    internal fun sendDidAddGasStationToFavorites() {
        context?.let {
            AnalyticsHelper.instance.didAddGasStationToFavorites(
                it,
                "List"
            )
        }
    }

    /**
     * Opening the location dropdown first closes the brand list, so only one is open at a time.
     * The fuel row and brand chooser are hidden or restored only when a profile is chosen, and the
     * station list is hidden while the dropdown is open.
     */
    internal fun toggleLocationList() {
        when (locationListVisible) {
            false -> {
                locationsListWrapper?.visibility = View.VISIBLE
                if (brandsListVisible) {
                    toggleBrandsList()
                }
                profile?.let {
                    fuelTypeRecycler?.visibility = View.GONE
                    brandChooserWrapper?.visibility = View.GONE
                }
                locationDropdownArrow?.animate()?.rotation(180f)
                gasStationsRecycler?.visibility = View.GONE
            }
            true -> {
                locationsListWrapper?.visibility = View.GONE
                profile?.let {
                    fuelTypeRecycler?.visibility = View.VISIBLE
                    brandChooserWrapper?.visibility = View.VISIBLE
                }
                locationDropdownArrow?.animate()?.rotation(0f)
                gasStationsRecycler?.visibility = View.VISIBLE
            }
        }
        locationListVisible = !locationListVisible
    }

    /**
     * Unlike the location toggle, this one never hides the brand chooser, so its header stays
     * visible and can be tapped to close the list again.
     */
    internal fun toggleBrandsList() {
        when (brandsListVisible) {
            false -> {
                brandsListWrapper?.visibility = View.VISIBLE
                profile?.let {
                    fuelTypeRecycler?.visibility = View.GONE
                }
                brandDropdownArrow?.animate()?.rotation(180f)
                gasStationsRecycler?.visibility = View.GONE
            }
            true -> {
                brandsListWrapper?.visibility = View.GONE
                profile?.let {
                    fuelTypeRecycler?.visibility = View.VISIBLE
                }
                brandDropdownArrow?.animate()?.rotation(0f)
                gasStationsRecycler?.visibility = View.VISIBLE
            }
        }
        brandsListVisible = !brandsListVisible
    }

    /**
     * Builds a sorted list of distinct brand names, for example ["B", null, "A", "B"] becomes
     * ["A", "B"]. Stations without a brand are dropped, and the string sort is case sensitive.
     */
    private fun generateBrandFilters(gasStations: List<GasStation>?): List<BrandFilter>? {
        return gasStations?.mapNotNull { it.brand }?.distinct()?.sorted()?.map {
            brandCache[it] ?: BrandFilter(name = it).also { f -> brandCache[it] = f }
        }
    }

    // Scrolls back to the first item once the pending layout pass has run
    private fun EpoxyRecyclerView.scrollToTop() {
        post {
            val layoutManager = layoutManager
            // With a LinearLayoutManager, offset 0 places item 0 flush at the top; the fallback
            // only asks for position 0.
            if (layoutManager is LinearLayoutManager) {
                layoutManager.scrollToPositionWithOffset(0, 0)
            } else {
                layoutManager?.scrollToPosition(0)
            }
        }
    }

    companion object {
        @JvmStatic
        fun forNewProfile(): SettingsGasStationFragment {
            return SettingsGasStationFragment()
        }

        const val TAG: String = "SettingsGasStationFragment"
    }
}
