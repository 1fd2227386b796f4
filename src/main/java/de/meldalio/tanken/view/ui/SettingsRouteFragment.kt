/*
 * Runs the screen that creates or edits a route profile: its start and end addresses, the route,
 * its name, fuel, price age, open-only filter, price category and tank volume. The factory methods
 * put a profile id into the arguments, and for new profiles the chosen addresses and route as
 * well. The view model is built from that id. When its profile LiveData delivers, a copy goes into
 * the inherited profile property, new profiles get their addresses from the arguments, and
 * bindProfileData pushes the values into the widgets. Widget listeners write edits back into that
 * copy, and the save listener validates it and creates or saves it through the view model. Address
 * picking goes through HomeActivity's search fragment and comes back through onActivityResult.
 */
package de.meldalio.tanken.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.LocationHelper
import de.meldalio.tanken.helpers.UiHelper
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding
import de.meldalio.tanken.service.db.converter.ProfileConverters
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.ui.view.PriceAgeSelectionView
import de.meldalio.tanken.view.ui.view.PriceCategorySelectionView
import de.meldalio.tanken.viewmodel.SettingsRouteViewModel

class SettingsRouteFragment : BaseSettingsFragment() {

    companion object {

        const val TAG = "SettingsRouteFragment"

        /**
         * Set only by forProfile and only for a non-zero id, so only that case sends the
         * did-open-settings analytics event from onViewCreated.
         */
        private const val KEY_ANALYTICS_ORIGIN = "analytics_origin"

        /**
         * Argument keys. The id selects the profile in the view model. The from/to/route keys
         * carry addresses for a new profile, so subscribeToViewModel can apply them over the
         * freshly loaded profile.
         */
        private const val KEY_PROFILE_ID = "profile_id"
        private const val KEY_PROFILE_FROM_LOCALITY = "profile_from_locality"
        private const val KEY_PROFILE_FROM_ADDRESS = "profile_from_address"
        private const val KEY_PROFILE_FROM_LATITUDE = "profile_from_latitude"
        private const val KEY_PROFILE_FROM_LONGITUDE = "profile_from_longitude"
        private const val KEY_PROFILE_TO_LOCALITY = "profile_to_locality"
        private const val KEY_PROFILE_TO_ADDRESS = "profile_to_address"
        private const val KEY_PROFILE_TO_LATITUDE = "profile_to_latitude"
        private const val KEY_PROFILE_TO_LONGITUDE = "profile_to_longitude"
        private const val KEY_PROFILE_ROUTE = "profile_route"

        /**
         * Opens an existing profile by id. An id of 0 gets no analytics origin, so no open event
         * is sent for it.
         */
        fun forProfile(id: Long): SettingsRouteFragment {
            return SettingsRouteFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_PROFILE_ID, id)
                    if (id != 0L) {
                        putString(KEY_ANALYTICS_ORIGIN, "Route")
                    }
                }
            }
        }

        /**
         * Builds a create screen with id 0. The addresses and the route string go through
         * updateArguments on the new fragment, with the bundle being built as target, so the same
         * keys are written as after an address search. The route string is later turned into a
         * route by ProfileConverters.toRoute.
         */
        fun forNewProfile(
            fromLocality: String,
            fromAddress: String,
            fromLatitude: Double,
            fromLongitude: Double,
            toLocality: String,
            toAddress: String,
            toLatitude: Double,
            toLongitude: Double,
            route: String
        ): SettingsRouteFragment {
            return SettingsRouteFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_PROFILE_ID, 0L) // create
                    updateArguments(
                        this,
                        fromLocality, fromAddress, fromLatitude, fromLongitude,
                        toLocality, toAddress, toLatitude, toLongitude, route
                    )
                }
            }
        }
    }

    /**
     * Created lazily on first use, which needs the fragment attached to an activity. The id is
     * null only when there are no arguments at all, and the factory receives it as is.
     */
    private val viewModel: SettingsRouteViewModel by lazy {
        val application = requireActivity().application
        val id = arguments?.getLong(KEY_PROFILE_ID)
        val factory = SettingsRouteViewModel.Factory(application, id)
        ViewModelProvider(this, factory).get(SettingsRouteViewModel::class.java)
    }

    private var title: TextView? = null
    private var routeWrapper: LinearLayout? = null
    private var routeName: EditText? = null
    private var nameLimitText: TextView? = null
    private var addressWrapper: LinearLayout? = null
    private var fromAddressWrapper: FrameLayout? = null
    private var fromAddress: TextView? = null
    private var toAddressWrapper: FrameLayout? = null
    private var toAddress: TextView? = null
    private var buttonReverse: ImageView? = null
    private var priceCategorySelectionView: PriceCategorySelectionView? = null
    private var showOnlyOpen: Switch? = null
    internal var priceAge: TextView? = null
    internal var priceAgeSelectionView: PriceAgeSelectionView? = null
    private var tankVolume: EditText? = null

    /**
     * Ignores the progress value and asks the selection view for its current price age. With that
     * value it updates both the label and the profile, so the two stay in step on every change.
     */
    private val priceAgeOnSeekBarChangeListener: SeekBar.OnSeekBarChangeListener by lazy {
        object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                priceAgeSelectionView?.getPriceAge()?.let { priceAge ->
                    this@SettingsRouteFragment.priceAge?.apply {
                        text = UiHelper.formatPriceAge(this@SettingsRouteFragment.context, priceAge)
                    }
                    profile?.apply { this.priceAge = priceAge }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // noop
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // noop
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_route, container, false)
    }

    /**
     * The subscription starts here, after onViewCreated has looked up all widgets, so
     * bindProfileData finds its views set. It also relies on viewLifecycleOwner already existing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        subscribeToViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBackButton(
            view,
            R.id.settings_route_button_back,
            R.id.settings_route_name
        )
        initStatusBar()

        title = view.findViewById(R.id.settings_route_title)

        // Shared by both address rows. Tapping either one opens the same search with both current
        // addresses in the bundle. It hides the keyboard first, and it does nothing if the host is
        // not a HomeActivity.
        val selectAddressWrapperOnClickListener = View.OnClickListener {
            UiHelper.hideKeyboard(context, routeName)

            val bundle = Bundle().apply {
                putParcelable(
                    "route_start_address",
                    profile?.fromAddress
                )
                putParcelable(
                    "route_end_address",
                    profile?.toAddress
                )
            }
            val activity = activity
            if (activity is HomeActivity) {
                activity.displayAddressSearchFragment(
                    this,
                    BaseSearchFragment.REQUEST_CODE_ROUTE_SEARCH,
                    ProfileType.ROUTE,
                    bundle
                )
            }
        }

        routeWrapper = view.findViewById(R.id.settings_route_wrapper)

        routeName = view.findViewById(R.id.settings_route_name)
        routeName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each keystroke goes straight into profile.name. The 23-character limit only
            // recolours the hint label and never truncates: 24 characters turn it to the error
            // colour, 23 keep it grey. Null text counts as length 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                profile?.apply { name = s.toString() }
                if(s?.length ?: 0 > 23)
                    nameLimitText?.apply {
                        setTextColor(ContextCompat.getColor(activity as Context, R.color.on_surface_error))
                    }
                else
                    nameLimitText?.apply {
                        setTextColor(ContextCompat.getColor(activity as Context, R.color.on_surface_grey))
                    }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        nameLimitText = view.findViewById(R.id.settings_location_name_limit_text)
        // Uses the same limit of 23 as the colour check in onTextChanged, so the label text and
        // the colouring agree.
        nameLimitText?.text = getString(R.string.profile_name_limit_text, 23)
        addressWrapper = view.findViewById(R.id.settings_address_wrapper)

        fromAddressWrapper = view.findViewById(R.id.settings_route_from_address_wrapper)
        fromAddressWrapper?.setOnClickListener(selectAddressWrapperOnClickListener)
        fromAddress = view.findViewById(R.id.settings_route_from_address)
        toAddressWrapper = view.findViewById(R.id.settings_route_to_address_wrapper)
        toAddressWrapper?.setOnClickListener(selectAddressWrapperOnClickListener)

        toAddress = view.findViewById(R.id.settings_route_to_address)
        buttonReverse = view.findViewById(R.id.settings_route_button_reverse)
        // Swaps the two addresses in the profile, reverses the order of the route, and rebinds so
        // both address rows and the name hint show the new direction.
        buttonReverse?.setOnClickListener {
            profile?.apply {
                val fromAddr = fromAddress
                fromAddress = toAddress
                toAddress = fromAddr

                route = route?.asReversed()
                bindProfileData()
            }
        }

        priceAge = view.findViewById(R.id.settings_route_price_age)
        priceAgeSelectionView = view.findViewById(R.id.settings_route_price_age_selection_view)
        priceAgeSelectionView?.setOnSeekBarChangeListener(priceAgeOnSeekBarChangeListener)

        showOnlyOpen = view.findViewById(R.id.settings_route_show_only_open)
        // The switch writes straight into the profile. Nothing is persisted until save.
        showOnlyOpen?.setOnCheckedChangeListener { _, isChecked ->
            profile?.showOnlyOpen = isChecked
        }

        priceCategorySelectionView = view.findViewById(R.id.settings_route_price_category_selection_view)
        priceCategorySelectionView?.setOnPriceCategoryCheckedListener(priceCategoryOnCheckedListener)
        tankVolume = view.findViewById(R.id.settings_route_tank_volume)

        // Pads the scrolling content by the bottom window inset so the last fields are not hidden
        // behind the navigation bar.
        view.findViewById<View>(R.id.settings_route_holder_layout).setWindowInsetBottomPadding()

        initFuelRecycler(view, R.id.settings_route_fuel_type_recycler)
        initSaveButton(
            view,
            R.id.settings_route_save_button,
            buttonSaveOnClickListener
        )

        // The origin exists only for forProfile with a non-zero id, so the create flow and id 0
        // send no open event here.
        arguments?.getString(KEY_ANALYTICS_ORIGIN)?.let {
            sendDidOpenSettings(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_ROUTE_SEARCH is the request code passed to displayAddressSearchFragment in
        // the address click listener.
        if (requestCode == BaseSearchFragment.REQUEST_CODE_ROUTE_SEARCH && resultCode == Activity.RESULT_OK) {
            // Each side is handled on its own. It becomes a new address only when both the
            // locality and the address line came back, and it is otherwise cleared to null.
            // Missing coordinates read as 0.0 from getDouble. The route is replaced only when a
            // route string is present.
            data?.extras?.apply {
                val fromLatitude =
                    getDouble("route_search_intent_extra_from_latitude")
                val fromLongitude =
                    getDouble("route_search_intent_extra_from_longitude")
                val fromLocality =
                    getString("route_search_intent_extra_from_locality")
                val fromAddress =
                    getString("route_search_intent_extra_from_address_line")
                if (fromLocality != null && fromAddress != null) {
                    profile?.fromAddress = LocationHelper.createAddress(
                        fromLocality,
                        fromAddress,
                        fromLatitude,
                        fromLongitude
                    )
                } else {
                    profile?.fromAddress = null
                }

                val toLatitude =
                    getDouble("route_search_intent_extra_to_latitude")
                val toLongitude =
                    getDouble("route_search_intent_extra_to_longitude")
                val toLocality = getString("route_search_intent_extra_to_locality")
                val toAddress =
                    getString("route_search_intent_extra_to_address_line")
                if (toLocality != null && toAddress != null) {
                    profile?.toAddress = LocationHelper.createAddress(
                        toLocality,
                        toAddress,
                        toLatitude,
                        toLongitude
                    )
                } else {
                    profile?.toAddress = null
                }

                val route = getString("route_search_intent_extra_route")
                if (route != null) {
                    profile?.route = ProfileConverters.toRoute(route)
                }

                // Mirrors the result into the arguments so a new profile can get the same
                // addresses back when subscribeToViewModel runs again. Because updateArguments
                // only writes and never removes keys, a side cleared to null above keeps its
                // previous argument values.
                updateArguments(
                    arguments,
                    fromLocality, fromAddress, fromLatitude, fromLongitude,
                    toLocality, toAddress, toLatitude, toLongitude, route
                )
                bindProfileData()
            }
        }
    }

    /**
     * Writes the from block only when both the from locality and the from address are non-null,
     * and the to block the same way. The coordinates travel with their strings. A null route
     * leaves any stored route untouched. A null bundle makes this a no-op.
     */
    private fun updateArguments(arguments: Bundle?,
                                fromLocality: String?,
                                fromAddress: String?,
                                fromLatitude: Double,
                                fromLongitude: Double,
                                toLocality: String?,
                                toAddress: String?,
                                toLatitude: Double,
                                toLongitude: Double,
                                route: String?) {
        arguments?.apply {
            if (fromLocality != null && fromAddress != null) {
                putString(KEY_PROFILE_FROM_LOCALITY, fromLocality)
                putString(KEY_PROFILE_FROM_ADDRESS, fromAddress)
                putDouble(KEY_PROFILE_FROM_LATITUDE, fromLatitude)
                putDouble(KEY_PROFILE_FROM_LONGITUDE, fromLongitude)
            }
            if (toLocality != null && toAddress != null) {
                putString(KEY_PROFILE_TO_LOCALITY, toLocality)
                putString(KEY_PROFILE_TO_ADDRESS, toAddress)
                putDouble(KEY_PROFILE_TO_LATITUDE, toLatitude)
                putDouble(KEY_PROFILE_TO_LONGITUDE, toLongitude)
            }
            if (route != null) {
                putString(KEY_PROFILE_ROUTE, route)
            }
        }
    }

    override fun onBackPressed() {
        // noop
    }

    /**
     * When profile is already set, the widgets are just rebound from it. Otherwise the first and
     * each later emission replaces profile with a copy of the loaded object, so edits change the
     * copy and not the observed instance.
     */
    private fun subscribeToViewModel() {
        if (profile == null) {
            viewModel.profile?.observe(viewLifecycleOwner) {
                if (it != null) {
                    profile = it.copy()
                    // Only new profiles take addresses and a route from the arguments. Existing
                    // profiles keep what the view model loaded.
                    if (profile?.isNewProfile == true) {
                        arguments?.apply {
                            val fromLocality = getString(KEY_PROFILE_FROM_LOCALITY)
                            val fromAddress = getString(KEY_PROFILE_FROM_ADDRESS)
                            if (fromLocality != null && fromAddress != null) {
                                profile?.fromAddress =
                                    LocationHelper.createAddress(
                                        fromLocality,
                                        fromAddress,
                                        getDouble(KEY_PROFILE_FROM_LATITUDE),
                                        getDouble(KEY_PROFILE_FROM_LONGITUDE)
                                    )
                            } else {
                                profile?.fromAddress = null
                            }

                            val toLocality = getString(KEY_PROFILE_TO_LOCALITY)
                            val toAddress = getString(KEY_PROFILE_TO_ADDRESS)
                            if (toLocality != null && toAddress != null) {
                                profile?.toAddress =
                                    LocationHelper.createAddress(
                                        toLocality,
                                        toAddress,
                                        getDouble(KEY_PROFILE_TO_LATITUDE),
                                        getDouble(KEY_PROFILE_TO_LONGITUDE)
                                    )
                            } else {
                                profile?.toAddress = null
                            }

                            val route = getString(KEY_PROFILE_ROUTE)
                            if (route != null) {
                                profile?.route = ProfileConverters.toRoute(route)
                            }
                        }
                    }
                    bindProfileData()
                }
            }
        } else {
            bindProfileData()
        }

        // Fuel choices are loaded in both branches, independent of whether a profile has arrived
        // yet.
        setFuelRecyclerData(viewModel.getFuels())
    }

    /**
     * Copies the profile into every widget and can run again: after loading, after reversing and
     * after an address search. The title and the save button text switch between create and edit
     * wording on isNewProfile.
     */
    private fun bindProfileData() {
        profile?.apply {
            title?.setText(
                if (isNewProfile) {
                    R.string.settings_route_title_create
                } else {
                    R.string.settings_route_title_edit
                }
            )
            setSaveButtonText(
                if (isNewProfile) {
                    R.string.settings_route_button_create
                } else {
                    R.string.settings_button_save
                }
            )

            // The destination's locality becomes the name hint, and the save listener passes that
            // hint to createProfileName.
            toAddress?.locality?.let { hint ->
                routeName?.hint = hint
            }
            // A blank name leaves the field as it is, so the hint stays visible.
            if (name.isNotBlank()) {
                routeName?.setText(name)
            }

            // The local values shadow the profile's address objects with their formatted text.
            // isSelected marks a row that holds a real address, and an empty row shows the from/to
            // hint string instead.
            val fromAddress = UiHelper.formatAddress(fromAddress)
            this@SettingsRouteFragment.fromAddress?.isSelected = fromAddress.isNotBlank()
            if (fromAddress.isNotBlank()) {
                this@SettingsRouteFragment.fromAddress?.text = fromAddress
            } else {
                this@SettingsRouteFragment.fromAddress
                    ?.setText(R.string.route_search_hint_from_address)
            }

            val toAddress = UiHelper.formatAddress(toAddress)
            this@SettingsRouteFragment.toAddress?.isSelected = toAddress.isNotBlank()
            if (toAddress.isNotBlank()) {
                this@SettingsRouteFragment.toAddress?.text = toAddress
            } else {
                this@SettingsRouteFragment.toAddress
                    ?.setText(R.string.route_search_hint_to_address)
            }

            this@SettingsRouteFragment.priceAge?.text = UiHelper.formatPriceAge(context, this.priceAge)
            priceAgeSelectionView?.setPriceAge(this.priceAge)

            selectFuel(fuel)

            this@SettingsRouteFragment.showOnlyOpen?.isChecked = this.showOnlyOpen
            this@SettingsRouteFragment.showOnlyOpen?.jumpDrawablesToCurrentState()

            priceCategorySelectionView?.setProfile(this)

            // The field is filled only while empty, so a rebind does not overwrite a typed volume.
            // New profiles take the view model's latest tank volume, and existing ones take their
            // stored value.
            if (this@SettingsRouteFragment.tankVolume?.text.isNullOrEmpty()) {
                if (isNewProfile) {
                    this@SettingsRouteFragment.tankVolume?.setText("${viewModel.getLatestTankVolume()}")
                } else {
                    this@SettingsRouteFragment.tankVolume?.setText("$tankVolume")
                }
            }
        }
    }

    /**
     * Finishes the name and the tank volume, validates, then creates or saves. The screen closes
     * only on success, and a validation failure leaves it open with a toast.
     */
    private val buttonSaveOnClickListener by lazy {
        View.OnClickListener {
            profile?.apply {
                // Receives both the typed name and the current hint, which holds the destination
                // locality when one is set.
                name = createProfileName(name, routeName?.hint.toString())

                // An empty field falls back to 40 litres. Any other text is parsed as an integer.
                this@SettingsRouteFragment.tankVolume?.text.toString().let {
                    if (it.isNotEmpty())
                        this.tankVolume = it.toInt()
                    else
                        this.tankVolume = 40
                }

                // The validator returns a string resource id describing the error, and null means
                // the profile is valid.
                val errorResId = viewModel.validateProfileReturnError(this)
                if(errorResId == null) {
                    if (isNewProfile) {
                        // The new profile goes after the existing ones: with 3 profiles loaded its
                        // position is 3. The position is null if the list LiveData holds no value
                        // yet.
                        position = viewModel.getProfiles()?.value?.size
                        sendDidAddRouteToFavorites()
                        viewModel.createProfile(this)
                    } else {
                        viewModel.saveProfileChanges(this)
                    }

                    UiHelper.hideKeyboard(context, routeName)

                    (activity as? HomeActivity)?.apply {
                        if (isNewProfile) {
                            closeProfileCreation()
                        } else {
                            closeProfileEditing()
                        }
                    }
                } else
                    Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show()
            }
            Unit
        }
    }

    /**
     * requireContext means this may only run while the fragment is attached, which holds inside
     * the save click handler.
     */
    private fun sendDidAddRouteToFavorites() {
        AnalyticsHelper.instance.didAddRouteToFavorites(requireContext())
    }
}
