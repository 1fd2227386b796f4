/*
 * Lets the user create or edit a location profile. The view model is built from the fragment
 * arguments, the first profile it emits is copied into the fragment's profile property, and every
 * widget listener writes its change into that copy. bindProfileData pushes the copy back into the
 * views and runs again whenever the address changes, which happens after a successful address
 * search or, for a current-location profile, after a new device address. The save button writes
 * the name and tank volume into the copy and validates it. It then either shows a temporary
 * profile again, creates a new profile, or saves the changes to an existing one.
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
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.ui.view.PriceAgeSelectionView
import de.meldalio.tanken.view.ui.view.PriceCategorySelectionView
import de.meldalio.tanken.view.ui.view.RadiusSelectionView
import de.meldalio.tanken.viewmodel.SettingsLocationViewModel

/**
 * Settings of a location profile: name, address, radius, price age, only open, price categories,
 * tank volume and fuel. Creates a new profile (manual address or the current location), or edits a
 * stored or a temporary one. Used in onboarding and in the home screen.
 */
class SettingsLocationFragment : BaseSettingsFragment() {

    /**
     * The factories only fill the arguments Bundle. The view model reads that Bundle lazily, so
     * these keys are the whole contract between a caller and this screen.
     */
    companion object {

        const val TAG = "SettingsLocationFragment"

        /**
         * When this key is present, onViewCreated reports the opening to analytics. forNewProfile
         * does not set it, so that path sends no open event.
         */
        private const val KEY_ANALYTICS_ORIGIN = "analytics_origin"

        /**
         * The value 0L asks the view model for a new profile. forTempProfile sets no id, so the
         * view model receives a null id.
         */
        private const val KEY_PROFILE_ID = "profile_id"
        private const val KEY_CURRENT_LOCATION = "current_location"
        private const val KEY_TEMP_PROFILE = "temp_profile"
        private const val KEY_PROFILE_LOCALITY = "profile_locality"
        private const val KEY_PROFILE_ADDRESS = "profile_address"
        private const val KEY_PROFILE_LATITUDE = "profile_latitude"
        private const val KEY_PROFILE_LONGITUDE = "profile_longitude"

        /**
         * New current-location profile; its address follows the device location. [quick] tells
         * whether the user came straight from the start button (true) or from the search list.
         */
        fun forNewCurrentProfile(quick: Boolean): SettingsLocationFragment {
            return SettingsLocationFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_PROFILE_ID, 0L) // create
                    putBoolean(KEY_CURRENT_LOCATION, true)
                    putString(KEY_ANALYTICS_ORIGIN, if (quick) "CurrentLocation" else "AddressSearch")
                }
            }
        }

        /**
         * The address parts wait in the arguments until the view model's new profile arrives, and
         * subscribeToViewModel then builds the address from them. A null latitude or longitude is
         * stored as 0.0, because a Bundle only holds primitive doubles.
         */
        fun forNewProfile(locality: String?, address: String?, latitude: Double?, longitude: Double?): SettingsLocationFragment {
            return SettingsLocationFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_PROFILE_ID, 0L) // create
                    putBoolean(KEY_CURRENT_LOCATION, false)
                    putString(KEY_PROFILE_LOCALITY, locality)
                    putString(KEY_PROFILE_ADDRESS, address)
                    putDouble(KEY_PROFILE_LATITUDE, latitude ?: 0.0)
                    putDouble(KEY_PROFILE_LONGITUDE, longitude ?: 0.0)
                }
            }
        }

        /**
         * The profile object itself is passed instead of an id. Since neither an id nor a
         * current-location flag is set, the view model receives a null id and false, which is
         * Bundle.getBoolean's default for a missing key.
         */
        fun forTempProfile(profile: Profile): SettingsLocationFragment {
            return SettingsLocationFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_TEMP_PROFILE, profile)
                    putString(KEY_ANALYTICS_ORIGIN, "Location")
                }
            }
        }

        /**
         * Opens an existing profile by its id. The flag tells the view model whether that profile
         * follows the device location.
         */
        fun forProfile(profileId: Long, isCurrentLocation: Boolean): SettingsLocationFragment {
            return SettingsLocationFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_PROFILE_ID, profileId)
                    putBoolean(KEY_CURRENT_LOCATION, isCurrentLocation)
                    putString(KEY_ANALYTICS_ORIGIN, "Location")
                }
            }
        }
    }

    /**
     * The view model is created on first use, which needs an attached activity. The id stays null
     * when the key is missing, rather than taking Bundle's default of 0, because 0 would mean
     * "create".
     */
    private val viewModel: SettingsLocationViewModel by lazy {
        val application = requireActivity().application
        val id = if (arguments?.containsKey(KEY_PROFILE_ID) == true) arguments?.getLong(KEY_PROFILE_ID) else null
        val currentLocation = arguments?.getBoolean(KEY_CURRENT_LOCATION)
        @Suppress("DEPRECATION")
        val tempProfile = arguments?.getParcelable<Profile>(KEY_TEMP_PROFILE)
        val factory = SettingsLocationViewModel.Factory(application, id, currentLocation, tempProfile)
        ViewModelProvider(this, factory).get(SettingsLocationViewModel::class.java)
    }

    /**
     * These view references are filled in onViewCreated and stay null before that, which is why
     * every access uses safe calls.
     */
    private var title: TextView? = null
    private var locationName: EditText? = null
    private var nameLimitText: TextView? = null
    private var address: TextView? = null
    private var radius: TextView? = null
    private var radiusSelectionView: RadiusSelectionView? = null
    private var priceAge: TextView? = null
    private var priceAgeSelectionView: PriceAgeSelectionView? = null
    private var showOnlyOpen: Switch? = null
    private var priceCategorySelectionView: PriceCategorySelectionView? = null
    private var tankVolume: EditText? = null

    /**
     * The listener shows the radius from the selection view rather than the raw progress value,
     * formats it into the label and writes it into the profile. While no profile has arrived yet,
     * only the label changes.
     */
    private val radiusOnSeekBarChangeListener: SeekBar.OnSeekBarChangeListener by lazy {
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                radiusSelectionView?.getRadius()?.let { value ->
                    radius?.text = UiHelper.formatRadius(context, value)
                    profile?.radius = value
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        }
    }

    /**
     * Same pattern as the radius listener, but it reads the price age from its own selection view.
     */
    private val priceAgeOnSeekBarChangeListener: SeekBar.OnSeekBarChangeListener by lazy {
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                priceAgeSelectionView?.getPriceAge()?.let { value ->
                    priceAge?.text = UiHelper.formatPriceAge(context, value)
                    profile?.priceAge = value
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBackButton(view, R.id.settings_location_button_back, R.id.settings_location_name)
        initStatusBar()

        title = view.findViewById(R.id.settings_location_title)
        locationName = view.findViewById(R.id.settings_location_name)
        // Each keystroke writes the name into the profile and recolours the limit text. A length
        // of MAX_NAME_LENGTH still shows grey, while MAX_NAME_LENGTH + 1 switches to the error
        // colour.
        locationName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                profile?.apply { name = s.toString() }
                nameLimitText?.setTextColor(ContextCompat.getColor(activity as Context,
                    if ((s?.length ?: 0) > Profile.MAX_NAME_LENGTH) R.color.on_surface_error else R.color.on_surface_grey))
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // This field is assigned after the watcher is added. That works because the watcher reads
        // the field only when it fires, and by then the field is set.
        nameLimitText = view.findViewById(R.id.settings_location_name_limit_text)
        nameLimitText?.text = getString(R.string.profile_name_limit_text, Profile.MAX_NAME_LENGTH)

        address = view.findViewById(R.id.settings_location_address)
        // Opens the address search that matches the host activity, and its result comes back in
        // onActivityResult under REQUEST_CODE_ADDRESS_SEARCH. With any other host activity, the
        // click does nothing.
        view.findViewById<View>(R.id.settings_location_address_wrapper)?.setOnClickListener {
            // The current location's address follows the device and is not chosen by hand.
            if (profile?.currentLocation == true) return@setOnClickListener
            UiHelper.hideKeyboard(context, locationName)
            when (val activity = activity) {
                is HomeActivity -> activity.displayAddressSearchFragment(this, BaseSearchFragment.REQUEST_CODE_ADDRESS_SEARCH, ProfileType.LOCATION, null)
                is OnboardingActivity -> activity.displaySearchFragment(this, BaseSearchFragment.REQUEST_CODE_ADDRESS_SEARCH)
            }
        }

        radius = view.findViewById(R.id.settings_location_radius)
        radiusSelectionView = view.findViewById(R.id.settings_location_radius_selection_view)
        radiusSelectionView?.setOnSeekBarChangeListener(radiusOnSeekBarChangeListener)

        priceAge = view.findViewById(R.id.settings_location_price_age)
        priceAgeSelectionView = view.findViewById(R.id.settings_location_price_age_selection_view)
        priceAgeSelectionView?.setOnSeekBarChangeListener(priceAgeOnSeekBarChangeListener)

        showOnlyOpen = view.findViewById(R.id.settings_location_show_only_open)
        // Setting isChecked in bindProfileData also fires this listener, which writes the same
        // value back into the profile.
        showOnlyOpen?.setOnCheckedChangeListener { _, isChecked ->
            profile?.showOnlyOpen = isChecked
        }

        priceCategorySelectionView = view.findViewById(R.id.settings_location_price_category_selection_view)
        priceCategorySelectionView?.setOnPriceCategoryCheckedListener(priceCategoryOnCheckedListener)
        tankVolume = view.findViewById(R.id.settings_location_tank_volume)

        view.findViewById<View>(R.id.settings_location_holder_layout)?.setWindowInsetBottomPadding()

        initFuelRecycler(view, R.id.settings_location_fuel_type_recycler)
        initSaveButton(view, R.id.settings_location_save_button, buttonSaveOnClickListener)

        arguments?.getString(KEY_ANALYTICS_ORIGIN)?.let {
            sendDidOpenSettings(it)
        }

        // This call comes last so that all views and listeners exist before the first
        // bindProfileData.
        subscribeToViewModel()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful address search is handled, so a cancel leaves the profile unchanged. A
        // result without an address line is ignored, and missing coordinates read as 0.0.
        if (requestCode == BaseSearchFragment.REQUEST_CODE_ADDRESS_SEARCH && resultCode == Activity.RESULT_OK) {
            data?.extras?.apply {
                val locality = getString(AddressSearchFragment.INTENT_EXTRA_STRING_LOCALITY)
                val addressLine = getString(AddressSearchFragment.INTENT_EXTRA_STRING_ADDRESS)
                val latitude = getDouble(AddressSearchFragment.INTENT_EXTRA_DOUBLE_LATITUDE)
                val longitude = getDouble(AddressSearchFragment.INTENT_EXTRA_DOUBLE_LONGITUDE)
                if (addressLine != null) {
                    profile?.address = LocationHelper.createAddress(locality, addressLine, latitude, longitude)
                    bindProfileData()
                }
            }
        }
    }

    /**
     * Deliberately empty: this screen takes no action of its own when back is pressed.
     */
    override fun onBackPressed() {
    }

    private fun subscribeToViewModel() {
        // The profile outlives a recreated view, for example after returning from the address
        // search. In that case the kept copy, with the user's edits, is bound again instead of
        // being replaced by the view model's profile.
        if (profile == null) {
            viewModel.profile?.observe(viewLifecycleOwner) {
                // The profile == null test means only the first emission is used, so later
                // emissions cannot overwrite edits in progress. The edits go to a copy, not to the
                // object the view model emitted.
                if (it != null && profile == null) {
                    profile = it.copy()
                    // Only a new profile takes the address from forNewProfile's arguments. Without
                    // an address line in the arguments, it keeps whatever address the view model
                    // supplied.
                    if (profile?.isNewProfile == true) {
                        arguments?.apply {
                            val addressLine = getString(KEY_PROFILE_ADDRESS)
                            if (addressLine != null) {
                                profile?.address = LocationHelper.createAddress(
                                    getString(KEY_PROFILE_LOCALITY), addressLine,
                                    getDouble(KEY_PROFILE_LATITUDE), getDouble(KEY_PROFILE_LONGITUDE)
                                )
                            }
                        }
                    }
                    bindProfileData()
                }
            }
        } else {
            bindProfileData()
        }

        // A current-location profile shows the address the device location resolved to.
        viewModel.getCurrentLocation()?.observe(viewLifecycleOwner) { currentAddress ->
            if (currentAddress != null && profile?.currentLocation == true) {
                profile?.address = currentAddress
                bindProfileData()
            }
        }

        // The fuels are read once here and not observed for later changes.
        viewModel.getFuels()?.let { setFuelRecyclerData(it) }
    }

    /**
     * Writes the profile into every view and can be called repeatedly. The name is only set when
     * it differs from the field, and the tank volume only while its field is empty, so rebinding
     * does not overwrite what the user is typing. With no profile, nothing happens.
     */
    private fun bindProfileData() {
        profile?.apply {
            title?.setText(if (isNewProfile) R.string.settings_location_title_create else R.string.settings_location_title_edit)
            setSaveButtonText(if (isNewProfile) R.string.settings_location_button_create else R.string.settings_button_save)

            // The current-location profile's name cannot be edited. The locality becomes the hint,
            // and the save button uses that hint as the name fallback.
            locationName?.isEnabled = !currentLocation
            address?.locality?.let { hint -> locationName?.hint = hint }
            if (name.isNotBlank() && locationName?.text.toString() != name) {
                locationName?.setText(name)
            }

            // Inside apply, bare address, radius, priceAge, showOnlyOpen and tankVolume refer to
            // the profile's properties, so the views are reached through
            // this@SettingsLocationFragment.
            this@SettingsLocationFragment.address?.text = UiHelper.formatAddress(address)

            this@SettingsLocationFragment.radius?.text = UiHelper.formatRadius(context, radius)
            radiusSelectionView?.setRadius(radius)

            this@SettingsLocationFragment.priceAge?.text = UiHelper.formatPriceAge(context, priceAge)
            priceAgeSelectionView?.setPriceAge(priceAge)

            selectFuel(fuel)

            this@SettingsLocationFragment.showOnlyOpen?.isChecked = showOnlyOpen
            // Skips the switch's toggle animation, so a programmatic change shows the final state
            // immediately.
            this@SettingsLocationFragment.showOnlyOpen?.jumpDrawablesToCurrentState()

            priceCategorySelectionView?.setProfile(this)

            // A new profile gets the view model's latest tank volume, and an existing profile
            // shows its own. For example, a latest volume of 50 fills the field with "50".
            if (this@SettingsLocationFragment.tankVolume?.text.isNullOrEmpty()) {
                this@SettingsLocationFragment.tankVolume?.setText(
                    if (isNewProfile) "${viewModel.getLatestTankVolume()}" else "$tankVolume"
                )
            }
        }
    }

    /**
     * The name and tank volume are written into the profile before validation, so the validator
     * sees the final values.
     */
    private val buttonSaveOnClickListener by lazy {
        View.OnClickListener {
            profile?.apply {
                if (!currentLocation) {
                    // Skipped for the current-location profile, whose name field is disabled.
                    // Otherwise the name is built from the typed text and the locality hint.
                    name = createProfileName(name, locationName?.hint?.toString() ?: "")
                }
                // A blank or non-numeric entry falls back to Profile.DEFAULT_TANK_VOLUME. For
                // example, "45" becomes 45, while "4,5" becomes the default.
                this.tankVolume = this@SettingsLocationFragment.tankVolume?.text?.toString()?.toIntOrNull() ?: Profile.DEFAULT_TANK_VOLUME

                val errorResId = viewModel.validateProfileReturnError(this)
                // A non-null result is a string resource shown as a toast, and the screen stays
                // open for editing.
                if (errorResId != null) {
                    Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                UiHelper.hideKeyboard(context, locationName)

                if (viewModel.editTempProfile) {
                    // A temporary search is shown again with the new settings, not stored.
                    val edited = this
                    (activity as? HomeActivity)?.apply {
                        closeProfileEditing()
                        showLocation(edited)
                    }
                } else if (isNewProfile) {
                    // The new profile's position is the current list size, which places it after
                    // the existing profiles. The position is null if the list has not loaded.
                    position = viewModel.getProfiles()?.value?.size
                    context?.let { AnalyticsHelper.instance.didAddLocationToFavorites(it) }
                    // In onboarding, the new selected profile leads on to the home screen.
                    viewModel.createProfile(this)
                    (activity as? HomeActivity)?.apply {
                        addedNewProfile = true
                        closeProfileCreation()
                    }
                } else {
                    // Outside HomeActivity, the changes are saved but nothing is closed here.
                    viewModel.saveProfileChanges(this)
                    (activity as? HomeActivity)?.closeProfileEditing()
                }
            }
        }
    }
}
